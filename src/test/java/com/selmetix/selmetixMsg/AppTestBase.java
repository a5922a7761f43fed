package com.selmetix.selmetixMsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import smsservice.SmsService;

/** Starts the SMS service stand-in for each test and points the app's endpoint at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final String PHONE = "13800138000";
	static final String PASS = "123456";
	/** Answers one request at a time: while a test holds its lock, the app's loads wait for their replies. */
	protected SmsService service;
	private NetworkInfo network;

	@Before
	public void startService() throws Exception {
		service = SmsService.fromResource();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(service.start(0)));
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** Takes the network away, or gives back the one there was. */
	void setNetworkConnected(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!connected) {
			network = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(connected ? network : null);
	}

	/** Runs the main looper until the condition holds, while the app's threads do their work. */
	static void waitFor(Supplier<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.get()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(20);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * waitFor, running the main looper only when a task is due, and checking before each run that
	 * the list was told of every change to its adapter's rows (the app's threads go on meanwhile).
	 */
	static void waitForInStep(ListView list, Supplier<Boolean> condition) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 15000;
		for (;;) {
			assertEquals("rows changed unseen by the list", list.getAdapter().getCount(), list.getCount());
			if (condition.get()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (main.isIdle()) {
				sleep(20);
			} else {
				main.idle();
			}
		}
	}

	/** Clicks a button of the confirm dialog on show. */
	static void clickDialogButton(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(id).performClick();
	}

	static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the activity to start another one and returns its intent. */
	static Intent waitForStarted(Activity activity) {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The preferences the app keeps the logged-in account in. */
	static SharedPreferences account() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("smsuserinfo", Context.MODE_PRIVATE);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Logs the seeded account in through the login screen; returns the login screen. */
	static MainActivity logIn(boolean remember) {
		MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
		type(login, R.id.edittextPhone, PHONE);
		type(login, R.id.edittextPass, PASS);
		if (remember) {
			login.findViewById(R.id.lgon_chkremeberpass).performClick();
		}
		((Button) login.findViewById(R.id.login_btn)).performClick();
		assertEquals(MainTabActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
		return login;
	}

	/** Starts the tab host, then one tab's activity from its content intent, as the tab host would. */
	static <T extends Activity> T startTab(String tag, Class<T> cls) {
		Robolectric.buildActivity(MainTabActivity.class).setup();
		return start(cls, shadowOf(shadowOf(MainTabActivity.tabHost).getSpecByTag(tag)).getContentAsIntent());
	}
}
