// A stand-in for the JPush SDK's JPushInterface, because the JPush SDK (and a JPush server) can't
// be had here: it keeps the registration id and the push switch in the "jpush" preferences and
// delivers no pushes.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;

public class JPushInterface {
	private static final String TAG = "JPush";
	private static final String PREFS = "jpush";
	private static boolean debugMode;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/** Makes the registration id on the first call of an install and keeps it. */
	public static void init(Context context) {
		SharedPreferences prefs = prefs(context);
		String id = prefs.getString("registration_id", "");
		if (id.isEmpty()) {
			byte[] bytes = new byte[8];
			new SecureRandom().nextBytes(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b));
			}
			id = sb.toString();
			prefs.edit().putString("registration_id", id).commit();
		}
		if (debugMode) {
			Log.d(TAG, "init, registration id " + id);
		}
	}

	public static void setLatestNotifactionNumber(Context context, int maxNum) {
		prefs(context).edit().putInt("latest_notification_number", maxNum).commit();
	}

	/** The id made by init, or "" before init. */
	public static String getRegistrationID(Context context) {
		return prefs(context).getString("registration_id", "");
	}

	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean("push_stopped", true).commit();
		if (debugMode) {
			Log.d(TAG, "push stopped");
		}
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean("push_stopped", false).commit();
		if (debugMode) {
			Log.d(TAG, "push resumed");
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
