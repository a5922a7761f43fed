/*
 * Login screen that fills the phone and password fields from a "phone" intent extra or, when that
 * is absent, from values saved by MySharedPreference. It logs in by itself when both fields are
 * filled and the "isautoLogin" extra is not false; otherwise it waits for the login button. Login
 * hands the fields, the handler and the progress dialog to LoginServer, whose reply comes back to
 * handler as a String array. On success handler saves the account data and opens MainTabActivity.
 * The screen also wires forgot-password and register buttons, a double back-press exit and an
 * update check.
 */
package com.selmetix.selmetixMsg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.selmetix.selmetixMsg.crash.CrashHandler;
import com.selmetix.selmetixMsg.sdcardfile.MySharedPreference;
import com.selmetix.selmetixMsg.updateVer.ExitApp;
import com.selmetix.selmetixMsg.updateVer.NetHelper;
import com.selmetix.selmetixMsg.updateVer.UpdateCallback;
import com.selmetix.selmetixMsg.updateVer.UpdateManager;
import com.selmetix.selmetixMsg.webservice.LoginServer;
import com.selmetix.selmetixMsg.webservice.WebService;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {


	private Button btnlogin;
	private EditText edphone;
	private EditText edpass;

	private CheckBox chkshowpass;
	private CheckBox chkremeberpass;

	private ProgressDialog dialog;

	/**
	 * Message code for a finished call; handler dismisses the dialog only when msg.what equals
	 * this value (1).
	 */
	private final int isfinished=1;

	//退出应用程序
	private boolean isExit = false;
//可以自动登陆
	private boolean isAutoLogin=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed first, before any view work, so failures later in onCreate are also seen by
		// CrashHandler.
		CrashHandler.getInstance().init(this.getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		ExitApp.getInstance().addActivity(this);
		
		edphone=(EditText)findViewById(R.id.edittextPhone);
		edpass=(EditText)findViewById(R.id.edittextPass);
		btnlogin=(Button)findViewById(R.id.login_btn);
		
		chkshowpass=(CheckBox)findViewById(R.id.lgon_chkshowpass);
		chkremeberpass=(CheckBox)findViewById(R.id.lgon_chkremeberpass);
		
		// Must be built before the automatic Login() call below, because Login() shows it.
		dialog=new ProgressDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("正在登录,请稍候......");
		dialog.setCancelable(false);


		// Stays empty when no phone came with the intent; that empty value is what makes the saved
		// account be loaded instead.
		String regreturnPhone="";
		Intent intentinfo=getIntent();
		if(intentinfo.getCharSequenceExtra("phone")!=null)
		{
			regreturnPhone=intentinfo.getCharSequenceExtra("phone").toString();
			edphone.setText(regreturnPhone);
		}

		//读取配置文件
		if(regreturnPhone.equals(""))
		{
			// Only reached without a phone extra, so a number passed in by the caller is never
			// overwritten by the stored one.
			MySharedPreference sharedPreference=new MySharedPreference(this);
			Map<String,Object> mapdata=sharedPreference.getMessage();
			if(mapdata.containsKey("user"))
			{
				edphone.setText(mapdata.get("user").toString());
			}
			if(mapdata.containsKey("pass"))
			{
				edpass.setText(mapdata.get("pass").toString());
			}


		}

		// Defaults to true, so a plain launch with stored credentials logs in at once.
		isAutoLogin=intentinfo.getBooleanExtra("isautoLogin",true);
		
		if(!edphone.getText().toString().trim().isEmpty()&&!edpass.getText().toString().trim().isEmpty() &&isAutoLogin)
		{
			// Ticked because handler only stores the password when this box is checked, so an
			// automatic login keeps the saved password for the next start.
			chkremeberpass.setChecked(true);
			
			//自动登陆
			Login();
		}

		//记录registerid到数据库
		if(!isAutoLogin&&regreturnPhone.equals("")){
			// Runs only when automatic login was turned off and no phone extra arrived; the
			// network call is on its own thread since Android forbids network access on the main
			// thread, and its result is ignored.
			new Thread(new Runnable() {
				@Override
				public void run() {

					String[] paramsNames={"REGID","pass"};
					String android_regid=JPushInterface.getRegistrationID(getApplicationContext());
					Object[] paramvalue={android_regid,"YOUR_SERVICE_PASS"};
					WebService.GetJsonInfoFromWeb("GetDeviceState", paramsNames, paramvalue);

				}
			}).start();
		}
		
		
		chkshowpass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Reads the box itself rather than the isChecked argument; both hold the same
				// value here.
				if(chkshowpass.isChecked())
				{
					edpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else
				{
					edpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		
		btnlogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Phone is checked before password, so only the first empty field gets a toast and
				// Login() is not reached.
				String phone = edphone.getText().toString().trim();
				if(TextUtils.isEmpty(phone)){
					Toast.makeText(MainActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
					return;
				}
				

				String pass = edpass.getText().toString().trim();
				if(TextUtils.isEmpty(pass)){
					Toast.makeText(MainActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
					return;
				}
				Login();
				
			}
		});
		
		
		
		Button login_forgetpwd=(Button)findViewById(R.id.login_forgetpwd);
		login_forgetpwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MainActivity.this,ForgetPwdActivity.class);
				startActivity(intent);
			}
		});
		
		Button login_registerpwd=(Button)findViewById(R.id.login_registerpwd);
		login_registerpwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MainActivity.this,RegisterActivity.class);
				startActivity(intent);
			}
		});


		//版本更新
		UpdateManager manager = new UpdateManager(this,new UpdateCallback(this,this));
		manager.checkUpdate ();

	}

	/**
	 * Offline, it only shows a toast and never opens the dialog; online it reads the trimmed
	 * fields at call time, so edits after an automatic login attempt are not picked up by that
	 * attempt.
	 */
	public void Login(){
		if(!NetHelper.checkNetWorkStatus(this))
		{
			Toast.makeText(this,"网络未连接",Toast.LENGTH_SHORT).show();
		}else{
			dialog.show();
			String phone = edphone.getText().toString().trim();
			String pass = edpass.getText().toString().trim();
			LoginServer loginServer=new LoginServer(MainActivity.this,this,phone,pass,handler,0,dialog);
			loginServer.loginUnifiedCall();
		}
	}

	/**
	 * Created as a field initializer, so it already exists when onCreate calls Login(); it runs on
	 * the main thread and expects msg.obj to be a String array.
	 */
	private Handler handler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String[] loginreturn=(String[])msg.obj;
			if(msg.what==isfinished)
			{
				dialog.dismiss();
			}
			// An empty first element means the login failed; on success elements 0 to 3 are all
			// passed to SaveMessage.
			if(loginreturn[0].isEmpty())
			{
				Toast.makeText(MainActivity.this,"用户名密码登录失败",Toast.LENGTH_LONG).show();
			}else{
				//保存配置文件
				MySharedPreference mySharedPreference=new MySharedPreference(MainActivity.this);
				// With the remember box unticked an empty password is saved, so the next start has
				// no password and skips automatic login.
				String pswdString="";
				if(chkremeberpass.isChecked())
				{
					pswdString=edpass.getText().toString().trim();
				}
				mySharedPreference.SaveMessage(edphone.getText().toString().trim(), pswdString, loginreturn[0], loginreturn[1],loginreturn[2],loginreturn[3]);
				Intent intent=new Intent();
				intent.setClass(MainActivity.this, MainTabActivity.class);
				startActivity(intent);
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			// First back press arms isExit and shows a hint; a second press within 2000 ms closes
			// every activity registered with ExitApp.
			if (!isExit) {
				isExit=true;
				Toast.makeText(MainActivity.this, "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				// A fresh Timer per first press, cancelled by its own task after it clears the
				// flag, so no timer thread is left running.
				Timer tExit = new Timer();
				tExit.schedule(new TimerTask() {

					@Override
					public void run() {
						isExit = false;
						tExit.cancel();
					}
				}, 2000);
			}else {
				ExitApp.getInstance().exit(MainActivity.this);
			}
		}

		// Returned for every key, including back.
		return false;
	}
}
