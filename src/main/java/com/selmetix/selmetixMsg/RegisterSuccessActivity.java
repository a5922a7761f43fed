/*
 * Confirms a finished registration. It shows the phone number received as the "phone" extra in
 * red, and its button opens MainActivity with that same number as a "phone" extra.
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

public class RegisterSuccessActivity extends Activity {
	private TextView reguserTextView;
	private Button loginButton;
	
	private String reguser="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.regsucess);
		// Registers with the ExitApp singleton, as every screen here does after setContentView.
		ExitApp.getInstance().addActivity(this);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		
		TextView txttopview=(TextView)findViewById(R.id.txttitle);
	     txttopview.setText("注册");
		
		reguserTextView=(TextView)findViewById(R.id.tvregsuccessuser);
		loginButton=(Button)findViewById(R.id.registersuccess_btn);
		
		// If the extra is missing this is null, and the string concatenation below then renders it
		// as the text null.
		reguser=this.getIntent().getStringExtra("phone");
		
		reguserTextView.setText(Html.fromHtml("用户 <font color=\"red\">"+reguser+"</font>"));
		
		loginButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Starts MainActivity without finishing this screen.
				Intent intent =new Intent(RegisterSuccessActivity.this,MainActivity.class);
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
