package com.selmetix.selmetixMsg.webservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in on a background thread and hands the handler a Message with what 1 and obj
 * {phone, id, name, vipid}; the phone is "" when the login is refused or the call fails.
 */
public class LoginServer {
	private String phone;
	private String pass;
	private Handler handler;

	public LoginServer(Context context, Activity activity, String phone,
			String pass, Handler handler, int loginType, ProgressDialog dialog) {
		this.phone = phone;
		this.pass = pass;
		this.handler = handler;
	}

	public void loginUnifiedCall() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String[] paramsName = { "phone", "loginpass", "pass" };
				Object[] paramsValue = { phone, pass, "YOUR_SERVICE_PASS" };
				String infoString = WebService.GetJsonInfoFromWeb("GetSmsLogin",
						paramsName, paramsValue);
				String[] loginreturn = { "", "", "", "" };
				try {
					JSONArray jarray = new JSONObject(infoString).getJSONArray("smsLogin");
					if (jarray.length() > 0) {
						JSONObject user = jarray.getJSONObject(0);
						loginreturn[0] = user.get("phone").toString();
						loginreturn[1] = user.get("id").toString();
						loginreturn[2] = user.get("name").toString();
						loginreturn[3] = user.get("vipid").toString();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message message = Message.obtain();
				message.what = 1;
				message.obj = loginreturn;
				handler.sendMessage(message);
			}
		}).start();
	}
}
