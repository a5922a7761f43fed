/*
 * Shows the home tab inside MainTabActivity. It greets the stored user and binds each icon and its
 * label to one shared listener. On creation it starts a background request for the new-message
 * count and an update check. Icons switch MainTabActivity.tabHost to tabs 1 to 3, open
 * SmsPackShopCartActivity, or open the dialer; logout rewrites the saved preferences and returns
 * to MainActivity with auto-login off. NewSmsCountThread posts the server's count string to
 * handler, which hides the badge when it is "0". Back needs two presses within two seconds to exit
 * through ExitApp, and the menu key shows a popup instead of the options menu.
 */
package com.selmetix.selmetixMsg;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selmetix.selmetixMsg.sdcardfile.MySharedPreference;
import com.selmetix.selmetixMsg.setmenu.MenuPopWindows;
import com.selmetix.selmetixMsg.updateVer.ExitApp;
import com.selmetix.selmetixMsg.updateVer.MyDialog;
import com.selmetix.selmetixMsg.updateVer.UpdateCallback;
import com.selmetix.selmetixMsg.updateVer.UpdateManager;
import com.selmetix.selmetixMsg.webservice.WebService;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity {
	private TextView txtName, txtNewSmsCount,txtNewSms,txtNewzx,txtSet;
	private String phoneString;
	private ImageView imgloginout, imgNewSms, imgNewzx, imgSet,imgadd;
	private TextView txtloginout, txthelp, txtadd;
	private ImageView imghelp;
	/**
	 * Set by the first back press and cleared by the Timer thread two seconds later; while it is
	 * true, another back press exits.
	 */
	private boolean isExit = false;
	private Activity currentActivity;
	private PopupWindow popup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		ExitApp.getInstance().addActivity(this);
		currentActivity = this;
		getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, R.layout.title);
		// Writes to the static title view owned by MainTabActivity, so that activity must have set
		// txtTitle before this tab is created.
		MainTabActivity.txtTitle.setText("首页");
		// The popup is built once here and shown later from onMenuOpened.
		MenuPopWindows mWindows=new MenuPopWindows(this,currentActivity);
		popup=mWindows.getPopup();
		
		txtName = (TextView) findViewById(R.id.resetpwd_phone);
		imgloginout = (ImageView) findViewById(R.id.home_loginoutimage);
		txtloginout = (TextView) findViewById(R.id.home_loginouttxt);
		txtNewSms = (TextView) findViewById(R.id.home_zxdxtxt);
		imgNewSms = (ImageView) findViewById(R.id.home_zxdximage);
		txtNewSmsCount = (TextView) findViewById(R.id.home_zxdxcount);
		txtNewzx = (TextView) findViewById(R.id.home_lsdxtxt);
		imgNewzx = (ImageView) findViewById(R.id.home_lsdximage);
		txtSet = (TextView) findViewById(R.id.home_settingtxt);
		imgSet = (ImageView) findViewById(R.id.home_settingimage);
		imgadd = (ImageView) findViewById(R.id.home_addimage);
		txtadd = (TextView) findViewById(R.id.home_smsadd);
		imghelp = (ImageView) findViewById(R.id.home_helpimage);
		txthelp = (TextView) findViewById(R.id.home_helptxt);
		MySharedPreference mySharedPreference = new MySharedPreference(
				HomeActivity.this);
		// Both keys are optional. Without "phone", phoneString stays null and NewSmsCountThread
		// sends null.
		Map<String, Object> map = mySharedPreference.getMessagePhone();
		if (map.containsKey("name")) {
			txtName.setText(map.get("name").toString());
		}
		if (map.containsKey("phone")) {
			phoneString = map.get("phone").toString();
		}
		imgloginout.setOnClickListener(onClickListenerLoginOut);
		txtloginout.setOnClickListener(onClickListenerLoginOut);
		// The badge text is cleared and never set again here; afterwards only its visibility
		// follows the server result.
		txtNewSmsCount.setText("");
		imgNewSms.setOnClickListener(onListenerNewSms);
		txtNewSms.setOnClickListener(onListenerNewSms);
		imgNewzx.setOnClickListener(onListenerZXSms);
		txtNewzx.setOnClickListener(onListenerZXSms);
		imgSet.setOnClickListener(onListenerSet);
		txtSet.setOnClickListener(onListenerSet);
		imgadd.setOnClickListener(onListenerAdd);
		txtadd.setOnClickListener(onListenerAdd);
		imghelp.setOnClickListener(onListenerHelp);
		txthelp.setOnClickListener(onListenerHelp);
		// The count request and the update check start one after the other without waiting for
		// each other.
		new Thread(new NewSmsCountThread()).start();
		UpdateCallback updateCallback = new UpdateCallback(this,this);
		UpdateManager updateManager = new UpdateManager(this, updateCallback);
		updateManager.checkUpdate();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed; other keys return false so their default handling still
		// runs.
		boolean isEvent = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 拦截后退按钮
			if (!isExit) {
				isExit = true;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				// 两秒内再次按返回键才退出，超时后重置状态
				Timer tExit = new Timer();
				// For example, a press at 0 s sets the flag, a press at 1.5 s exits, and a press
				// at 2.5 s finds the flag reset and shows the toast again. The task cancels its
				// own Timer so the timer thread ends.
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false; // 将变量重新置为false，即取消退出
					tExit.cancel();

					}
				}, 2000);
			} else {
				ExitApp.getInstance().exit(this);// 否则退出
			}

			isEvent = true;
			break;
		}
		return isEvent;
	}

	private View.OnClickListener onClickListenerLoginOut = new View.OnClickListener() {
		public void onClick(View v) {
			final MyDialog myDialog = new MyDialog(HomeActivity.this,
					R.style.dialog,  currentActivity);
			myDialog.Confirm("注销",
					"您确定要注销当前登录的用户吗", "确定",
					new View.OnClickListener() {

						public void onClick(View v) {
							myDialog.dismiss();
							MySharedPreference mySharedPreference=new MySharedPreference(HomeActivity.this);
							Map<String, Object> map = mySharedPreference.getMessage();
					    	// Assumes the saved map has "user" and "pass". Only those two are
					    	// written back, with the other four fields blank, and
					    	// isautoLogin=false tells MainActivity not to log in on its own.
					    	String name=map.get("user").toString();
					    	String pass=map.get("pass").toString();
							mySharedPreference.SaveMessage(name, pass, "", "", "","");
							Intent intent = new Intent(HomeActivity.this,
									MainActivity.class);
							intent.putExtra("isautoLogin", false);
							startActivity(intent);
						}
					}, "取消",
					new View.OnClickListener() {

						public void onClick(View v) {
							myDialog.dismiss();
						}
					});
		}
	};
	

	private View.OnClickListener onListenerNewSms = new View.OnClickListener() {
		public void onClick(View v) {
			// Switches the enclosing tab host to index 1 instead of starting a new activity, like
			// the settings (3) and add (2) listeners.
			MainTabActivity.tabHost.setCurrentTab(1);
		}
	};
	private View.OnClickListener onListenerZXSms = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(HomeActivity.this, SmsPackShopCartActivity.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener onListenerSet = new View.OnClickListener() {
		public void onClick(View v) {
			MainTabActivity.tabHost.setCurrentTab(3);
		}
	};
	private View.OnClickListener onListenerAdd = new View.OnClickListener() {
		public void onClick(View v) {
			MainTabActivity.tabHost.setCurrentTab(2);
		}
	};
	private View.OnClickListener onListenerHelp = new View.OnClickListener() {
		public void onClick(View v) {
	    	Intent intent = new Intent(Intent.ACTION_DIAL, 
	    			Uri.parse("tel:" + "01000000000")); 
	    	// Opens the dialer with the number filled in but does not place the call; NEW_TASK
	    	// lets the dialer start as its own task.
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	HomeActivity.this.startActivity(intent); 
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Shows the custom popup at the bottom of the homemain view; returning false keeps the
		// system options menu from opening.
		if (popup != null) {
			popup.showAtLocation((View) findViewById(R.id.homemain), Gravity.BOTTOM, 0,
					0);
		}
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Gives the menu an item so the menu key opens it and onMenuOpened runs.
		menu.add("menu");
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * If no phone was stored, phoneString is null here; a failed or keyless reply leaves the count
	 * at "0", which hides the badge.
	 */
	public class NewSmsCountThread implements Runnable {
		@Override
		public void run() {
			String[] paramsName = { "phone","pass"};
			Object[] paramsValue = {phoneString,"YOUR_SERVICE_PASS"};
			String infoString = WebService.GetJsonInfoFromWeb(
					"GetCountsNewSms", paramsName,
					paramsValue);
			String SmsNewCount = "0";
			try {
				SmsNewCount = new JSONObject(infoString).get("smsNewCount").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Message message = Message.obtain();
			message.what = 1;
			message.obj = SmsNewCount;
			handler.sendMessage(message);
		}
	}

	/**
	 * Bound to the UI thread's looper when the activity is constructed. Any value other than "0",
	 * including non-numeric text, makes the badge visible.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String smsNewCount = (String) msg.obj;
			if (msg.what == 1) {
				if (smsNewCount.equals("0")) {
					txtNewSmsCount.setVisibility(View.GONE);
				} else {
					txtNewSmsCount.setVisibility(View.VISIBLE);
				}
			}
		}
	};

}
