/*
 * Runs phone-number sign-up in two server round trips: one button asks the web service to text a
 * check code, and the other submits the phone, password, code and name. Each request runs on a new
 * background thread. That thread calls WebService.GetJsonInfoFromWeb, pulls one state field from
 * the JSON reply and posts it as a Message to a Handler. The Handler dismisses the shared
 * ProgressDialog and reacts on the UI thread. A successful code send disables the send button and
 * starts a 120-second MyCountdown that re-enables it; a successful registration opens
 * RegisterSuccessActivity with the trimmed phone number.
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
import android.view.View.OnClickListener;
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

public class RegisterActivity extends Activity {
	
	private EditText phoneEditText,checkcodeEditText,passEditText,passconfirmEditText,nameEditText;
	private Button registerButton,sendchkButton;
	
	
	
	/**
	 * Created anew on each successful code send; only handlersend assigns and starts it.
	 */
	private MyCountdown mc;
	/**
	 * One dialog serves both requests: each click path sets its message before show(), and the
	 * matching handler or the offline branch dismisses it.
	 */
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and the title layout can only
		// be applied with setFeatureInt after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.register);
	
		ExitApp.getInstance().addActivity(this);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		
		TextView txttopview=(TextView)findViewById(R.id.txttitle);
        txttopview.setText("注册");
        ImageView imgtopView=(ImageView)findViewById(R.id.imgtitle);
        imgtopView.setImageResource(R.drawable.arrleft);
        imgtopView.setPadding(0, 5, 0, 0);
        imgtopView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		dialog=new ProgressDialog(RegisterActivity.this);
		dialog.setMessage("正在注册，请稍候......");
		dialog.setCancelable(false);
		
		
		
		 	phoneEditText=(EditText)findViewById(R.id.register_username);
			
			checkcodeEditText=(EditText)findViewById(R.id.register_checkcode);
		
			passEditText=(EditText)findViewById(R.id.register_pwd);
			passconfirmEditText=(EditText)findViewById(R.id.register_crmpwd);
			nameEditText=(EditText)findViewById(R.id.register_pname);
			
			registerButton=(Button)findViewById(R.id.register_btn);
			sendchkButton=(Button)findViewById(R.id.register_getchkcode);
			
			sendchkButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The send only goes out for a number that isMobileNO accepts. The dialog is
					// shown before the network check, so the offline branch has to dismiss it
					// again.
					if (!phoneEditText.getText().toString().equals("")&& isMobileNO(phoneEditText.getText().toString())) 
					{
						
						dialog.setMessage("正在发送，请稍候......");
						dialog.show();
						if(NetHelper.checkNetWorkStatus(RegisterActivity.this))
						{
							new Thread(new SendThread()).start();
						}
						else
						{
							dialog.dismiss();
							Toast.makeText(RegisterActivity.this, "网络未连接", Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(RegisterActivity.this, "请输入正确的手机号码",
									Toast.LENGTH_LONG).show();
					}
				}
			});
			
		
		
		
		registerButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in the order phone, check code, passwords, name. The first failure
				// shows its toast and stops, so RegisterThread starts only when every check
				// passes.
				if (phoneEditText.getText().toString().equals("")|| !(isMobileNO(phoneEditText.getText().toString()))) {
					
					Toast.makeText(RegisterActivity.this, "请输入正确的手机号码",
							Toast.LENGTH_LONG).show();
				
				}
				else if (checkcodeEditText.getText().toString().equals("")) {
					
					Toast.makeText(RegisterActivity.this, "请输入验证码",
							Toast.LENGTH_LONG).show();
				
					}
				else{
					String passString=passEditText.getText().toString();
					String passconfirmString=passconfirmEditText.getText().toString();
					// Only a minimum length is enforced here: a 5-character password is rejected
					// and a 6-character one passes.
					if(passString.equals("")||passString.length()<6)
					{
						Toast.makeText(RegisterActivity.this, "请输入正确的密码(6-20位)",
								Toast.LENGTH_LONG).show();
					}
					else if (passconfirmString.equals("")||passconfirmString.length()<6) 
					{
						
						Toast.makeText(RegisterActivity.this, "请再输入一次密码(6-20位)",
								Toast.LENGTH_LONG).show();
					}
					else if (!(passString.equals(passconfirmString))) {
						Toast.makeText(RegisterActivity.this, "两次输入的密码不同,请输入正确的密码",
								Toast.LENGTH_LONG).show();
					
					}
					else {
						if (nameEditText.getText().toString().equals("")) {
							Toast.makeText(RegisterActivity.this, "请输入您的姓名",
										Toast.LENGTH_LONG).show();
						}
						else {
							dialog.setMessage("正在注册，请稍候......");
							dialog.show();
							if(NetHelper.checkNetWorkStatus(RegisterActivity.this))
							{
								new Thread(new RegisterThread()).start();
							}
							else {
								dialog.dismiss();
								Toast.makeText(RegisterActivity.this, "网络未连接", Toast.LENGTH_LONG).show();
							}
							
						}
					}
				}
			}
		});
	}
	/**
	 * 
	 * 自定义倒计时类.
	 * 
	 * */

	public class MyCountdown extends CountDownTimer {
		/**
		 * Both values are in milliseconds and are handed straight to CountDownTimer.
		 */
		public MyCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		// 倒计时
		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds come from integer division, so 45300 ms remaining shows 45 in red.
			sendchkButton.setText(Html.fromHtml("<font color=\"red\">"
					+ millisUntilFinished / 1000 + "</font>秒后重新获取"));
		}
		// 计时完成后的调用
		@Override
		public void onFinish() {
			sendchkButton.setText("重新获取");
			// Reverses the setClickable(false) done in handlersend so a new code can be requested.
			sendchkButton.setClickable(true);
		}
	}
	
	private boolean isMobileNO(String mobiles) {

		// Accepts exactly 11 digits, starting with 1 and with a second digit of 3-9. For example,
		// 13812345678 matches, while 12812345678 and the 10-digit 1381234567 do not.
		Pattern p = Pattern
				.compile("^1[3-9]\\d{9}$");

		Matcher m = p.matcher(mobiles);

		return m.matches();

	}
	
	/**
	 * Built while the activity is constructed on the UI thread, so RegisterThread's smsRegState
	 * string is handled there.
	 */
	private Handler handler=new Handler(){
		
		@Override
		public void handleMessage(Message msg)
		{

			
			String smsregstate=(String)msg.obj;
			dialog.dismiss();
			// A state other than 0-3 only dismisses the dialog and shows nothing.
			if(msg.what==1)
			{
				//注册返回 0：失败 1：成功 2：验证码错误 3：手机号以存在
				if(smsregstate.equals("0")){
					Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_LONG).show();
				}
				else if (smsregstate.equals("2")) {
					Toast.makeText(RegisterActivity.this, "验证码错误", Toast.LENGTH_LONG).show();
				}
				else if (smsregstate.equals("3")) {
					Toast.makeText(RegisterActivity.this, "用户已存在", Toast.LENGTH_LONG).show();
				}
				else if (smsregstate.equals("1")) {
					
					Intent intent =new Intent(RegisterActivity.this,RegisterSuccessActivity.class);
					// Passes the trimmed number, the same value RegisterThread sent to the server.
					intent.putExtra("phone", phoneEditText.getText().toString().trim());
					startActivity(intent);
				}
				
			}
		}

	};
	
	
	public class SendThread implements Runnable {

		@Override
		public void run() {

			String methodName="GetSendSmsCode";
			String [] paramsName={"phone","pass"};
			// The phone is trimmed before sending, while the click handler validated the untrimmed
			// text.
			Object [] paramsValue={phoneEditText.getText().toString().trim(),"YOUR_SERVICE_PASS"};
			
			String infoString=WebService.GetJsonInfoFromWeb(methodName, paramsName, paramsValue);
			
			// The default "0" stays when the reply cannot be parsed, so handlersend falls through
			// to its send-failed toast.
			String SmsSendState="0";
			
			try {
				JSONObject jsonObject =new JSONObject(infoString);
				SmsSendState=jsonObject.get("smsCheckState").toString();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Message message=Message.obtain();
			message.what=1;
			message.obj=SmsSendState;
			
			// Posting to handlersend moves the result back to the UI thread, where the dialog and
			// the button can be touched.
			handlersend.sendMessage(message);
		}
		
	}

	private Handler handlersend=new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			
			String smssendstate=(String)msg.obj;
			dialog.dismiss();
			if(msg.what==1)
			{
				//发送返回 0：失败 1：成功 2：用户已存在 
				if (smssendstate.equals("2")) {
					Toast.makeText(RegisterActivity.this, "用户已存在", Toast.LENGTH_LONG).show();
				}
				else if (smssendstate.equals("1")) {

					Toast.makeText(RegisterActivity.this, "验证码已发送至手机短信,请查收", Toast.LENGTH_LONG).show();
					
					// Blocks further sends until MyCountdown.onFinish makes the button clickable
					// again.
					sendchkButton.setClickable(false);
					
					// 开始倒计时120秒.
					mc = new MyCountdown(120000, 1000);
					// Ticks every 1000 ms for 120000 ms, updating the button label on each tick.
					mc.start();
				}
				else {
					Toast.makeText(RegisterActivity.this, "发送失败", Toast.LENGTH_LONG).show();
				}
				
			}
		}

	};
	


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so no menu entries appear.
		return true;
	}
	
	public class RegisterThread implements Runnable {

		@Override
		public void run() {

			String methodName="GetRegisterSms";
			String [] paramsName={"phone","regpass","chkcode","username","pass"};
			
			
			// Values line up index by index with paramsName; the last one is the fixed pass value
			// also sent by SendThread.
			Object [] paramsValue={phoneEditText.getText().toString().trim(),passEditText.getText().toString().trim(),
					checkcodeEditText.getText().toString().trim(),nameEditText.getText().toString().trim(),"YOUR_SERVICE_PASS"};
			
			String infoString=WebService.GetJsonInfoFromWeb(methodName, paramsName, paramsValue);
			
			// The default "0" stays on a JSON parse failure, so handler shows its
			// registration-failed toast.
			String SmsRegisterState="0";
			
			try {
				JSONObject jsonObject =new JSONObject(infoString);
				SmsRegisterState=jsonObject.get("smsRegState").toString();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Message message=Message.obtain();
			message.what=1;
			message.obj=SmsRegisterState;
			
			// Hands the state string to handler on the UI thread, where it dismisses the dialog.
			handler.sendMessage(message);
		}
		
	}
}
