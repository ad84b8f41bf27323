package com.tordabex.prefixer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.provider.CallLog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.jakewharton.notificationcompat2.NotificationCompat2;
import com.tordabex.prefixer.store.PrefixerStoreActivity;
import com.tordabex.prefixer.utils.CallLogContentObserver;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyApplication extends Application {
	
    // Provide access to the global application context by using a static method
    private static MyApplication instance;
    
    private static NotificationManager notificationManager;
    private static CallLogContentObserver callLogObserver;
    
    public static final String gravityCenter = String.valueOf(Gravity.CENTER);
    public static final String gravityCenterHorizontal = String.valueOf(Gravity.CENTER_HORIZONTAL);
    
    public static String obfuscatedKeyA = "YOUR_OBFUSCATION_KEY_A";
    public static String obfuscatedKeyB = "YOUR_OBFUSCATION_KEY_B";
    
    public static String publicKeyPartOne = "YOUR_LICENSE_PUBLIC_KEY_PART_ONE";
    public static String publicKeyPartTwo = "YOUR_LICENSE_PUBLIC_KEY_PART_TWO";
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before anything uses getInstance, including the notification manager lookup
        // on the next line.
        MyApplication.instance = this;
        MyApplication.notificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Setup content observer
        callLogObserver = new CallLogContentObserver(new Handler(), this);
        // Update locale
        this.updateLocale();
    }
    
    public static MyApplication getInstance() {
        return MyApplication.instance;
    }

    /**
     * Returns an application context.
     * 
     * @return Application context
     */
    public static Context getAppContext() {
        return MyApplication.instance.getApplicationContext();
    }
    
    /**
     * Constant referencing the applications theme and style.
     * @return Theme resource id
     */
    public static int getThemeResourceId() {
    	return R.style.Theme_Prefixer_Classic;
    }
    
    /**
     * Queries the package manager for installed activities of the passed action
     * and returns if at least one exists.
     * 
     * @param c Current context
     * @param action Action to look for in packages
     * @return The results of the action
     */
    public static boolean isActionAvailable(Context c, String action) {
    	final PackageManager packageManager = c.getPackageManager();
    	final Intent intent = new Intent(action);
    	List<ResolveInfo> resolveInfo =
    	        packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    	// True when at least one activity can handle the action with the default category.
    	if (resolveInfo.size() > 0) {
    	    return true;
    	}
    	
    	return false;
    }
    
    /**
     * Notify about configuration change so the locale is always the prefered locale.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.updateLocale();
    }
    
	/**
	 * Returns a preferences object
	 * 
	 * @return Application preferences
	 */
	public SharedPreferences getAppPreferences() {
		return this.getSharedPreferences ("com.tordabex.prefixer_preferences", MODE_PRIVATE);
	}
	
	/**
	 * Returns a preferences object to be used to store sensitive text
	 * like passwords etc.
	 * 
	 * @return Secure preferences
	 */
	public SharedPreferences getSecurePreferences() {
		return this.getSharedPreferences ("com.tordabex.prefixer_preferences_secure", MODE_PRIVATE);
	}
    
    /**
     * Maps the stored code to a locale. "system" and any unknown code fall back to the device
     * default.
     */
    public void updateLocale() {
    	String localeCode = this.getAppPreferences().getString("userPreferredLocale", "system");
    	Locale locale = null;
    	
    	if ("sv".equals(localeCode))
    		locale = new Locale("sv","SE");
    	else if ("en".equals(localeCode))
    		locale = Locale.ENGLISH;
    	else if ("fr".equals(localeCode))
    		locale = Locale.FRENCH;
    	else if ("it".equals(localeCode))
    		locale = Locale.ITALIAN;
    	else if ("ge".equals(localeCode))
    		locale = Locale.GERMAN;
    	else if ("pt_BR".equals(localeCode))
    		locale = new Locale("pt","BR");
    	else if ("zh_CN".equals(localeCode))
    		locale = Locale.SIMPLIFIED_CHINESE;
    	else if ("cs_CZ".equals(localeCode))
    		locale = new Locale("cs","CZ");
    	else if ("uk_UA".equals(localeCode))
    		locale = new Locale("uk","UA");    		
    	else
    		locale = Locale.getDefault();
    	
    	// Always true here, since every branch above assigns a locale.
    	if(locale!=null) {
    	  	Resources res = this.getResources();
    	   	DisplayMetrics dm = res.getDisplayMetrics();
    	   	Configuration conf = res.getConfiguration();
    	   	conf.locale = locale;
    	    // Changes the shared resource configuration, so strings loaded later by this process
    	    // use the chosen locale.
    	    res.updateConfiguration(conf, dm);
    	}
    }
    
    /**
     * Read then write without locking, so two calls at the same time can lose one increment.
     */
    public static void incrementRuleTriggered() {
		SharedPreferences appPrefs = MyApplication.getInstance().getAppPreferences();
		int rulesTriggered = appPrefs.getInt ("statRuleTriggered", 0);
		SharedPreferences.Editor pe = appPrefs.edit ();
		pe.putInt ("statRuleTriggered", rulesTriggered + 1);
		pe.commit ();    	
    }

    public static int getRuleTriggeredCount() {
    	return MyApplication.getInstance().getAppPreferences().getInt ("statRuleTriggered", 0);
    }
    
    public static void incrementRuleNotTriggered() {
		SharedPreferences appPrefs = MyApplication.getInstance().getAppPreferences();
		int rulesNotTriggered = appPrefs.getInt ("statRuleNotTriggered", 0);
		SharedPreferences.Editor pe = appPrefs.edit ();
		pe.putInt ("statRuleNotTriggered", rulesNotTriggered + 1);
		pe.commit ();    	
    }

    public static int getRuleNotTriggeredCount() {
    	return MyApplication.getInstance().getAppPreferences().getInt ("statRuleNotTriggered", 0);
    }
    
    /**
     * Percent of evaluations where a rule triggered. For 3 triggered and 1 not triggered: 3 / 4 *
     * 100 = 75. With no triggers the result is 0.
     */
    public static double getTriggeredPercentage() {
    	double trcout = MyApplication.getRuleTriggeredCount();
    	double ntrcout = MyApplication.getRuleNotTriggeredCount();
    	// This early return also avoids dividing zero by zero when both counts are 0.
    	if (trcout == 0)
    		return 0;
    	else if (ntrcout == 0)
    		return 100;
    	return (trcout / (trcout + ntrcout)) * 100;
    }

    /**
     * Builds an uppercase hex SHA-1 hash of the three parts concatenated in order.
     * 
     * @return Hash string, or null if SHA-1 is not available
     */
	private static String hashWithSalt(String serial, String domain, String name) {
		// Concatenate the parts in order
		String passHash = serial + domain + name;
		// Pass the concatenated value to receive the SHA1 hash 
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			// Uses the platform default charset for the bytes.
			md.update(passHash.getBytes());
            byte byteData[] = md.digest();
            //convert the byte to hex format
            String result = "";
            for (byte b : byteData) {
            	// Each byte becomes hex without a leading zero, so 0x0A gives "A" rather than
            	// "0A". Stored serials must be built the same way.
            	result += Integer.toHexString((b & 0xFF)).toUpperCase();
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static Account[] getGoogleAccounts() {	
		AccountManager accountManager = AccountManager.get(MyApplication.getInstance());
		return accountManager.getAccountsByType("com.google");		
	}
	
	public static boolean matchesGoogleAccount(String serial) {
		for(Account account : getGoogleAccounts()) {
			// The account name is tried as stored and again in lower case, so either form produces
			// a match.
			if (serial.equals(hashWithSalt("YOUR_SALT_PREFIX", account.name, "YOUR_SALT_SUFFIX"))) {
				return true;
			}
			else if (serial.equals(hashWithSalt("YOUR_SALT_PREFIX", account.name.toLowerCase(), "YOUR_SALT_SUFFIX"))) {
				return true;				
			}
		}
		return false;
	}
	
	public static boolean isPaidUser(Context c) {
		// Non-short-circuit or: both checks always run.
		return isSerialValid(c) | isPremium(c);
	}
	
	public static boolean isSerialValid(Context c) {
		// An unset serial is checked as an empty string.
		return MyApplication.matchesGoogleAccount(MyApplication.getInstance().getAppPreferences().getString ("serNo", ""));
	}
	
	public static boolean isPremium(Context c) {
		return MyApplication.getInstance().getSecurePreferences().getBoolean ("premium", false);
	}
	
	/**
	 * Initialized and displays a notification asking the user to register and activate their purchase.
	 * @param c Current context
	 * @param showNotification If a notification is to be shown
	 * @param showToast If a toast with a message is to be shown
	 */
	protected static void notifyUser(Context c, boolean showNotification, boolean showToast) {
		// Notify user
		if (showNotification) {
			// Fixed id, so a new notification replaces an earlier one instead of stacking.
			int notificationId = 1;
			CharSequence contentTitle = c.getText(R.string.not_registered_prefixers);
			CharSequence contentText = c.getText(R.string.not_registration_requires_validation);
			CharSequence contentInfo = c.getText(R.string.not_registration_requires_validation_info);
		    
			MyApplication.showNotification (c, notificationId, contentTitle, contentText, contentInfo);
		}
		// Show a toast with a message
		if (showToast) {
			Toast.makeText(c, c.getText(R.string.prefix_not_enforced), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows a notification.
	 * 
	 * @param c Current context
	 * @param notificationId Id of the notification
	 * @param contentTitle	Title of notification
	 * @param contentText	Text of notification
	 * @param contentInfo	Small section of notification
	 */
	public static void showNotification(Context c, int notificationId, CharSequence contentTitle, CharSequence contentText, CharSequence contentInfo) {
		NotificationCompat2.Builder notificationBuilder = MyApplication.buildNotification (c, contentTitle, contentText, contentInfo);
	    // Fails if onCreate has not yet set the notification manager.
	    MyApplication.notificationManager.notify(notificationId, notificationBuilder.build());
	}
	
	/**
	 * Cancels a notification if it exists.
	 * 
	 * @param notificationId Notification id to cancel
	 */
	public static void cancelNotification(int notificationId) {
		MyApplication.notificationManager.cancel(notificationId);
	}
	
	/**
	 * Builds a notification that opens the store when clicked.
	 * 
	 * @param c Current context
	 * @param contentTitle Title of the notification
	 * @param contentText Main text of the notification
	 * @param contentInfo Sub text of the notification
	 * @return Notification builder that can be notified over the notification manager
	 */
	private static NotificationCompat2.Builder buildNotification(Context c,
			CharSequence contentTitle, CharSequence contentText, CharSequence contentInfo) {
		
		NotificationCompat2.Builder notificationBuilder = new NotificationCompat2.Builder (c)
			.setSmallIcon (R.drawable.ic_stat_notify_prefixer)
		    .setContentTitle (contentTitle)
		    .setContentText (contentText)
		    .setContentInfo (contentInfo)
		    .setContentIntent (MyApplication.createStorePendingIntent());
		
		return notificationBuilder;
	}
	
	/**
	 * Creates a pending intent to be sent to the notification builder,
	 * so that when a notification is clicked it will open the store activity.
	 * 
	 * @return PendingIntent
	 */
	private static PendingIntent createStorePendingIntent() {
	    // Creates an Intent for the Activity
	    Intent notifyIntent = MyApplication.createStoreIntent ();
	    // Clears activities above the store activity if it is already running
	    notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    // Creates the PendingIntent
	    PendingIntent notifyPendingIntent = PendingIntent.getActivity (MyApplication.getInstance(), 0, notifyIntent, 0);
	    return notifyPendingIntent;
	}
	
	/**
	 * Creates a new intent that opens the store activity.
	 * 
	 * @return Intent targeting the store activity
	 */
	private static Intent createStoreIntent() {
    	Class<?> delegateActivity = PrefixerStoreActivity.class;
	    // Defines a Intent targeting an activity
	    return new Intent (MyApplication.getInstance(), delegateActivity);
	}	
	
	public static void openStore(Context ctx) {
		ctx.startActivity(createStoreIntent());
	}

	/**
	 * Returns the version name of the application package.
	 * 
	 * @return Version name, or an empty string if not found
	 */
	public static String getVersionName() {
		PackageManager manager = MyApplication.getAppContext().getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(MyApplication.getAppContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			info = null;
		}
		return info == null ? "" : info.versionName;
	}
	
	/**
	 * Returns the version code of the application package.
	 * 
	 * @return Version code, or 0 if not found
	 */
	public static int getVersionCode() {
		PackageManager manager = MyApplication.getAppContext().getPackageManager();
		PackageInfo info;
		try {
			// The package name is fixed here, unlike getVersionName, which asks the context for
			// it.
			info = manager.getPackageInfo("com.tordabex.prefixer", 0);
		} catch (PackageManager.NameNotFoundException e) {
			info = null;
		}
		return info == null ? 0 : info.versionCode;
	}
	
    /**
     * Get version info from /proc/version and extract information about the 
     * version of the kernel currently running.
     * 
     * @return Kernel info.
     */
    public static String getKernelVersion() {
        // Pieces of one pattern for the /proc/version line. Groups 1 to 4 hold the release, the
        // build user and host, the compiler text, and the rest of the line.
        final String re1="\\w+";
        final String re2="\\s+";
        final String re3="\\w+";
        final String re4="\\s+";
        final String re5="([^\\s]+)";
        final String re6="\\s+";
        final String re7="\\(";
        final String re8="([^\\s@]+(?:@[^\\s.]+)?)";
        final String re9="[^)]*";
        final String re10="\\)";
        final String re11="\\s+";
        final String re12="\\(";
        final String re13=".*?";
        final String re14="(?:\\(";
        final String re15=".*?";
        final String re16="\\))";
        final String re17=".*?";
        final String re18="\\)";
        final String re19="\\s+";
        final String re20="([^\\s]+)";
        final String re21="\\s+";
        final String re22="(?:PREEMPT\\s+)?";
        final String re23="(.+)";
        String kernelVersion = "Unavailable";

        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/version"), 256);
            String line;

            try {
                // Only the first line is read. The file is closed even if the read fails.
                line = bufferedReader.readLine();
            } finally {
            	bufferedReader.close();
            }

    		Pattern p = Pattern.compile(re1+re2+re3+re4+re5+re6+re7+re8+re9+re10+re11+re12+re13+re14+re15+re16+re17+re18+re19+re20+re21+re22+re23);
    		// An empty file makes line null, and matcher then throws an exception that is not an
    		// IOException and is not caught here.
    		Matcher m = p.matcher(line);
        	// If the line does not match, "Unavailable" is returned.
        	if (m.matches() && m.groupCount() >= 4) {
                kernelVersion = m.group(1)+"\n"+
                        m.group(2)+" "+m.group(3)+"\n"+
                        m.group(4);        		
        	}
        } catch (final IOException ignored) {
        }

        return kernelVersion;
    }

	/**
	 * Registers a call log entry for removal and activates the observer if it isn't already active.
	 * 
	 * @param number Number whose call log entry is to be removed
	 */
	public static void registerCallLogRemoval(String number) {
		Log.v("Prefixer:MyApplication","Registering call log removal, number " + number);
		// No empty number
		if (number != null) {
			MyApplication.callLogObserver.addNumberToRemove(number);
			// Activate only if there is at least one number in the list
			if (MyApplication.callLogObserver.getNumbersToRemove().size() == 1) {
				Log.v("Prefixer:MyApplication","Registering observer, since first number in list");
				MyApplication.instance.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, MyApplication.callLogObserver);
			}
		}
	}
	
	/**
	 * Unregister the call log observer to disable all further observers.
	 */
	public static void unregisterCallLogObserver() {
		try {
			MyApplication.instance.getContentResolver().unregisterContentObserver (MyApplication.callLogObserver);
			Log.v("Prefixer:MyApplication","Unregistered observer");
		}
		catch (IllegalStateException ex) {
			Log.v("Prefixer:MyApplication","Not possible to unregister CallLogContentObserver: " + ex.toString());
		}
	}
}
