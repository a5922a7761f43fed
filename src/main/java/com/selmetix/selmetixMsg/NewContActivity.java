/*
 * Screen that shows the body and date of one SMS message, identified by the "id" extra. LoadInfo
 * checks the network, starts LoadThread and shows a blocking dialog; the thread fetches the
 * message over a SOAP call, parses its JSON and posts a String array to handler. handler, on the
 * main thread, dismisses the dialog and either fills the views or shows a failure toast. When the
 * "viewstate" extra is "false" the thread then reports the message as viewed using "msgstateid".
 * The reload button appears only when no network was found.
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
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selmetix.selmetixMsg.updateVer.ExitApp;
import com.selmetix.selmetixMsg.updateVer.NetHelper;
import com.selmetix.selmetixMsg.webservice.WebService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class NewContActivity extends Activity {
	private TextView txtCont;
	private TextView txtDate;
	private Button btnreload;
	private String IDtxt;
	private ProgressDialog dialog;
	/**
	 * Message code that tells handler to close the dialog.
	 */
	private final int isfinished = 1;
	/**
	 * Kept as a string and compared with "false", not parsed into a boolean.
	 */
	private String viewstate;
	private String msgStateID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.newcont);
		ExitApp.getInstance().addActivity(this);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		TextView txttitle = (TextView) findViewById(R.id.txttitle);
		ImageView imgtopView = (ImageView) findViewById(R.id.imgtitle);
		txttitle.setText("短信正文");
		imgtopView.setImageResource(R.drawable.arrleft);
		imgtopView.setPadding(0, 5, 0, 0);
		imgtopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewContActivity.this.finish();
			}
		});

		txtCont = (TextView) findViewById(R.id.newcont_txtcont);
		txtDate = (TextView) findViewById(R.id.newcont_date);

		btnreload = (Button) findViewById(R.id.btnreload);

		Intent intent = getIntent();
		IDtxt = intent.getStringExtra("id");
		viewstate = intent.getStringExtra("viewstate");
		msgStateID = intent.getStringExtra("msgstateid");

		dialog = new ProgressDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("正在加载，请稍候......");
		dialog.setCancelable(false);
		// Called after the dialog is built, since LoadInfo shows it.
		LoadInfo();

		btnreload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoadInfo();
			}
		});
	}

	public void LoadInfo() {
		if (NetHelper.checkNetWorkStatus(this)) {
			// 加载信息
			btnreload.setVisibility(View.GONE);
			// The dialog is shown after the thread starts, but handler runs on the main thread, so
			// the dismiss cannot be processed before show() returns.
			new Thread(new LoadThread()).start();
			dialog.show();
		} else {
			btnreload.setVisibility(View.VISIBLE);
			Toast.makeText(this, "网络不给力", Toast.LENGTH_SHORT).show();
		}
	}

	public class LoadThread implements Runnable {

		@Override
		public void run() {
			// The viewed report below runs after the fetch whether or not the fetch succeeded.
			getSmsInfo(IDtxt);

			if (viewstate.equals("false")) {
				String[] paramsName = { "ID", "pass" };
				Object[] paramsValue = { msgStateID, "YOUR_SERVICE_PASS" };
				WebService.GetJsonInfoFromWeb("GetSmsViewState",
						paramsName, paramsValue);
			}

		}
	}

	/**
	 * Sends ID and pass as a SOAP 1.0 request with dotNet set, then posts either a three-element
	 * array (id, info, date) or an empty array to handler; transport errors are only printed.
	 */
	public void getSmsInfo(String ID) {
		String nameSpace = "sms";// 命名空间
		String methodName = "GetSmsOnlyinfo";
		String endPoint = "http://sms-service.example/database/WebService_Sms.asmx";
		String soapAction = "sms/GetSmsOnlyinfo";
		SoapObject rpc = new SoapObject(nameSpace, methodName);
		rpc.addProperty("ID", ID);
		rpc.addProperty("pass", "YOUR_SERVICE_PASS");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);

		HttpTransportSE transport = new HttpTransportSE(endPoint);
		try {
			transport.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Covers a null body after a failed call or a non-SoapObject reply such as a fault; an
		// empty array makes handler report failure.
		if (!(envelope.bodyIn instanceof SoapObject)) {
			// no usable response: let the handler close the dialog and report the failure
			Message failMsg = Message.obtain();
			failMsg.what = isfinished;
			failMsg.obj = new String[0];
			handler.sendMessage(failMsg);
			return;
		}
		SoapObject object = (SoapObject) envelope.bodyIn;
		// The first property is expected to be a JSON string whose "smsinfo" array holds objects
		// with id, info and date.
		String strJson = object.getProperty(0).toString();
		// Starts empty, so if parsing fails getJSONObject(0) below throws and the result turns
		// into an empty array.
		JSONArray jarray = new JSONArray();
		try {
			JSONObject jsonobject = new JSONObject(strJson);
			jarray = jsonobject.getJSONArray("smsinfo");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String[] smsonlyinfo = { "", "", "" };
		try {
			smsonlyinfo[0] = jarray.getJSONObject(0).get("id").toString();
			// optJSONObject cannot return null here, because getJSONObject(0) on the line above
			// already proved element 0 exists.
			smsonlyinfo[1] = jarray.optJSONObject(0).get("info").toString();
			smsonlyinfo[2] = jarray.optJSONObject(0).get("date").toString();
		} catch (JSONException e) {
			e.printStackTrace();
			smsonlyinfo = new String[0];
		}
		Message msg = Message.obtain();
		msg.what = isfinished;
		msg.obj = smsonlyinfo;
		handler.sendMessage(msg);

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == isfinished) {
				dialog.dismiss();
			}
			String[] msginfo = (String[]) msg.obj;
			// Any array of three or more counts as success; element 0, the id, is not shown.
			if (msginfo.length >= 3) {
				// The message body is indented with two full-width spaces.
				txtCont.setText("　　" + msginfo[1]);
				txtDate.setText(msginfo[2]);
			} else {
				Toast.makeText(NewContActivity.this, "加载失败", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates no menu, so no items are added.
		return true;
	}

}
