package com.tordabex.prefixer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.tordabex.prefixer.data.CallInfo;
import com.tordabex.prefixer.data.NotificationFormatInfo;
import com.tordabex.prefixer.data.PrefixerRuleItem;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class NotificationToast extends StandOutWindow {
	

    private Vibrator vibrator = null;
    
    public static void showNotification(Context context, CallInfo info,
    		PrefixerRuleItem ruleItem, boolean bOutgoing, boolean bSingleNotification) {
    	// Show a notification message overlay on screen;
        Bundle b = new Bundle(3);
        
    	// add params
        b.putParcelable("CALLINFO", info);
        b.putParcelable("RULEITEM", ruleItem);
        b.putBoolean("SINGLE_NOTIFICATION", bSingleNotification);
        
        // close any open window and show window 0 for displaying the notification
        StandOutWindow.closeAll(context, NotificationToast.class);
        StandOutWindow.show(context, NotificationToast.class, 0);
    			
        if (bOutgoing)
        {
        	// Command 2 selects the outgoing default format and 1 the incoming one; both are
        	// handled by the same branch of onReceiveData.
        	sendData(context, NotificationToast.class, 0, 2, b, null, -2);
        }
        else
        {
        	sendData(context, NotificationToast.class, 0, 1, b, null, -2);
        }
    }
    
    public static void dismissNotification(Context context){
    	
    	// Remove the overlay window
    	StandOutWindow.sendData(context, NotificationToast.class, 0, 0, null, null, -2);
    }
    
	@Override
	public void onReceiveData(int id, int command, Bundle b, Class fromClass, int fromId) {
		// The vibrator is fetched lazily so command 0 can cancel it even when no show command ran
		// first.
		if (vibrator == null)
			vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		switch (command)
		{
			case 0: // stop vibrating and close the window.
				// Cancels a looping pattern started by a non-single notification.
				vibrator.cancel();
				StandOutWindow.closeAll(this, NotificationToast.class);				
				break;
			case 1:
			case 2:
				Window window = this.getWindow(id);		
				if (window != null)
				{
					NotificationFormatInfo callInfo = null;
					
					CallInfo info = (CallInfo)b.getParcelable("CALLINFO");
					PrefixerRuleItem notifyInfo = (PrefixerRuleItem)b.getParcelable("RULEITEM");
					boolean bSingleNotification = b.getBoolean("SINGLE_NOTIFICATION");
					
					// Only a rule whose notify condition is "nc_rul" supplies its own format; a
					// null rule or any other condition falls back to the stored incoming or
					// outgoing defaults.
					if ((notifyInfo == null) || !notifyInfo.getNotifyCondition().equals("nc_rul"))
					{
						// Load default settings
						callInfo = this.loadFormatInfo((command == 2));
					}
					else
					{
						callInfo = notifyInfo.getNotificationFormat();
					}
					
					// The vibration mode comes from the chosen format, so a rule format can
					// override the default mode.
					if (shouldVibrate(callInfo.getVibrationMode()))
					{
						Vibrator v = (Vibrator) this.getSystemService(
								Context.VIBRATOR_SERVICE);
						
						String s[] = callInfo.getVibratePattern().split(",");
						long pattern[] = new long[s.length];
						try
						{
							for (int i = 0; i < s.length; i++)
							{
								// Entries are trimmed, so "0, 20" reads as 0 and 20. Values alternate
								// off/on durations in milliseconds: "0,20,100,20,1000" means wait 0,
								// buzz 20, pause 100, buzz 20, pause 1000.
								pattern[i] = Long.valueOf(s[i].trim());
							}
							// Repeat index -1 plays the pattern once; 0 loops it from the start until
							// command 0 cancels the vibrator.
							if (bSingleNotification)
								v.vibrate(pattern, -1);
							else
								v.vibrate(pattern, 0);
						}
						catch(NumberFormatException e)
						{
							// A pattern with an entry that is no number plays no vibration; the
							// message is still shown.
						}
					}
					// Get a message view, set popup message, etc.,
			        TextView textView = (TextView) window
			                .findViewById(R.id.incoming_message_text);
			        
			        // Each placeholder is replaced in order (%cn, %ls, %rn, %on, %pn); a
			        // replacement text containing a later placeholder gets substituted again.
			        // The values are put in literally, so a '$' or '\' in a name or number stays.
			        String s = callInfo.getMessage().replace("%cn", (info.getContact() != null ? info.getContact().getName() : "")).replace(
			        			"%ls", info.getLocationText()).replace(
			        						"%rn", info.getRemoteNumber()).replace(
			        								"%on", info.getOriginalNumber()).replace(
			        										"%pn", info.getPrefixedNumber());
			        textView.setBackgroundColor(callInfo.getBackgroundColor());
			        textView.setTextColor(callInfo.getFontColor());
			        textView.setText(Html.fromHtml(s.replaceAll("\n", "<br>")));
					// The stored gravity is a decimal string of Gravity flags; a non-numeric value
					// makes parseInt throw.
					textView.setGravity(Integer.parseInt(callInfo.getGravity()));
					
					textView.setTextSize(callInfo.getFontSize());
			        // The format's position (Gravity flags as a decimal string) places the window;
			        // the offsets are taken from there.
			        window.getLayoutParams().gravity = Integer.parseInt(callInfo.getPosition());
			        window.edit().setPosition(callInfo.getPositionX(), callInfo.getPositionY()).commit();

			        // Zero or negative sizes leave the text view at its layout size, but the
			        // window below is still given the raw values.
			        if (callInfo.getWidth() > 0)
			        	textView.setWidth(callInfo.getWidth());
			        if (callInfo.getHeight() > 0)
			        	textView.setHeight(callInfo.getHeight());

			        window.edit().setSize(callInfo.getWidth(), callInfo.getHeight()).commit();
			        
			        if (bSingleNotification)
			        {
			        	// Dismiss overlay after delay if the notification is only prompted 
			        	// when an event happened
			        	new Handler().postDelayed(new DelayedDismissRunnable(this), 5000);
			        }
				}
				break;
		}
	
	}
	
	private NotificationFormatInfo loadFormatInfo(boolean bOutgoingNotification)
	{
		NotificationFormatInfo info = null;
		
		// Load default settings
		SharedPreferences sp = MyApplication.getInstance().getAppPreferences();
		if (bOutgoingNotification)
		{
				// Incoming and outgoing defaults use parallel key sets with identical fallback
				// values; keep both branches in step when adding a field.
				info = new NotificationFormatInfo(sp.getString("callPresOutMessageText", getText(R.string.notification_default_message).toString()),
						sp.getString("callPresOutVibrationMode", "vm_not"),
						sp.getString("callPresOutVibrationPattern", "0,20,100,20,1000"),
						sp.getString("callPresOutPosition", MyApplication.gravityCenter),
						sp.getInt("callPresOutWidth", 400),
						sp.getInt("callPresOutHeight", 200),
						sp.getInt("callPresOutPositionXOffset", -70),
						sp.getInt("callPresOutPositionYOffset", 0),
						sp.getInt("callPresOutBGColour", Color.BLACK),
						sp.getInt("callPresOutFontColour", Color.WHITE),
						sp.getInt("callPresOutFontSize", 12),
						sp.getString("callPresOutGravity", MyApplication.gravityCenterHorizontal));
		}
		else
		{
				info = new NotificationFormatInfo(sp.getString("callPresInMessageText", getText(R.string.notification_default_message).toString()),
						sp.getString("callPresInVibrationMode", "vm_not"),
						sp.getString("callPresInVibrationPattern", "0,20,100,20,1000"),
						sp.getString("callPresInPosition", MyApplication.gravityCenter),
						sp.getInt("callPresInWidth", 400),
						sp.getInt("callPresInHeight", 200),
						sp.getInt("callPresInPositionXOffset", -70),
						sp.getInt("callPresInPositionYOffset", 0),
						sp.getInt("callPresInBGColour", Color.BLACK),
						sp.getInt("callPresInFontColour", Color.WHITE),
						sp.getInt("callPresInFontSize", 12),
						sp.getString("callPresInGravity", MyApplication.gravityCenterHorizontal));
		}		
		return info;
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
    public Notification getPersistentNotification(int id) {
        int icon = getAppIcon();
        long when = System.currentTimeMillis();
        Context context = getApplicationContext();
        String contentTitle = getPersistentNotificationTitle(id);
        String contentText = getPersistentNotificationMessage(id);
        PendingIntent contentIntent = PendingIntent.getService(this, 0,
                getPersistentNotificationIntent(id), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = null;
        
        // use Notification.Builder on Jelly Bean and above.
        if (Build.VERSION.SDK_INT >= 16) {
        		RemoteViews contentView = new RemoteViews(
    	                getPackageName(), R.layout.notification_layout);
        		notification = new Notification.Builder(this)
        			.setContent(contentView)
        			.setSmallIcon(getAppIcon())
					.setContentTitle(contentTitle)
					.setContentText(contentText)
					.setPriority(Notification.PRIORITY_MIN)
					.setContentIntent(contentIntent)
					.build();
        } else {
        	String tickerText = String.format("%s: %s", contentTitle, contentText);
	        notification = new Notification(icon, tickerText, when);
	        notification.setLatestEventInfo(context,
	                contentTitle, contentText, contentIntent);
        }
        return notification;
    }

	@Override
    public void createAndAttachView(int id, FrameLayout frame) {
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.notification_layout, frame, true);
    }

	@Override
	public boolean onShow(int id, Window window) {
        return super.onShow(id, window);
    }

	@Override
	public StandOutLayoutParams getParams(int id, Window window) {
        // Integer.MIN_VALUE for both coordinates is passed in place of explicit x and y; the show
        // command then places the window by the format's position and offsets.
        return new StandOutLayoutParams(id, 300, 200, 
        		Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

	@Override
	public int getFlags(int id) {
        return super.getFlags(id) | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE;
    }

	@Override
	public String getPersistentNotificationMessage(int id) {
		return "";
    }

	@Override
	public Intent getPersistentNotificationIntent(int id) {
        return StandOutWindow.getShowIntent(this, NotificationToast.class, id);
    }

	@Override
	public String getAppName() {
		return "Prefixer notification";
	}

	@Override
	public int getAppIcon() {
        return 0;
    }

	private boolean shouldVibrate(String type)
	{
		AudioManager am = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
		int mode = am.getRingerMode();
		boolean vibrate = false;
		if (type.equalsIgnoreCase("vm_alw"))  // vm_alw -- Always
			vibrate = true;
		else if (type.equalsIgnoreCase("vm_sil")) // vm_sil -- only when silent
		{
			if (mode == AudioManager.RINGER_MODE_SILENT)
				vibrate = true;
		}
		else if (type.equalsIgnoreCase("vm_not")) // vm_not -- only when not silent
		{
			// Only RINGER_MODE_NORMAL counts as not silent, so vibrate-only ringer mode gives no
			// vibration here.
			if (mode == AudioManager.RINGER_MODE_NORMAL)
				vibrate = true;
		}
		// Unknown mode strings give no vibration.
		return vibrate;
	}
}
