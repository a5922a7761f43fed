/*
 * Drives the registration and forgotten-password screens end to end against the SMS service that
 * AppTestBase starts before each test. Each flow types into fields, clicks, then waits for a toast
 * or for the next started intent. That intent is handed to start, so each following screen is
 * built from exactly what the previous one sent. SMS codes are read back from the service with
 * lastCode, so a code request must finish before lastCode is asked. PHONE is an account the
 * service already holds; NEW_PHONE is one it does not.
 */
package com.selmetix.selmetixMsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {
	/**
	 * A number with no account on the service: the forgotten-password screen refuses it, and
	 * registration accepts it.
	 */
	private static final String NEW_PHONE = "17712345678";

	@Test
	public void registerWithTheSmsCodeThenBackToLoginWithThePhone() {
		// setup() runs create, start and resume, so the click listeners are wired before the first
		// click.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.register_username, NEW_PHONE);
		register.findViewById(R.id.register_getchkcode).performClick();
		// Waiting for the code-sent toast puts the service's issuing of the code before lastCode
		// reads it back.
		waitForToast("验证码已发送至手机短信,请查收");
		type(register, R.id.register_checkcode, service.lastCode(NEW_PHONE));
		type(register, R.id.register_pwd, "654321");
		type(register, R.id.register_crmpwd, "654321");
		type(register, R.id.register_pname, "李华");
		register.findViewById(R.id.register_btn).performClick();
		// waitForStarted takes the started intent, so the success screen gets the register
		// screen's own extras, including the phone its user label shows.
		Intent success = waitForStarted(register);
		RegisterSuccessActivity done = start(RegisterSuccessActivity.class, success);
		assertEquals("用户 " + NEW_PHONE, ((TextView) done.findViewById(R.id.tvregsuccessuser)).getText().toString());
		done.findViewById(R.id.registersuccess_btn).performClick();
		// The success button leads to the login screen. That screen arrives with the new phone
		// filled in and the password empty, both carried by the intent chain.
		MainActivity login = start(MainActivity.class, waitForStarted(done));
		assertEquals(NEW_PHONE, ((EditText) login.findViewById(R.id.edittextPhone)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.edittextPass)).getText().toString());
	}

	@Test
	public void registerRefusesBadInput() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The fields are filled one at a time, in the order the screen checks them: phone format,
		// existing user, code present, passwords equal, name, and finally the code on the service.
		type(register, R.id.register_username, "12345");
		register.findViewById(R.id.register_getchkcode).performClick();
		// Local checks show their toast during the click itself, so the latest toast is read at
		// once. The service-side checks need waitForToast.
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(register, R.id.register_username, PHONE);
		register.findViewById(R.id.register_getchkcode).performClick();
		waitForToast("用户已存在");
		type(register, R.id.register_username, NEW_PHONE);
		register.findViewById(R.id.register_btn).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// No code was ever requested for NEW_PHONE in this test, so the service rejects this code
		// on the last click.
		type(register, R.id.register_checkcode, "000000");
		type(register, R.id.register_pwd, "654321");
		type(register, R.id.register_crmpwd, "654322");
		register.findViewById(R.id.register_btn).performClick();
		assertEquals("两次输入的密码不同,请输入正确的密码", ShadowToast.getTextOfLatestToast());
		type(register, R.id.register_crmpwd, "654321");
		register.findViewById(R.id.register_btn).performClick();
		assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
		type(register, R.id.register_pname, "李华");
		register.findViewById(R.id.register_btn).performClick();
		waitForToast("验证码错误");
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCodeAndLogsIn() {
		// Resets the seeded account's password, then proves the new one by logging in from the
		// login screen the flow ends on.
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		type(forget, R.id.forgetpass_username, PHONE);
		forget.findViewById(R.id.forgetpwd_send).performClick();
		waitForToast("验证码已发送至手机短信,请查收");
		// The SMS code goes into the forgetpass_pwd field, which is where this screen reads it
		// from.
		type(forget, R.id.forgetpass_pwd, service.lastCode(PHONE));
		forget.findViewById(R.id.forgetpassnext_btn).performClick();
		ResetPwdActivity reset = start(ResetPwdActivity.class, waitForStarted(forget));
		assertEquals(PHONE, ((TextView) reset.findViewById(R.id.resetpwd_phone)).getText().toString());
		type(reset, R.id.resetpwd_pass, "abcdef");
		type(reset, R.id.resetpwd_passconfirm, "abcdef");
		reset.findViewById(R.id.resetpwd_btn).performClick();
		ResetPassSuccessActivity done = start(ResetPassSuccessActivity.class, waitForStarted(reset));
		done.findViewById(R.id.registersuccess_btn).performClick();
		MainActivity login = start(MainActivity.class, waitForStarted(done));
		// Only the password is typed. The phone must already be filled from the intent chain for
		// the login to reach the tab host.
		type(login, R.id.edittextPass, "abcdef");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(MainTabActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
	}

	@Test
	public void forgottenPasswordRefusesUnknownPhoneAndWrongCode() {
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		type(forget, R.id.forgetpass_username, NEW_PHONE);
		forget.findViewById(R.id.forgetpwd_send).performClick();
		waitForToast("用户不存在");
		type(forget, R.id.forgetpass_username, PHONE);
		type(forget, R.id.forgetpass_pwd, "000000");
		forget.findViewById(R.id.forgetpassnext_btn).performClick();
		waitForToast("验证码错误");
		// A null next intent shows the wrong code kept the user on this screen.
		assertNull(org.robolectric.Shadows.shadowOf(forget).getNextStartedActivity());
	}
}
