/*
 * Binds subscription packages to rows of the packitem layout and lets the user subscribe to one by
 * tapping its status label. A tap on a label not yet showing "已订阅" starts TaskLoadDy, which calls
 * the GetInsertDYSms web method through LoadSmsPackState off the UI thread. On result "1" the task
 * marks that label subscribed and shows a toast. Rows read "id", "typeid", "packname", "price",
 * "dy" and "dyall" from each map.
 */
package com.selmetix.selmetixMsg.refreshListView;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selmetix.selmetixMsg.R;
import com.selmetix.selmetixMsg.sdcardfile.MySharedPreference;
import com.selmetix.selmetixMsg.webservice.WebService;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAdapterPack extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Map<String, Object> mapitemMap;
	private Context context;
	private TextView smspackID;
	private TextView smspacktypeid;
	private TextView smspackName;
	private TextView smspackPrice;
	private TextView smspackdy;
	private List<Map<String, Object>> list;
	/**
	 * Set when the first package has "dyall" "true" and "dy" "1", after which every row is drawn
	 * as subscribed; nothing in this class sets it back to false.
	 */
	public boolean isdyallType = false;

	public MyAdapterPack(Context context, List<Map<String, Object>> list,
			int resource, String[] from, int[] to) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (list.size() > 0) {
			Map<String, Object> firstMap = list.get(0);
			if (firstMap.get("dyall").toString().equals("true")
					&& firstMap.get("dy").toString().equals("1")) {
				isdyallType = true;
			}
		}

		mapitemMap = list.get(position);

		View view;
		if (convertView != null) {
			view = convertView;
		} else {
			view = inflater.inflate(R.layout.packitem, parent, false);
		}

		smspackID = (TextView) view.findViewById(R.id.packid);
		smspacktypeid = (TextView) view.findViewById(R.id.packtypeid);
		smspackName = (TextView) view.findViewById(R.id.packName);
		smspackPrice = (TextView) view.findViewById(R.id.packPrice);
		smspackdy = (TextView) view.findViewById(R.id.packIsDy);

		smspackID.setText(mapitemMap.get("id").toString().trim());
		smspacktypeid.setText(mapitemMap.get("typeid").toString().trim());
		smspackName.setText(mapitemMap.get("packname").toString().trim());
		smspackPrice.setText("￥" + mapitemMap.get("price").toString().trim());

		if (isdyallType) {
			smspackdy.setBackgroundColor(Color.WHITE);
			smspackdy.setText("已订阅");
		} else {
			// Per-row case: a "dy" of "0" shows the subscribe image with empty text, and any other
			// value shows "已订阅" on white.
			if (mapitemMap.get("dy").toString().equals("0")) {
				smspackdy.setBackgroundResource(R.drawable.dy);
				smspackdy.setText("");
			} else {
				smspackdy.setBackgroundColor(Color.WHITE);
				smspackdy.setText("已订阅");
			}
		}
		// The row index travels in the label's tag and is rewritten on each bind, so a recycled
		// label points at its current row when clicked.
		smspackdy.setTag(position);
		smspackdy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView tView = (TextView) v;
				// The label text serves as the subscribed marker; a label showing the subscribe
				// image has empty text and so passes this test.
				if (!tView.getText().equals("已订阅")) {
					String smsid = "0";
					MySharedPreference mySharedPreference = new MySharedPreference(
							context);
					Map<String, Object> map = mySharedPreference
							.getMessagePhone();
					// smsid stays "0" when the stored phone map has no "id".
					if (map.containsKey("id")) {
						smsid = map.get("id").toString();
					}
					int position = Integer.parseInt(v.getTag().toString());
					// The parameter order is fixed as smsid, typeid, dyall, then the tapped label,
					// and the task reads them back by index.
					Object[] params = { smsid,
							list.get(position).get("typeid").toString().trim(),
							list.get(position).get("dyall").toString().trim(),
							v };
					new TaskLoadDy().execute(params);
				}
			}
		});

		return view;
	}

	private class TaskLoadDy extends AsyncTask<Object, Void, String> {
		public View views;

		@Override
		protected String doInBackground(Object... params) {
			try {
				// Waits 200 ms before the request; an interrupt is only logged and the request
				// still goes out.
				Thread.sleep(200);
			} catch (Exception e) {
				e.printStackTrace();
			}
			views = (View) params[3];
			return LoadSmsPackState(params[0].toString(),
					params[1].toString(), params[2].toString());
		}

		@Override
		protected void onPostExecute(String result) {
			// Any result other than "1" leaves the label unchanged and shows no message.
			if (result.equals("1")) {
				Toast.makeText(context, "订阅成功，套餐已加入购物车", Toast.LENGTH_LONG)
						.show();
				TextView tView = (TextView) views;
				tView.setText("已订阅");
				tView.setBackgroundColor(Color.WHITE);
			}

		}
	}

	/**
	 * Sends smsid, typeid and isdyall to GetInsertDYSms, with isdyall mapped to "1" for "true" and
	 * "0" for anything else. Returns the response's "smsDYState" as text, or "0" when the response
	 * is not JSON or lacks that key.
	 */
	private String LoadSmsPackState(String smsid, String typeid, String isdyall) {
		String[] paramsName = { "smsid", "typeid", "isdyall", "pass" };
		Object[] paramsValue = { smsid, typeid,
				"true".equals(isdyall) ? "1" : "0", "YOUR_SERVICE_PASS" };
		String insertsmspackstate = WebService.GetJsonInfoFromWeb("GetInsertDYSms",
				paramsName, paramsValue);
		String addState = "0";
		try {
			addState = new JSONObject(insertsmspackstate).get("smsDYState")
					.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return addState;
	}
}
