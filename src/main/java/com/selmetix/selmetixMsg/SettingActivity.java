/*
 * Settings tab page inside the MainTabActivity host. onCreate sets the host's shared title,
 * registers with ExitApp, and wires five buttons: open the version, push or feedback screens, log
 * the user out through a confirm dialog, or start an update load. It reads the host's static
 * txtTitle and tabHost, so the host must have set both before this page is created. Back returns
 * to the host's first tab instead of finishing, and the menu hooks show the MenuPopWindows popup
 * instead of the system menu.
 */
package com.selmetix.selmetixMsg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.PopupWindow;

import com.selmetix.selmetixMsg.sdcardfile.MySharedPreference;
import com.selmetix.selmetixMsg.setmenu.MenuPopWindows;
import com.selmetix.selmetixMsg.updateVer.ExitApp;
import com.selmetix.selmetixMsg.updateVer.MyDialog;
import com.selmetix.selmetixMsg.updateVer.UpdateCallback;
import com.selmetix.selmetixMsg.updateVer.UpdateManager;

import java.util.Map;

public class SettingActivity extends Activity{
	private Activity currentActivity;
	private PopupWindow popup;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		ExitApp.getInstance().addActivity(this);
		currentActivity = this;
		MenuPopWindows mWindows=new MenuPopWindows(this,currentActivity);
		// Kept so onMenuOpened can show it; it is built once per onCreate.
		popup = mWindows.getPopup();
		
		//设置标题
		MainTabActivity.txtTitle.setText("设置");
		
		Button btnButton = (Button) findViewById(R.id.btngybb);
		btnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,SettingUpdateActivity.class);
				startActivity(intent);
			}
		});
		
		Button btnzxyh=(Button)findViewById(R.id.btnzxyh);
		btnzxyh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//退出登录
				final MyDialog myDialog = new MyDialog(SettingActivity.this, R.style.dialog,currentActivity);
				// Each of the two handlers dismisses the dialog itself before doing its own work.
				myDialog.Confirm("注销", "您确定要注销当前登录的用户吗", "确定", 
						new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						MySharedPreference mySharedPreference=new MySharedPreference(SettingActivity.this);
						Map<String, Object> map=mySharedPreference.getMessage();
						// The stored map must hold both user and pass, since toString is called on
						// each value. They are written back unchanged while the four other fields
						// are cleared to empty strings.
						String name=map.get("user").toString();
						String pass=map.get("pass").toString();
						mySharedPreference.SaveMessage(name, pass, "", "", "", "");
						Intent intent = new Intent(SettingActivity.this,MainActivity.class);
						intent.putExtra("isautoLogin", false);
						startActivity(intent);
					}
				}, "取消", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
					
				}
		});
		
		Button btntssz=(Button)findViewById(R.id.btntssz);
		btntssz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,SettingPushActivity.class);
				startActivity(intent);
			}
		});
		
		Button btnyhfk=(Button)findViewById(R.id.btnyhfk);
		btnyhfk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,SettingFadeActivity.class);
				startActivity(intent);
			}
		});
		
		Button btnsjzx=(Button)findViewById(R.id.btnsjzx);
		btnsjzx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Calls loadUpdate, while the version screen's update button calls checkUpdate
				// with the same kind of callback.
				new UpdateManager(SettingActivity.this, new UpdateCallback(SettingActivity.this, currentActivity,true)).loadUpdate();
			}
		});

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		// Returning true consumes the back key, so this page stays alive; every other key gets the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {//拦截返回键，回到首页标签
			MainTabActivity.tabHost.setCurrentTab(0);
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the options menu exist; its single item is added in
		// onPrepareOptionsMenu.
		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if(popup!=null){
			popup.showAtLocation((View) this.findViewById(R.id.relativeSet), Gravity.BOTTOM, 0, 0);// 需要指定Gravity,默认情况是center.
		}
		// Returning false keeps the system menu panel from opening, so only the popup anchored at
		// the bottom of relativeSet appears. Nothing shows when popup is null.
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.add("menu");// 必须创建一项 否则无法显示 这里随便创建一
		return super.onPrepareOptionsMenu(menu);
	}
	
	
}
