/*
 * Lists the chosen packs from the launching intent with their summed total, and on submit sends
 * their type ids to the GetSubmitPayOrder service method on a worker thread. SubmitThread reads
 * the stored SMS id, calls the service and posts the reply's pay state as a Message. The handler
 * runs on the UI thread: it closes the progress dialog and toasts success, network failure or
 * refusal. The packtypeid field and the dialog are set in onCreate and later read by the thread
 * and the handler.
 */
package com.selmetix.selmetixMsg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selmetix.selmetixMsg.sdcardfile.MySharedPreference;
import com.selmetix.selmetixMsg.updateVer.ExitApp;
import com.selmetix.selmetixMsg.updateVer.NetHelper;
import com.selmetix.selmetixMsg.webservice.WebService;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the packs ticked in the cart (extras packtypeid, packname and packprice, each joined with
 * "|" in the same order) with their total, and submits them as an order.
 */
public class SmsSubmitOrderActivity extends Activity {
	/**
	 * Kept "|"-joined as it was passed in; SubmitThread turns it into a comma list.
	 */
	private String packtypeid;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, and the custom title layout can
		// only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.smssubmitorder);
		// Registered so that ExitApp.exit finishes this screen along with the rest.
		ExitApp.getInstance().addActivity(this);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		TextView txttitle = (TextView) findViewById(R.id.txttitle);
		txttitle.setText("提交订单");
		ImageView imgtopView = (ImageView) findViewById(R.id.imgtitle);
		imgtopView.setImageResource(R.drawable.arrleft);
		imgtopView.setPadding(0, 5, 0, 0);
		imgtopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		packtypeid = getIntent().getStringExtra("packtypeid");
		// The bar is escaped because split takes a regex, and a bare "|" would split between every
		// character.
		String[] packnames = getIntent().getStringExtra("packname").split("\\|");
		String[] packprices = getIntent().getStringExtra("packprice").split("\\|");
		LinkedList<Map<String, Object>> linkedList = new LinkedList<Map<String, Object>>();
		BigDecimal totalPrice = BigDecimal.ZERO;
		// Prices are read by the names' index, so packprice needs at least as many parts as
		// packname, each one a number BigDecimal can parse.
		for (int i = 0; i < packnames.length; i++) {
			Map<String, Object> cell = new HashMap<String, Object>();
			cell.put("packname", packnames[i]);
			cell.put("packprice", "￥" + packprices[i]);
			linkedList.addLast(cell);
			// BigDecimal keeps the sum exact: "0.1" plus "0.2" gives 0.3, not 0.30000000000000004.
			totalPrice = totalPrice.add(new BigDecimal(packprices[i]));
		}
		ListView mylistview = (ListView) findViewById(R.id.listViewSubmitOrder);
		mylistview.setAdapter(new SimpleAdapter(this, linkedList,
				android.R.layout.simple_list_item_2, new String[] { "packname", "packprice" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
		TextView txtOrderMoney = (TextView) findViewById(R.id.txtOrderMoney);
		// doubleValue followed by Double.toString always prints at least one decimal, so a total
		// of 30 shows as 30.0.
		txtOrderMoney.setText(Html.fromHtml("总计:<font color=\"#ff0000\">￥"
				+ Double.toString(totalPrice.doubleValue()) + "</font>"));

		dialog = new ProgressDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("正在提交订单，请稍候......");
		// Back cannot close it, so it stays up until the handler dismisses it.
		dialog.setCancelable(false);

		Button btnsubmit = (Button) findViewById(R.id.btnsubmitorder);
		btnsubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetHelper.checkNetWorkStatus(SmsSubmitOrderActivity.this)) {
					dialog.show();
					// The web call blocks, so it runs off the UI thread.
					new Thread(new SubmitThread()).start();
				} else {
					Toast.makeText(SmsSubmitOrderActivity.this, "网络未连接", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public class SubmitThread implements Runnable {
		@Override
		public void run() {
			// Sent as "0" when no SMS id is stored.
			String smsid = "0";
			Map<String, Object> map = new MySharedPreference(SmsSubmitOrderActivity.this).getMessagePhone();
			if (map.containsKey("id")) {
				smsid = map.get("id").toString();
			}
			String[] paramsName = { "smsid", "typeid", "pass" };
			// For example, "3|7" is sent as "3,7".
			Object[] paramsValue = { smsid, packtypeid.replace("|", ","), "YOUR_SERVICE_PASS" };
			String infoString = WebService.GetJsonInfoFromWeb("GetSubmitPayOrder",
					paramsName, paramsValue);
			// Stays "" when the call failed, and "0" when the reply does not parse.
			String payState = "";
			if (!infoString.isEmpty()) {
				payState = "0";
				try {
					payState = new JSONObject(infoString).get("smsPayState").toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Message message = Message.obtain();
			message.what = 1;
			message.obj = payState;
			// Posted rather than handled here, because the dialog and the toasts belong to the UI
			// thread.
			handler.sendMessage(message);
		}
	}

	/**
	 * Created on the UI thread along with the activity, so handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String payState = (String) msg.obj;
			dialog.dismiss();
			// "1" is the only success. "" means the call itself failed, and anything else, "0"
			// included, is a refusal or an unreadable reply.
			if (payState.equals("1")) {
				Toast.makeText(SmsSubmitOrderActivity.this, "订单提交成功", Toast.LENGTH_LONG).show();
				finish();
			} else if (payState.isEmpty()) {
				Toast.makeText(SmsSubmitOrderActivity.this, "订单提交失败，请检查网络", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(SmsSubmitOrderActivity.this, "订单提交失败", Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
