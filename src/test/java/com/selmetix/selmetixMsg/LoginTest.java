/*
 * Covers the login screen: a remembered account filling in and logging in by itself, what a login
 * stores in the account preferences, each validation message, and the double-back exit. logIn from
 * AppTestBase types the seeded account, clicks, and asserts that MainTabActivity was started.
 * Tests that call it therefore begin already logged in against the service.
 */
package com.selmetix.selmetixMsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

public class LoginTest extends AppTestBase {

	@Test
	public void startFillsRememberedAccountAndLogsInByItself() {
		Context app = RuntimeEnvironment.getApplication();
		// Checks that push registration has produced an id before any login.
		assertFalse(JPushInterface.getRegistrationID(app).isEmpty());
		logIn(true);
		// A fresh login screen, after a remembered login, fills in the stored phone and password
		// and starts the tab host without a click.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(PHONE, ((EditText) again.findViewById(R.id.edittextPhone)).getText().toString());
		assertEquals(PASS, ((EditText) again.findViewById(R.id.edittextPass)).getText().toString());
		assertEquals(MainTabActivity.class.getName(), waitForStarted(again).getComponent().getClassName());
	}

	@Test
	public void loginSavesTheAccountAndRemembersThePasswordOnlyWhenTicked() {
		MainActivity login = logIn(false);
		assertEquals("王小明", account().getString("name", null));
		assertEquals("1", account().getString("id", null));
		assertEquals(PHONE, account().getString("user", null));
		// With the remember box left unticked, pass is stored as an empty string rather than left
		// absent.
		assertEquals("", account().getString("pass", null));
		EditText pass = (EditText) login.findViewById(R.id.edittextPass);
		// The show-password box toggles the transformation: the first click shows plain text, and
		// the second restores the masking.
		login.findViewById(R.id.lgon_chkshowpass).performClick();
		assertFalse(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
		login.findViewById(R.id.lgon_chkshowpass).performClick();
		assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
		logIn(true);
		assertEquals(PASS, account().getString("pass", null));
	}

	@Test
	public void loginErrorsEachGiveTheirMessage() {
		MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
		EditText phone = (EditText) login.findViewById(R.id.edittextPhone);
		EditText pass = (EditText) login.findViewById(R.id.edittextPass);
		Button button = (Button) login.findViewById(R.id.login_btn);
		// The checks come in order: empty phone, empty password, then the service's rejection.
		// Only the last is asynchronous, so only it needs waitForToast.
		button.performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		phone.setText(PHONE);
		button.performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		pass.setText("wrong1");
		button.performClick();
		waitForToast("用户名密码登录失败");
		// With the network gone, even the right password yields only the no-network toast, and no
		// activity is started.
		setNetworkConnected(false);
		pass.setText(PASS);
		button.performClick();
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void backTwiceLeavesFromLogin() {
		MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first back press only warns and keeps the screen; the second finishes it and kills
		// the process.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(login.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
