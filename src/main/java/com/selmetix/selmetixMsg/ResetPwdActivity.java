/*
 * Sets a new password for the phone number received as the "phone" extra. The OK button checks
 * both password fields and, if a network is available, runs UpdateThread. That thread calls the
 * GetUpdateSmsPhonePass web method and posts the updatePassState value to handler on the UI
 * thread. A state of "1" opens ResetPassSuccessActivity with the same number; any other state,
 * including the default left by an unparseable reply, shows a retry toast.
 */
package com.selmetix.selmetixMsg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdActivity extends Activity {
	
	private String phoneString="";
	private TextView phoneTextView;
	private EditText passEditText,passconfirmEditText;
	private Button okButton;
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.reset_pwd);
		ExitApp.getInstance().addActivity(this);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		
		TextView txttopview=(TextView)findViewById(R.id.txttitle);
        txttopview.setText("设置密码");
        
        
        ImageView imgtopView=(ImageView)findViewById(R.id.imgtitle);
        imgtopView.setImageResource(R.drawable.arrleft);
        imgtopView.setPadding(0, 5, 0, 0);
        imgtopView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ResetPwdActivity.this.finish();
			}
		});
        dialog=new ProgressDialog(ResetPwdActivity.this);
		dialog.setMessage("");
		dialog.setCancelable(false);
		
		// Read once here and reused for the label, the web request and the success intent.
		phoneString=this.getIntent().getStringExtra("phone");
		phoneTextView=(TextView)findViewById(R.id.resetpwd_phone);
		passEditText=(EditText)findViewById(R.id.resetpwd_pass);
		passconfirmEditText=(EditText)findViewById(R.id.resetpwd_passconfirm);
		okButton=(Button)findViewById(R.id.resetpwd_btn);
		
		phoneTextView.setText(phoneString);
		
		okButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                String passString=passEditText.getText().toString();
				
				String passconfirmString=passconfirmEditText.getText().toString();
				
				// Uses the same rules as registration: at least 6 characters, a non-empty
				// confirmation, and both fields equal.
				if(passString.equals("")||passString.length()<6)
				{
					Toast.makeText(ResetPwdActivity.this, "请输入正确的密码(6-20位)",
							Toast.LENGTH_LONG).show();
				}
				else if (passconfirmString.equals("")||passconfirmString.length()<6) 
				{
					
					Toast.makeText(ResetPwdActivity.this, "请再输入一次密码(6-20位)",
							Toast.LENGTH_LONG).show();
				}
				else if (!(passString.equals(passconfirmString))) {
					Toast.makeText(ResetPwdActivity.this, "两次输入的密码不同,请输入正确的密码",
							Toast.LENGTH_LONG).show();
				
				}
				else {

					// The dialog is shown before the network check, so the offline branch must
					// dismiss it.
					dialog.show();
					if(NetHelper.checkNetWorkStatus(ResetPwdActivity.this))
					{
						new Thread(new UpdateThread()).start();
					}
					else {
						dialog.dismiss();
						Toast.makeText(ResetPwdActivity.this, "网络未连接", Toast.LENGTH_LONG).show();
					}
					
					
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	
	/**
	 * Created on the UI thread with the activity, so it can dismiss the dialog and start the next
	 * screen.
	 */
	private Handler handler=new Handler(){
		
		@Override
		public void handleMessage(Message msg)
		{

			
			String smsupdatestate=(String)msg.obj;
			dialog.dismiss();
			if(msg.what==1)
			{
				//修改密码返回 1：成功 其他：失败
				if(smsupdatestate.equals("1")){
					
						
					Intent intent =new Intent(ResetPwdActivity.this,ResetPassSuccessActivity.class);
					intent.putExtra("phone",phoneString);
					startActivity(intent);
				}
				else {
					Toast.makeText(ResetPwdActivity.this, "设置失败，请重试", Toast.LENGTH_LONG).show();
				}
				
			}
		}

	};
	public class UpdateThread implements Runnable {

		@Override
		public void run() {

			String methodName="GetUpdateSmsPhonePass";
			String [] paramsName={"phone","passnew","pass"};
			
			
			// Sends the number from the intent extra, not from the label, and the trimmed new
			// password; validation above used the raw text.
			Object [] paramsValue={phoneString,passEditText.getText().toString().trim(),
					"YOUR_SERVICE_PASS"};
			
			String infoString=WebService.GetJsonInfoFromWeb(methodName, paramsName, paramsValue);
			
			// The default "0" stays if the reply cannot be parsed, which leads to the retry toast.
			String SmsUpdateState="0";
			
			try {
				JSONObject jsonObject =new JSONObject(infoString);
				SmsUpdateState=jsonObject.get("updatePassState").toString();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Message message=Message.obtain();
			message.what=1;
			message.obj=SmsUpdateState;
			
			// Returns the state to the UI thread, where handler dismisses the dialog.
			handler.sendMessage(message);
		}
		
	}
}
