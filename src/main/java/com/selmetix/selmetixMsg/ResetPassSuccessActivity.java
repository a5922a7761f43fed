/*
 * Confirms a password reset by reusing the registration-success layout. It retitles the screen,
 * replaces the layout's success text with a log-in-again message, shows the phone from the "phone"
 * extra in red, and its button opens MainActivity carrying that number.
 */
package com.selmetix.selmetixMsg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selmetix.selmetixMsg.updateVer.ExitApp;

public class ResetPassSuccessActivity extends Activity {
	private TextView reguserTextView;
	private Button loginButton;
	
	
	private String reguser="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.regsucess);
		
		ExitApp.getInstance().addActivity(this);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		
		TextView txttopview=(TextView)findViewById(R.id.txttitle);
	     txttopview.setText("设置密码成功");
		
		reguserTextView=(TextView)findViewById(R.id.tvregsuccessuser);
		loginButton=(Button)findViewById(R.id.registersuccess_btn);
		// Only this screen overwrites tvRegSucess; RegisterSuccessActivity keeps the layout's own
		// text.
		TextView regsuccess=(TextView)findViewById(R.id.tvRegSucess);
		// The number comes from ResetPwdActivity's success handler, under the same "phone" key.
		reguser=this.getIntent().getStringExtra("phone");
		
		reguserTextView.setText(Html.fromHtml("用户<font color=\"red\">"+reguser+"</font>"));
		regsuccess.setText("恭喜您,密码设置成功,请重新登录!");
		
		loginButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Starts MainActivity without finishing this screen, passing the same phone number
				// on.
				Intent intent =new Intent(ResetPassSuccessActivity.this,MainActivity.class);
				intent.putExtra("phone", reguser);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
