/*
 * Binds shopping-cart packages to rows of the packshopcartitem layout and keeps a running total
 * and a select-all checkbox in step with the row checkboxes. The caller passes in both the total
 * label and the select-all box. checkedMap records each row's checked state by index, so recycled
 * rows redraw correctly. Tapping a row checkbox adds its price to the total label's text or
 * subtracts it, then updates the select-all box; tapping a name opens the package details for
 * packages whose "isdyall" is "false".
 */
package com.selmetix.selmetixMsg.refreshListView;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selmetix.selmetixMsg.R;
import com.selmetix.selmetixMsg.SmsPackContActivity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAdapterShopCart extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Map<String, Object> mapitemMap;
	private TextView cartid;
	private TextView cartTypeid;
	private TextView cartName;
	private TextView cartPrice;
	private TextView cartisdyall;
	private CheckBox cartChk;
	private TextView tvshowPrice;
	private CheckBox chkAllBox;
	/**
	 * Keys are row indexes from 0 to list size minus one; getView fills missing keys with false
	 * and keeps existing values.
	 */
	public Map<Integer, Boolean> checkedMap;
	private List<Map<String, Object>> list;
	private Context context;

	public MyAdapterShopCart(Context context, List<Map<String, Object>> list,
			int resource, String[] from, int[] to, TextView tv, CheckBox chk) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.context = context;
		tvshowPrice = tv;
		chkAllBox = chk;
		checkedMap = new HashMap<Integer, Boolean>();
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
		mapitemMap = list.get(position);

		// Runs on every bind, so rows added to the list later also get an entry before the
		// select-all scan reads them.
		for (int i = 0; i < list.size(); i++) {
			if (!checkedMap.containsKey(i)) {
				checkedMap.put(i, false);
			}
		}

		View view;
		if (convertView != null) {
			view = convertView;
		} else {
			view = inflater.inflate(R.layout.packshopcartitem, parent, false);
		}

		cartid = (TextView) view.findViewById(R.id.shopcartID);
		cartTypeid = (TextView) view.findViewById(R.id.shopcartTypeid);
		cartName = (TextView) view.findViewById(R.id.shopCartName);
		cartPrice = (TextView) view.findViewById(R.id.shopcartPrice);
		cartChk = (CheckBox) view.findViewById(R.id.shopcartChk);
		cartisdyall = (TextView) view.findViewById(R.id.shopcartIsDyAll);

		cartid.setText(mapitemMap.get("id").toString().trim());
		cartTypeid.setText(mapitemMap.get("typeid").toString().trim());
		cartName.setText(mapitemMap.get("packname").toString().trim());
		// The tag holds "id|isdyall" and is split on "\\|" because split takes a regex.
		cartName.setTag(mapitemMap.get("id").toString().trim() + "|"
				+ mapitemMap.get("isdyall").toString().trim());
		cartName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] taglists = v.getTag().toString().split("\\|");
				// Only packages whose "isdyall" is "false" open SmsPackContActivity, with the id
				// passed as the "id" extra.
				if (taglists[1].equals("false")) {
					Intent intent2 = new Intent(context,
							SmsPackContActivity.class);
					intent2.putExtra("id", taglists[0]);
					context.startActivity(intent2);
				}
			}
		});
		cartPrice.setText("￥" + mapitemMap.get("price").toString().trim());
		cartisdyall.setText(mapitemMap.get("isdyall").toString().trim());
		// Restores the saved state, since a recycled checkbox still shows its previous row's
		// check.
		cartChk.setChecked(checkedMap.get(position));
		cartChk.setTag(mapitemMap.get("price").toString().trim() + "|"
				+ Integer.toString(position));
		cartChk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				double tvtotal;
				CheckBox chv = (CheckBox) v;
				String[] taglists = chv.getTag().toString().split("\\|");
				// The running total is parsed back from the label, whose text must be "总计:￥"
				// followed by a decimal number. BigDecimal keeps the sum exact: "总计:￥0.1" with a
				// checked price of 0.2 gives 0.3, where double addition would give
				// 0.30000000000000004.
				String tp = tvshowPrice.getText().toString()
						.replace("总计:￥", "");
				if (chv.isChecked()) {
					tvtotal = new BigDecimal(tp)
							.add(new BigDecimal(taglists[0])).doubleValue();
				} else {
					tvtotal = new BigDecimal(tp)
							.subtract(new BigDecimal(taglists[0])).doubleValue();
				}
				// The styled text reads back as plain "总计:￥" plus the number, which keeps the
				// parse above working on the next tap.
				tvshowPrice.setText(Html.fromHtml("总计:<font color=\"#ff0000\">￥"
						+ Double.toString(tvtotal) + "</font>"));
				int positions = Integer.parseInt(taglists[1]);
				checkedMap.put(positions, chv.isChecked());
				boolean allchkbox = true;
				// Select-all is checked only if every index from 0 to size minus one is true; the
				// keys are contiguous because getView fills them.
				for (int i = 0; i < checkedMap.size(); i++) {
					if (checkedMap.get(i) == false) {
						allchkbox = false;
						break;
					}
				}
				chkAllBox.setChecked(allchkbox);
			}
		});
		return view;
	}

}
