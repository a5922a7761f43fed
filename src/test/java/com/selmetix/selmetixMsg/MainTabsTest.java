/*
 * Exercises MainTabActivity and the four tab pages it hosts through the static tabHost, txtTitle
 * and imageViewshop fields it publishes. startTab builds a fresh tab host and then the page from
 * that tab's content intent, so those statics refer to the latest host. Shortcuts and back keys on
 * the pages switch tabs through the shared tabHost. Tests that show account data log in first.
 */
package com.selmetix.selmetixMsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class MainTabsTest extends AppTestBase {
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	@Test
	public void tabsHighlightTheCurrentOneAndShowTheCartOnCustomiseOnly() {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		String[] tags = { "首页", "短信", "订制", "设置" };
		for (int i = 0; i < tags.length; i++) {
			// The indicator view holds the label as its second child, and each tag is also the
			// label it shows.
			TextView label = (TextView) ((android.view.ViewGroup) shadowOf(shadowOf(MainTabActivity.tabHost)
					.getSpecByTag(tags[i])).getIndicatorAsView()).getChildAt(1);
			assertEquals(tags[i], label.getText().toString());
		}
		// The selected tab's label is #0CAFF4 and the others are #999999; tab 0 starts selected.
		assertEquals(Color.parseColor("#0CAFF4"), tabs.textViews.get(0).getCurrentTextColor());
		MainTabActivity.tabHost.setCurrentTab(2);
		// The cart icon's tag is "1" while the customise tab (index 2) is current and "0" on the
		// settings tab.
		assertEquals("1", MainTabActivity.imageViewshop.getTag());
		assertEquals(Color.parseColor("#0CAFF4"), tabs.textViews.get(2).getCurrentTextColor());
		assertEquals(Color.parseColor("#999999"), tabs.textViews.get(0).getCurrentTextColor());
		MainTabActivity.tabHost.setCurrentTab(3);
		assertEquals("0", MainTabActivity.imageViewshop.getTag());
		// Going through tab 0 makes each check a real change, because TabHost ignores selecting
		// the tab already current.
		MainTabActivity.tabHost.setCurrentTab(0);
		MainTabActivity.tabHost.setCurrentTab(3);
		assertEquals("设置", MainTabActivity.txtTitle.getText().toString());
		MainTabActivity.tabHost.setCurrentTab(0);
		MainTabActivity.tabHost.setCurrentTab(1);
		assertEquals("短信", MainTabActivity.txtTitle.getText().toString());
		// A "tabs" extra picks the starting tab: 1 opens on the SMS tab with its title already
		// set.
		tabs = Robolectric.buildActivity(MainTabActivity.class, new Intent().putExtra("tabs", 1)).setup().get();
		assertEquals(1, MainTabActivity.tabHost.getCurrentTab());
		assertEquals("短信", MainTabActivity.txtTitle.getText().toString());
		assertFalse(tabs.isFinishing());
	}

	@Test
	public void homeShowsTheUserAndTheBadgeAndItsShortcutsLead() {
		logIn(false);
		HomeActivity home = startTab("首页", HomeActivity.class);
		assertEquals("王小明", ((TextView) home.findViewById(R.id.resetpwd_phone)).getText().toString());
		// The badge shows only after the service replies, so the test waits for it.
		waitFor(() -> home.findViewById(R.id.home_zxdxcount).getVisibility() == View.VISIBLE);
		// Shortcuts that map to tabs switch the shared tabHost in place. The others start
		// activities: the cart screen, then a dialer intent for help.
		home.findViewById(R.id.home_zxdxtxt).performClick();
		assertEquals(1, MainTabActivity.tabHost.getCurrentTab());
		home.findViewById(R.id.home_smsadd).performClick();
		assertEquals(2, MainTabActivity.tabHost.getCurrentTab());
		home.findViewById(R.id.home_settingtxt).performClick();
		assertEquals(3, MainTabActivity.tabHost.getCurrentTab());
		home.findViewById(R.id.home_lsdxtxt).performClick();
		assertEquals(SmsPackShopCartActivity.class.getName(), waitForStarted(home).getComponent().getClassName());
		home.findViewById(R.id.home_helptxt).performClick();
		Intent dial = waitForStarted(home);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01000000000", dial.getDataString());
	}

	@Test
	public void logOutAfterConfirmingKeepsOnlyTheLogin() {
		logIn(true);
		HomeActivity home = startTab("首页", HomeActivity.class);
		// Cancel starts nothing. OK starts the login screen with isautoLogin false, clears the
		// name and keeps the remembered password.
		home.findViewById(R.id.home_loginouttxt).performClick();
		clickDialogButton(R.id.dialog_cancel);
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		home.findViewById(R.id.home_loginouttxt).performClick();
		clickDialogButton(R.id.dialog_ok);
		Intent intent = waitForStarted(home);
		assertFalse(intent.getBooleanExtra("isautoLogin", true));
		assertEquals("", account().getString("name", null));
		assertEquals(PASS, account().getString("pass", null));
		MainActivity login = start(MainActivity.class, intent);
		// The null shows that auto-login was held off even though a password is stored.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void menuKeyOpensThePopupWhoseExitAsksFirst() {
		logIn(false);
		HomeActivity home = startTab("首页", HomeActivity.class);
		// The menu key opens a popup list of four rows rather than an options menu.
		home.openOptionsMenu();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView menu = (ListView) popup.getContentView();
		String[] titles = { "版本更新", "帮助与反馈", "退出", "取消" };
		for (int i = 0; i < titles.length; i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			assertEquals(titles[i], ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		}
		// Picking a row closes the popup; the update check then reports through a toast.
		menu.performItemClick(null, 0, 0);
		assertFalse(popup.isShowing());
		waitForToast("已是最新版本");
		menu.performItemClick(null, 1, 1);
		assertEquals(SettingFadeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Exit asks through the confirm dialog and, once confirmed, finishes and kills the
		// process.
		menu.performItemClick(null, 2, 2);
		clickDialogButton(R.id.dialog_ok);
		assertTrue(home.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void backGoesToTheHomeTabThenTwiceOnHomeLeaves() {
		logIn(false);
		Activity[] pages = { startTab("短信", NewListActivity.class), startTab("订制", SmsCustomizeActivity.class),
				startTab("设置", SettingActivity.class) };
		for (Activity page : pages) {
			assertTrue(page.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
			// Setting tab 2 before each press makes the move to tab 0 visible for every page.
			MainTabActivity.tabHost.setCurrentTab(2);
			// Each non-home page consumes back by returning true and switches to the home tab
			// without finishing.
			assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
			assertEquals(0, MainTabActivity.tabHost.getCurrentTab());
			assertFalse(page.isFinishing());
		}
		HomeActivity home = startTab("首页", HomeActivity.class);
		assertTrue(home.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		// Only the home page uses the two-press exit with its warning toast.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(home.isFinishing());
	}
}
