/*
 * Runs the two-step password recovery screen. The user first asks for an SMS code for a phone
 * number, then submits that code, and a match opens ResetPwdActivity with the number. Each button
 * checks its input on the UI thread, shows the shared progress dialog and, if NetHelper reports a
 * connection, starts a worker Runnable. The worker calls the web service and posts the parsed
 * status string back through a Handler. handlersend handles the send result and starts a
 * 120-second countdown that locks the send button; handler handles the code check; the dialog is
 * dismissed by whichever handler receives the result.
 */
package com.selmetix.selmetixMsg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selmetix.selmetixMsg.updateVer.ExitApp;
import com.selmetix.selmetixMsg.updateVer.NetHelper;
import com.selmetix.selmetixMsg.webservice.WebService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends Activity{
	private EditText fpPhoneEditText;
	 private Button fpnext,fpsend;
	 private ProgressDialog dialog;
	 private EditText fpCheckcodeEditText;
	 /**
	  * Created only after a successful send, so it stays null until the first code has gone out.
	  */
	 private MyCountdown mc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android rejects feature
		// requests once content exists; setFeatureInt then fills the custom title with
		// R.layout.title.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.forget_pwd);
		ExitApp.getInstance().addActivity(this);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		TextView txtTitle=(TextView)findViewById(R.id.txttitle);
		txtTitle.setText("忘记密码");
		ImageView imgtopView=(ImageView)findViewById(R.id.imgtitle);
		imgtopView.setImageResource(R.drawable.arrleft);
		imgtopView.setPadding(0, 5, 0, 0);
		imgtopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ForgetPwdActivity.this.finish();
			}});
		
		// One non-cancelable dialog serves both buttons, so the user waits until handlersend or
		// handler dismisses it.
		dialog = new ProgressDialog(ForgetPwdActivity.this);
        dialog.setMessage("正在发送，请稍候......");
        dialog.setCancelable(false);
		fpPhoneEditText=(EditText)this.findViewById(R.id.forgetpass_username);
		fpCheckcodeEditText=(EditText)this.findViewById(R.id.forgetpass_pwd);
		fpsend=(Button)this.findViewById(R.id.forgetpwd_send);
		fpnext=(Button)this.findViewById(R.id.forgetpassnext_btn);
		fpsend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty or non-matching numbers are rejected before any network work, so
				// SendThread only reads numbers that passed isMobileNO.
				if(fpPhoneEditText.getText().toString().equals("")||!isMobileNO(fpPhoneEditText.getText().toString())){
					Toast.makeText(ForgetPwdActivity.this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
				}else{
					dialog.show();
					if (NetHelper.checkNetWorkStatus(ForgetPwdActivity.this)) {
						new Thread(new SendThread()).start();
					} else {
						dialog.dismiss();
						Toast.makeText(ForgetPwdActivity.this, "网络未连接", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		fpnext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(fpPhoneEditText.getText().toString().equals("")||!isMobileNO(fpPhoneEditText.getText().toString())){
					Toast.makeText(ForgetPwdActivity.this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
				}else{
					// The code is only checked for blankness here; whether it is correct is
					// decided by the server in CheckThread.
					if(fpCheckcodeEditText.getText().toString().trim().equals("")){
						Toast.makeText(ForgetPwdActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
					}else{
						dialog.setMessage("");
		                dialog.show();
		                if (NetHelper.checkNetWorkStatus(ForgetPwdActivity.this)) {
							new Thread(new CheckThread()).start();
						}else{
							dialog.dismiss();
							Toast.makeText(ForgetPwdActivity.this, "网络未连接", Toast.LENGTH_LONG).show();
						}
					}
				}
				
			}
		});
		
	 }
	 // 校验中国大陆手机号码格式
	 private boolean isMobileNO(String mobiles) {
			// Matches the whole string: eleven digits beginning with 13 to 19.
			Pattern p = Pattern
					.compile("^1[3-9]\\d{9}$");
			// For example, "13812345678" matches, while "12812345678" fails on the second digit
			// and a ten-digit number fails the length.
			Matcher m = p.matcher(mobiles);
			return m.matches();
		}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	/**
	 * Created while the activity is built on the main thread, so messages are handled on the UI
	 * thread where views may be touched. "1" means sent, "2" means unknown user, and anything
	 * else, including the "0" default from a failed parse, is shown as a send failure.
	 */
	private Handler handlersend = new Handler() {
		public void handleMessage(Message msg) {
			String smssendstate=(String) msg.obj;
			dialog.dismiss();
			if (msg.what == 1) {
				if(smssendstate.equals("2")){
					Toast.makeText(ForgetPwdActivity.this, "用户不存在", Toast.LENGTH_LONG).show();
				}else if(smssendstate.equals("1")){
					Toast.makeText(ForgetPwdActivity.this, "验证码已发送至手机短信,请查收", Toast.LENGTH_LONG).show();
					fpsend.setClickable(false);
					// 120000 ms with 1000 ms ticks keeps the button unclickable for two minutes;
					// onFinish re-enables it with a retry label.
					mc = new MyCountdown(120000, 1000);
					mc.start();
				}else{
					Toast.makeText(ForgetPwdActivity.this, "发送失败", Toast.LENGTH_LONG).show();
				}
			}
			
		}
	};
	public class MyCountdown extends CountDownTimer {
		public MyCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			fpsend.setText("重新获取");
			fpsend.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 119700 ms left shows 119 and 59999 ms shows 59.
			fpsend.setText(Html.fromHtml("<font color=\"red\">"+millisUntilFinished / 1000
					+ "</font>秒后重新获取"));
		}
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String smsnextstate=(String) msg.obj;
			dialog.dismiss();
		if (msg.what == 1) {
				// Only "1" opens the reset screen, passing the trimmed phone under the extra key
				// "phone".
				if(smsnextstate.equals("1")){
				Intent intent = new Intent(ForgetPwdActivity.this, ResetPwdActivity.class);
				intent.putExtra("phone",fpPhoneEditText.getText().toString().trim());
				startActivity(intent);
				}else{
					Toast.makeText(ForgetPwdActivity.this, "验证码错误", Toast.LENGTH_LONG).show();
				}
			}
			
		}
	};
	/**
	 * Runs off the UI thread because the web call blocks; if the reply can't be parsed or lacks
	 * smsCheckStateForget, the status stays "0" and handlersend reports failure.
	 */
	public class SendThread implements Runnable {
		@Override
		public void run() {
			String[] paramsName = { "phone","pass"};
			Object[] paramsValue = { fpPhoneEditText.getText().toString().trim(),"YOUR_SERVICE_PASS"};
			String infoString = WebService.GetJsonInfoFromWeb(
					"GetSendSmsCode_ForgetPass", paramsName,
					paramsValue);
			String SmsSendState = "0";
			try {
				SmsSendState = new JSONObject(infoString).get("smsCheckStateForget").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Message message = Message.obtain();
			message.what = 1;
			message.obj =SmsSendState;
			handlersend.sendMessage(message);
		}
	}
	/**
	 * Same pattern as SendThread with the entered code added; a missing CheckForgetPassCode leaves
	 * "0", which handler reports as a wrong code.
	 */
	public class CheckThread implements Runnable {
		@Override
		public void run() {
			String[] paramsName = { "phone","checkcode","pass"};
			Object[] paramsValue = {fpPhoneEditText.getText().toString().trim(),fpCheckcodeEditText.getText().toString().trim(),"YOUR_SERVICE_PASS"};
			String infoString = WebService.GetJsonInfoFromWeb(
					"GetCheckCodeIsRight", paramsName,
					paramsValue);
			String SmsCheckState = "0";
			try {
				SmsCheckState = new JSONObject(infoString).get("CheckForgetPassCode").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Message message = Message.obtain();
			message.what = 1;
			message.obj =SmsCheckState;
			handler.sendMessage(message);
		}
	}

}
