package com.selmetix.selmetixMsg.updateVer;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps every activity that registers itself, so that exit can finish them all and end the
 * process.
 */
public class ExitApp {
	private static ExitApp instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	private ExitApp() {
	}

	public static synchronized ExitApp getInstance() {
		if (instance == null) {
			instance = new ExitApp();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit(Context context) {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
