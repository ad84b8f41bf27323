package com.tordabex.prefixer;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.tordabex.prefixer.utils.TelephonyInfo;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Service that automatically handles a ringing call after a configurable delay.
 */

public class AutoHandleCallIntentService extends IntentService {
	public AutoHandleCallIntentService() {
		super("AutoHandleCallIntentService");
	}

	public SharedPreferences getAppPreferences() {
		return this.getSharedPreferences ("com.tordabex.prefixer_preferences", Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns the action codes for the automatic actions that can
	 * be performed by the prefixer.
	 * 
	 * @return Set of action codes
	 */
	public static Set getHandleActions() {
		// Insertion order is kept, so callers listing these codes see them in this order.
		Set actionSet = new LinkedHashSet ();
		actionSet.add ("hc_def");
		actionSet.add ("hc_asw");
		actionSet.add ("hc_spk");
		actionSet.add ("hc_end");
		actionSet.add ("hc_sil");		
		return actionSet;
	}
	/**
	 * Restores the ringer mode stored before silencing a call, if any.
	 */
	public static void restoreRingerMode() {
		// Reads through the application instance, so this works from static callers without a
		// service context.
		SharedPreferences prefs = MyApplication.getInstance().getAppPreferences();
		int prevRingerMode = prefs.getInt("previousRingerMode", -1);
		// A stored value of -1 means no silencing is pending, so nothing is restored.
		if (prevRingerMode > -1) {
			AudioManager am = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
			am.setRingerMode(prevRingerMode);
			// Reset
			SharedPreferences.Editor spe = prefs.edit();
			// Resetting to -1 makes a second call a no-op rather than reapplying an old mode.
			spe.putInt("previousRingerMode", -1);
			spe.commit();
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context ctx = this.getBaseContext();
		// Wait the specified amount of seconds
		try {
			// The delay is stored in seconds and defaults to 2, so a value of 3 sleeps 3000 ms. An
			// interrupt just ends the wait early.
			Thread.sleep(this.getAppPreferences().getInt("autoHandleDelay", 2) * 1000);
		}
		catch (InterruptedException ie) {
			// Do nothing
		}
		
		// Might have hanged up
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// The caller may have hung up or the call may have been answered during the delay, so the
		// action runs only while still ringing.
		if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
			try {
				// An intent without this extra makes the comparisons below throw, which lands in
				// the catch and is only logged. "hc_def" matches no branch and does nothing.
				String action = intent.getStringExtra("com.tordabex.prefixer.EXTRA_HANDLE_ACTION");
				if (action.equalsIgnoreCase("hc_sil")) {
					AudioManager asm = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE); 
					int prevRingerMode = asm.getRingerMode();
					// The previous mode is saved only when silencing actually changes it, so
					// restoreRingerMode does not reapply silent over a mode it never saved.
					if (prevRingerMode != AudioManager.RINGER_MODE_SILENT) {
						asm.setRingerMode(AudioManager.RINGER_MODE_SILENT);
						// Store previous ringer mode for later
						SharedPreferences.Editor pe = this.getAppPreferences().edit();
						pe.putInt("previousRingerMode", prevRingerMode);
						pe.commit();
					}
				}
				else if (action.equalsIgnoreCase("hc_end")) {
					TelephonyInfo.endCall(ctx);
				}
				else if (action.equalsIgnoreCase("hc_asw")) {
					this.answerCall();
				}
				else if (action.equalsIgnoreCase("hc_spk")) {
					// Speakerphone is turned on right after the answer broadcasts are sent,
					// without waiting for the call to go off-hook.
					this.answerCall();
					this.enableSpeakerphone(ctx);
				}	
			}
			catch (Exception ex) {
				Log.d("AutoHandleCall", "Error trying to answer using telephony service: " + ex.getMessage());
			}
		}
	}
	
	/**
	 * Enables speakerphone mode, used after answering the call.
	 * 
	 * @param ctx Context used to get the audio service
	 */
	private void enableSpeakerphone(Context ctx) {
		AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
	    am.setSpeakerphoneOn(true);
	}

	/**
     * Answer the currently ringing call by broadcasting a headset hook key press.
     * On HTC Sensation devices a headset plug is simulated around the key press.
     */
    private void answerCall() {
    	 // On the matched model a wired headset is reported as plugged in before the key press and
    	 // unplugged after it.
    	 if (Build.MODEL.contains("HTC Sensation")) {
        	Intent hsHeadsetPlugIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
        	hsHeadsetPlugIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        	hsHeadsetPlugIntent.putExtra("state", 1);
        	hsHeadsetPlugIntent.putExtra("name", "Headset");
        	sendOrderedBroadcast(hsHeadsetPlugIntent, null);
         }
    	// A down then an up event form one full headset-hook press. Both are needed for the press
    	// to register.
    	Intent okDownIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);  
    	okDownIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));  
    	sendOrderedBroadcast(okDownIntent, "android.permission.CALL_PRIVILEGED");  
    	  
    	Intent okUpIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);  
    	okUpIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));  
    	sendOrderedBroadcast(okUpIntent, "android.permission.CALL_PRIVILEGED");  
    	
        if (Build.MODEL.contains("HTC Sensation")) {
        	Intent hsHeadsetPlugIntentBack = new Intent(Intent.ACTION_HEADSET_PLUG);
        	hsHeadsetPlugIntentBack.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        	hsHeadsetPlugIntentBack.putExtra("state", 0);
        	hsHeadsetPlugIntentBack.putExtra("name", "Headset");
        	sendOrderedBroadcast(hsHeadsetPlugIntentBack, null);
         }
	}
}
