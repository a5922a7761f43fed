/*
 * Starts the push client when the app process is created, with debug logging on and the number of
 * recent push notifications kept set to one.
 */
package com.selmetix.selmetixMsg.jpush;

import android.app.Application;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

public class JpushApplication extends Application {
	private static final String TAG = "JPush";

	@Override
	public void onCreate() {
		Log.d(TAG, "[JpushApplication] onCreate");
		super.onCreate();

		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		JPushInterface.setLatestNotifactionNumber(this, 1);
	}
}
