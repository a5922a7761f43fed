/*
 * Shows the SMS-package shopping cart for the stored SMS ID and lets the user select all rows,
 * delete selected rows or pass them to order submission. Both server calls run in AsyncTasks. The
 * background step fills its own row list, and onPostExecute swaps those rows into linkedList on
 * the UI thread. The adapter's checkedMap is keyed by row position and is read together with
 * linkedList by the delete and pay handlers, so the two must stay aligned index for index. Each
 * request is preceded by a network check, and when that check fails the reload text replaces the
 * list.
 */
package com.selmetix.selmetixMsg;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmetix.selmetixMsg.refreshListView.MyAdapterShopCart;
import com.selmetix.selmetixMsg.sdcardfile.MySharedPreference;
import com.selmetix.selmetixMsg.updateVer.ExitApp;
import com.selmetix.selmetixMsg.updateVer.MyDialog;
import com.selmetix.selmetixMsg.updateVer.NetHelper;
import com.selmetix.selmetixMsg.webservice.WebService;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsPackShopCartActivity extends Activity {
	private ListView mylistview;
	private RelativeLayout relativeLayout;
	private ImageView imgViewload;
	private CheckBox chkboxall;
	private TextView calcmoney;
	private Button buttondelete;
	private Button buttonpay;
	private MyAdapterShopCart adapter;
	/**
	 * Rows shown by the adapter. Only the onPostExecute callbacks change it, and each change is
	 * followed by notifyDataSetChanged.
	 */
	private LinkedList<Map<String, Object>> linkedList = new LinkedList<Map<String, Object>>();
	/**
	 * Sent as the smsid parameter with every request. It stays "0" when no ID is stored.
	 */
	private String smsid = "0";// 存放短信ID
	/**
	 * Limits the automatic select-all to the first successful load. Rows reloaded after a delete
	 * are not reselected here.
	 */
	private boolean isFirst = true;// 判断刚进入程序，为了全选商品所参考的布尔值
	private Activity currentActivity;
	private TextView reloadTextView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView, and setFeatureInt after it,
		// for the custom title to apply.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.smspackshopcartlist);
		ExitApp.getInstance().addActivity(this);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		TextView txtView = (TextView) findViewById(R.id.txttitle);
		txtView.setText("购物车");
		currentActivity = this;

		// 标题左边放一返回按钮--start
		ImageView imgtopView = (ImageView) findViewById(R.id.imgtitle);
		imgtopView.setImageResource(R.drawable.arrleft);
		imgtopView.setPadding(0, 5, 0, 0);
		imgtopView.setOnClickListener(new ImageView.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The back arrow and the back key both finish with RESULT_OK and an empty intent.
				setResult(RESULT_OK, intent);
				finish();
			}

		});
		// 标题左边放一返回按钮--end

		mylistview = (ListView) findViewById(R.id.listViewSmsPackShopCart);
		relativeLayout = (RelativeLayout) findViewById(R.id.relAllCheckLoad);
		imgViewload = (ImageView) findViewById(R.id.imageviewEmptyLoad);
		chkboxall = (CheckBox) findViewById(R.id.chkshopcartAll);
		calcmoney = (TextView) findViewById(R.id.txtallMoney);
		buttondelete = (Button) findViewById(R.id.btndelshopcart);
		buttonpay = (Button) findViewById(R.id.btnbuy);
		reloadTextView = (TextView) findViewById(R.id.tvreloadshopcart);
		reloadTextView.setOnClickListener(new TextView.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 网络连接失败后，点击重新加载购物车数据
				reloadTextView.setVisibility(View.GONE);
				relativeLayout.setVisibility(View.VISIBLE);
				mylistview.setVisibility(View.VISIBLE);
				imgViewload.setVisibility(View.GONE);
				// Views are restored before loading; if the device is still offline, loadinfo
				// hides them again and shows the reload text.
				loadinfo();
			}
		});

		mylistview.setVisibility(View.VISIBLE);
		relativeLayout.setVisibility(View.VISIBLE);
		imgViewload.setVisibility(View.GONE);

		calcmoney.setText(Html
				.fromHtml("总计:<font color=\"#ff0000\">￥0.0</font>"));

		// Each key in the string array fills the view with the matching ID, pairwise. The total
		// label and select-all box are also handed to the adapter.
		adapter = new MyAdapterShopCart(
				this,
				linkedList,
				R.layout.packshopcartitem,
				new String[] { "id", "typeid", "packname", "price", "isdyall" },
				new int[] { R.id.shopcartID, R.id.shopcartTypeid,
						R.id.shopCartName, R.id.shopcartPrice,
						R.id.shopcartIsDyAll }, calcmoney, chkboxall);
		mylistview.setAdapter(adapter);

		// 为ListView的项点击事件绑定监听器
		mylistview.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {

			}

		});

		// 全选按钮点击事件
		chkboxall.setOnClickListener(new CheckBox.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox chkv = (CheckBox) v;
				chksltShopCart(chkv.isChecked());
			}

		});

		// 删除按钮点击事件
		buttondelete.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = adapter.getCount();
				String delTypeList = "";
				for (int i = 0; i < index; i++) {
					// checkedMap is keyed by list position, so index i here refers to
					// linkedList.get(i).
					if (adapter.checkedMap.get(i)) {
						// Example: with rows of typeid 3 and 7 checked, this builds "3,7,", and
						// the trailing comma is stripped to "3,7" below.
						delTypeList += linkedList.get(i).get("typeid")
								.toString()
								+ ",";
					}
				}
				if (delTypeList.equals("")) {
					Toast.makeText(SmsPackShopCartActivity.this, "请选择要删除的短信套餐",
							Toast.LENGTH_SHORT).show();
				} else {
					final String deltype = delTypeList.substring(0, delTypeList
							.length() - 1);
					final MyDialog myDialog = new MyDialog(SmsPackShopCartActivity.this,R.style.dialog,currentActivity);
					myDialog.Confirm("","您确定要删除选中的商品吗?","确定",new Button.OnClickListener() {

						@Override
						public void onClick(View v) {
							myDialog.dismiss();
							// The network is checked again after confirmation, because the dialog
							// may stay open for some time.
							if (NetHelper.checkNetWorkStatus(SmsPackShopCartActivity.this)) {
								// All selected type IDs go to the server in one comma-separated
								// request.
								new TaskDeleteShopCart().execute(deltype);
							} else {
								Toast.makeText(SmsPackShopCartActivity.this,
										"网络未连接", Toast.LENGTH_SHORT).show();
								// 如果网络连接失败时，点击重新加载
								reloadTextView.setVisibility(View.VISIBLE);
								relativeLayout.setVisibility(View.GONE);
								mylistview.setVisibility(View.GONE);
								imgViewload.setVisibility(View.GONE);
							}
						}
					}, "取消", new Button.OnClickListener(){

						@Override
						public void onClick(View v) {
							myDialog.dismiss();
						}
						
					});
				}
			}

		});

		// 结算按钮点击事件
		buttonpay.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = adapter.getCount();
				String payTypeList = "";
				String payNameList = "";
				String payPriceList = "";
				for (int i = 0; i < index; i++) {
					if (adapter.checkedMap.get(i)) {
						// Three pipe-separated lists are built in the same row order, so item k of
						// each belongs to one package. Example: two rows give "3|7", "A|B" and
						// "10|20".
						payTypeList += linkedList.get(i).get("typeid")
								.toString()
								+ "|";
						payNameList += linkedList.get(i).get("packname")
								.toString()
								+ "|";
						payPriceList += linkedList.get(i).get("price")
								.toString()
								+ "|";
					}
				}
				if (payTypeList.equals("")) {
					Toast.makeText(SmsPackShopCartActivity.this, "请选择要结算的短信套餐",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(SmsPackShopCartActivity.this,
							SmsSubmitOrderActivity.class);
					intent.putExtra("packtypeid", payTypeList.substring(0,
							payTypeList.length() - 1));
					intent.putExtra("packname", payNameList.substring(0,
							payNameList.length() - 1));
					intent.putExtra("packprice", payPriceList.substring(0,
							payPriceList.length() - 1));
					SmsPackShopCartActivity.this.startActivity(intent);
				}
			}

		});

		// 获取已存储的短信ID
		MySharedPreference mySharedPreference = new MySharedPreference(this);
		Map<String, Object> map = mySharedPreference.getMessagePhone();
		// Without a stored ID, requests go out with the default "0".
		if (map.containsKey("id")) {
			smsid = map.get("id").toString();
		}

		// Loading starts only after the adapter and all listeners are set up.
		loadinfo();
	}
	
	private void loadinfo() {
		if (NetHelper.checkNetWorkStatus(this)) {
			new TaskLoadShopCart().execute();
		} else {
			Toast.makeText(SmsPackShopCartActivity.this,
					"网络未连接", Toast.LENGTH_SHORT).show();
			// 如果网络连接失败时，点击重新加载
			reloadTextView.setVisibility(View.VISIBLE);
			relativeLayout.setVisibility(View.GONE);
			mylistview.setVisibility(View.GONE);
			imgViewload.setVisibility(View.GONE);
		}
	}

	// 加载购物车中的数据
	private String LoadShopCart(LinkedList<Map<String, Object>> rows) {
		// Returns "1" whenever the reply holds at least one record, even if some records fail to
		// parse and are skipped.
		String result = "0";
		String[] paramsName = { "smsid", "pass" };
		Object[] paramsValue = { this.smsid, "YOUR_SERVICE_PASS" };
		String packlist = WebService.GetJsonInfoFromWeb("GetSmsBuyCarList",
				paramsName, paramsValue);
		if (!packlist.isEmpty()) {
			JSONArray jsonArray = new JSONArray();
			try {
				JSONObject jsonObject = new JSONObject(packlist);
				// If the reply is not valid JSON or lacks "packbuycar", jsonArray stays the empty
				// array created above.
				jsonArray = jsonObject.getJSONArray("packbuycar");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int jsoncount = jsonArray.length(); // 获得json数组的记录数
			// An empty or unparsable reply adds no rows and returns "0". That makes onPostExecute
			// leave the existing rows in place, hide the list and show the empty-cart image.
			if (jsoncount > 0) {
				for (int i = 0; i < jsoncount; i++) {
					try {
						Map<String, Object> cell = new HashMap<String, Object>();
						// id, typeid and price are stored as strings via toString, while isdyall
						// is stored as a Boolean.
						cell.put("id", jsonArray.optJSONObject(i).get("id")
								.toString());
						cell.put("typeid", jsonArray.optJSONObject(i).get(
								"typeid").toString());
						cell.put("packname", jsonArray.optJSONObject(i)
								.getString("packName"));
						cell.put("price", jsonArray.optJSONObject(i).get(
								"price").toString());
						cell.put("isdyall", jsonArray.optJSONObject(i)
								.getBoolean("isdyall"));
						// Rows go into the task's own list, not linkedList, because this runs off
						// the UI thread.
						rows.addLast(cell);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				result = "1";
			}
		}
		return result;
	}

	// 删除购物车中的短信套餐
	private String DeleteSmsShopCart(String typeid) {
		// Returns the server's smsDelState value as a string, or "0" when the reply is empty or
		// unparsable.
		String result = "0";
		String[] paramsName = { "smsid", "typeid", "pass" };
		Object[] paramsValue = { this.smsid, typeid,
				"YOUR_SERVICE_PASS" };
		String packlist = WebService.GetJsonInfoFromWeb("GetDeleteBuyCar",
				paramsName, paramsValue);
		if (!packlist.isEmpty()) {
			try {
				JSONObject jsonObject = new JSONObject(packlist);
				result = jsonObject.get("smsDelState").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	// 对购物车选择框进行全选或全不选,并计算所选商品的金额
	private void chksltShopCart(boolean ischecked) {
		int index = adapter.getCount();
		// Prices are summed as BigDecimal so that, for example, 0.1 + 0.2 gives exactly 0.3 before
		// Double.toString prints "0.3". When unchecking, the total stays zero and shows "0.0".
		BigDecimal totalPrice = BigDecimal.ZERO;
		for (int i = 0; i < index; i++) {
			// Every row's flag is overwritten, so select-all and clear-all both replace any
			// earlier per-row choices.
			adapter.checkedMap.put(i, ischecked);
			if (ischecked) {
				String priceString = linkedList.get(i).get("price")
						.toString();
				// Each price string must be a plain decimal number for the BigDecimal constructor
				// to accept it.
				totalPrice = totalPrice.add(new BigDecimal(priceString));
			}
		}
		adapter.notifyDataSetChanged();
		calcmoney.setText(Html.fromHtml("总计:<font color=\"#ff0000\">￥"
				+ Double.toString(totalPrice.doubleValue()) + "</font>"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		// The key event is still passed to the superclass after finishing.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no items added creates no visible options menu content.
		return true;
	}

	private class TaskLoadShopCart extends AsyncTask<Void, Void, String> {
		/**
		 * A fresh list belongs to each task instance, and the UI reads it only in onPostExecute
		 * after the background step has finished.
		 */
		private LinkedList<Map<String, Object>> rows = new LinkedList<Map<String, Object>>();

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Waits 200 ms before the request; an interruption is only logged, and the request
				// still runs.
				Thread.sleep(200);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return LoadShopCart(rows);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("1")) {
				// 清除掉原有的数据
				linkedList.clear();
				linkedList.addAll(rows);
				adapter.notifyDataSetChanged();
				mylistview.setVisibility(View.VISIBLE);
				relativeLayout.setVisibility(View.VISIBLE);
				imgViewload.setVisibility(View.GONE);
				// The checkbox is ticked as well as the rows, so the select-all box matches the
				// new selection.
				if (isFirst) {
					isFirst = false;
					chkboxall.setChecked(true);
					chksltShopCart(true);
				}
			} else {
				mylistview.setVisibility(View.GONE);
				relativeLayout.setVisibility(View.GONE);
				imgViewload.setVisibility(View.VISIBLE);
				// Tapping the empty-cart image does nothing.
				imgViewload.setOnClickListener(new ImageView.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
			}
		}

	}
	
	private class TaskDeleteShopCart extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				Thread.sleep(200);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// params[0] is the comma-joined type ID list built in the delete handler.
			return DeleteSmsShopCart(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Any other result leaves the rows, selection and total unchanged, with no message to
			// the user.
			if (result.equals("1")) {
				calcmoney
						.setText(Html
								.fromHtml("总计:<font color=\"#ff0000\">￥0.0</font>"));
				// Both the list and the selection map are cleared before reloading. TaskLoadShopCart
				// only replaces the list when the server returns at least one record, so a cart
				// emptied by this delete would otherwise keep its old rows.
				linkedList.clear();
				adapter.checkedMap.clear();
				adapter.notifyDataSetChanged();
				// 短信套餐删除成功后，动态刷新短信套餐信息
				new TaskLoadShopCart().execute();
			}
		}

	}

}
