/*
 * About-version screen with the shared custom title bar and three buttons. One runs an update
 * check through UpdateManager with an UpdateCallback, one shows the current version in a long
 * toast, and one opens SettingAboutActivity. The back arrow finishes the activity.
 */
package com.selmetix.selmetixMsg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selmetix.selmetixMsg.updateVer.ExitApp;
import com.selmetix.selmetixMsg.updateVer.UpdateCallback;
import com.selmetix.selmetixMsg.updateVer.UpdateManager;

public class SettingUpdateActivity extends Activity {
	public Dialog updateDialog;
	private Activity currentActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView and then set afterwards
        // with setFeatureInt.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.setting_update);
		ExitApp.getInstance().addActivity(this);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		TextView txtTextView = (TextView) findViewById(R.id.txttitle);
		txtTextView.setText("关于版本");

		ImageView imgtopView = (ImageView) findViewById(R.id.imgtitle);
		imgtopView.setImageResource(R.drawable.arrleft);
		imgtopView.setPadding(0, 5, 0, 0);
		imgtopView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Set before any click handler can run; the update callback receives it as its second
		// argument.
		currentActivity = this;

		Button btnupdate = (Button) findViewById(R.id.setting_update_btn1);
		btnupdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calls checkUpdate, whereas the settings tab's update button calls loadUpdate
				// with the same kind of callback.
				new UpdateManager(SettingUpdateActivity.this, new UpdateCallback(SettingUpdateActivity.this, currentActivity,true)).checkUpdate();
			}
		});

		Button btnCheckCode = (Button) findViewById(R.id.setting_update_btn2);
		btnCheckCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Built with a null callback, since it is used only to read getCurVersion for the
				// toast.
				UpdateManager updateManager = new UpdateManager(SettingUpdateActivity.this, null);
				Toast.makeText(SettingUpdateActivity.this, "当前版本号：" + updateManager.getCurVersion(), Toast.LENGTH_LONG).show();
			}
		});
		
		Button btnAbout = (Button) findViewById(R.id.setting_update_btn3);
		btnAbout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingUpdateActivity.this,SettingAboutActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	
	
	
}
