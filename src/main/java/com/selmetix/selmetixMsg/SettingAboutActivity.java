/*
 * Shows the static about screen from the setting_about layout under the shared custom title bar,
 * whose left-arrow image closes the activity.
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

public class SettingAboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView; setFeatureInt then applies the
		// title layout afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.setting_about);
		
		// Registers with the ExitApp singleton, as every other screen here does.
		ExitApp.getInstance().addActivity(this);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		
		
		
		TextView txttopview=(TextView)findViewById(R.id.txttitle);
        txttopview.setText("关于我们");
        
        
        ImageView imgtopView=(ImageView)findViewById(R.id.imgtitle);
        imgtopView.setImageResource(R.drawable.arrleft);
        imgtopView.setPadding(0, 5, 0, 0);
        imgtopView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing returns to whichever screen opened this one.
				SettingAboutActivity.this.finish();
			}
		});
       
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so no menu entries appear.
		return true;
	}

}
