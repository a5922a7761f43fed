/*
 * Push settings screen whose toggle starts from the stored push setting. Each user flip stops or
 * resumes JPush and saves the new state as true or false. The back arrow in the custom title bar
 * finishes the activity.
 */
package com.selmetix.selmetixMsg;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.selmetix.selmetixMsg.sdcardfile.MySharedPreference;
import com.selmetix.selmetixMsg.updateVer.ExitApp;

import java.util.Map;

public class SettingPushActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which would otherwise throw;
        // setFeatureInt then installs the shared title layout.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.setting_push);
		ExitApp.getInstance().addActivity(this);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        TextView txtTextView=(TextView)findViewById(R.id.txttitle);
        ToggleButton toggleButton=(ToggleButton)findViewById(R.id.toggleButton1);
        txtTextView.setText("推送设置");
        
    	ImageView imgtopView=(ImageView)findViewById(R.id.imgtitle);
    	imgtopView.setImageResource(R.drawable.arrleft);
        imgtopView.setPadding(0, 5, 0, 0);
        imgtopView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
    	MySharedPreference  mySharedPreference=new MySharedPreference(this);
    	Map<String, Object> map=mySharedPreference.getPushSet();
    	String setstate="";
    	if(map.containsKey("setstate")){
    		setstate=map.get("setstate").toString();
    	}
    	// Only the exact text false leaves the toggle off. A missing setstate key (setstate stays
    	// empty) or any other value turns it on.
    	if(setstate.equals("false"))
    		toggleButton.setChecked(false);
    	else
    		toggleButton.setChecked(true);
    	// The listener is attached after the initial setChecked, so restoring the saved state does
    	// not call stopPush or resumePush or write the setting again.
    	toggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				MySharedPreference  myShP=new MySharedPreference(SettingPushActivity.this);
				if (isChecked){
					//启用推送服务
					JPushInterface.resumePush(getApplicationContext());
					myShP.SaveMessage("true");
				}
				else{
					//禁用推送服务
					JPushInterface.stopPush(getApplicationContext());
					myShP.SaveMessage("false");
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
