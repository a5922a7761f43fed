/*
 * Covers the settings tab's pages, the push switch, the version page and the update offer at
 * start-up. openedTitle builds whichever activity was last started from its intent's class name
 * and reads its title, so each button is checked by the page it opens.
 * assertInstallerGetsTheDownload waits for the install intent and checks that the file it points
 * at is non-empty. The service's latestVersion field decides whether an update is offered.
 */
package com.selmetix.selmetixMsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

	/** Opens the page the activity started and returns the page's title. */
	@SuppressWarnings("unchecked")
	private static String openedTitle(Activity activity) throws Exception {
		// getNextStartedActivity takes the intent off the queue, so each call must follow exactly
		// one start.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		Activity page = start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		return ((TextView) page.findViewById(R.id.txttitle)).getText().toString();
	}

	/** Waits for the package to be handed to the installer and checks the downloaded file. */
	private static void assertInstallerGetsTheDownload(Activity activity) {
		Intent install = waitForStarted(activity);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// A non-empty file at the intent's path shows the package was downloaded before the
		// installer was handed it.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void settingsTabOpensItsPagesLogsOutAndUpgrades() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		logIn(true);
		SettingActivity settings = startTab("设置", SettingActivity.class);
		settings.findViewById(R.id.btngybb).performClick();
		assertEquals("关于版本", openedTitle(settings));
		settings.findViewById(R.id.btntssz).performClick();
		assertEquals("推送设置", openedTitle(settings));
		settings.findViewById(R.id.btnyhfk).performClick();
		assertEquals("用户反馈", openedTitle(settings));
		settings.findViewById(R.id.btnsjzx).performClick();
		assertInstallerGetsTheDownload(settings);
		// Logging out here matches logging out from home: isautoLogin false, id cleared,
		// remembered password kept.
		settings.findViewById(R.id.btnzxyh).performClick();
		clickDialogButton(R.id.dialog_ok);
		Intent login = shadowOf(settings).getNextStartedActivity();
		assertFalse(login.getBooleanExtra("isautoLogin", true));
		assertEquals("", account().getString("id", null));
		assertEquals(PASS, account().getString("pass", null));
	}

	@Test
	public void pushSwitchStopsAndResumesPushAndIsRemembered() {
		// The "push_stopped" flag in the jpush preferences is what persists; a new page reads it
		// back to set its toggle.
		SharedPreferences jpush = RuntimeEnvironment.getApplication().getSharedPreferences("jpush", Context.MODE_PRIVATE);
		SettingPushActivity push = Robolectric.buildActivity(SettingPushActivity.class).setup().get();
		ToggleButton toggle = (ToggleButton) push.findViewById(R.id.toggleButton1);
		assertTrue(toggle.isChecked());
		toggle.performClick();
		assertTrue(jpush.getBoolean("push_stopped", false));
		// A fresh page shows the stopped state, and switching it on again clears the flag.
		push = Robolectric.buildActivity(SettingPushActivity.class).setup().get();
		toggle = (ToggleButton) push.findViewById(R.id.toggleButton1);
		assertFalse(toggle.isChecked());
		toggle.performClick();
		assertFalse(jpush.getBoolean("push_stopped", true));
	}

	@Test
	public void versionPageShowsTheVersionAndOffersANewerOne() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingUpdateActivity version = Robolectric.buildActivity(SettingUpdateActivity.class).setup().get();
		// The version is shown in a toast, and btn3 opens the about page.
		version.findViewById(R.id.setting_update_btn2).performClick();
		assertEquals("当前版本号：1.0", ShadowToast.getTextOfLatestToast());
		version.findViewById(R.id.setting_update_btn3).performClick();
		assertEquals("关于我们", openedTitle(version));
		version.findViewById(R.id.setting_update_btn1).performClick();
		waitForToast("已是最新版本");
		// With a latestVersion newer than 1.0, the same button shows a dialog naming it, and OK
		// downloads the package and hands it to the installer.
		service.latestVersion = "1.0.1";
		version.findViewById(R.id.setting_update_btn1).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) offer.findViewById(R.id.dialog_message)).getText().toString().contains("1.0.1"));
		offer.findViewById(R.id.dialog_ok).performClick();
		assertInstallerGetsTheDownload(version);
		// With the service stopped, the check fails and says so in a toast.
		service.stop();
		version.findViewById(R.id.setting_update_btn1).performClick();
		waitForToast("检查更新失败");
	}

	@Test
	public void startUpOffersANewerVersionWithoutBeingAsked() {
		// 2.0 is newer than 1.0, so MainActivity offers the update by itself at start-up.
		service.latestVersion = "2.0";
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("版本更新", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
	}
}
