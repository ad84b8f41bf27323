package com.tordabex.prefixer.utils;

import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * SIM slot and operator details from the platform's telephony services. Values are read on each
 * call, so a new instance is handed out each time.
 */
public class TelephonyInfo {

	private final Context context;

	private TelephonyInfo(Context context) {
		this.context = context;
	}

	public static TelephonyInfo getInstance(Context context) {
		return new TelephonyInfo(context);
	}

	/**
	 * Tells whether the phone has two SIM slots; with bothActive true, only when a SIM is active
	 * in each of them.
	 */
	public boolean isDualSim(boolean bothActive) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int slotCount = 1;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			slotCount = tm.getActiveModemCount();
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			slotCount = tm.getPhoneCount();
		}
		if (slotCount < 2) {
			return false;
		}
		if (bothActive) {
			SubscriptionManager sm = SubscriptionManager.from(context);
			return sm.getActiveSubscriptionInfoForSimSlotIndex(0) != null
					&& sm.getActiveSubscriptionInfoForSimSlotIndex(1) != null;
		}
		return true;
	}

	public String getOperatorNameSim1() {
		return getOperatorName(0);
	}

	public String getOperatorNameSim2() {
		return getOperatorName(1);
	}

	/**
	 * The carrier name of the SIM in the slot (0 = slot 1); the network operator name when the
	 * slot has no active subscription.
	 */
	private String getOperatorName(int slot) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slot);
			if (info != null && info.getCarrierName() != null) {
				return info.getCarrierName().toString();
			}
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkOperatorName();
	}

	/**
	 * Ends the ringing call through the TelecomManager (Android 9 and later); on older versions
	 * nothing happens.
	 */
	public static void endCall(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
			telecomManager.endCall();
		}
	}
}
