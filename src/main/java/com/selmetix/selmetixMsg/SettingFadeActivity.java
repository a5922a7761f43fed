/*
 * Shows the user feedback screen with the shared custom title bar, whose left arrow closes the
 * activity with finish.
 */
package com.selmetix.selmetixMsg;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmetix.selmetixMsg.updateVer.ExitApp;

public class SettingFadeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, which would otherwise
		// throw. Its layout is then installed afterwards with setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.setting_fade);
		ExitApp.getInstance().addActivity(this);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		TextView txtTextView = (TextView) findViewById(R.id.txttitle);
		txtTextView.setText("用户反馈");

		ImageView imgtopView = (ImageView) findViewById(R.id.imgtitle);
		imgtopView.setImageResource(R.drawable.arrleft);
		imgtopView.setPadding(0, 5, 0, 0);
		imgtopView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
