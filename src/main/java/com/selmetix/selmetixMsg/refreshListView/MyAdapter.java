/*
 * Binds a list of maps to rows of the newitem layout, one row per map, reusing a recycled row view
 * when the list supplies one. Each row shows the map's "id", "info", "date", "isview" and
 * "msgStateID" values as text. The unread image is shown only when "isview" is false.
 */
package com.selmetix.selmetixMsg.refreshListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmetix.selmetixMsg.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Map<String, Object> mapitemMap;
	private Context context;
	private TextView newsID;
	private TextView newsTitle;
	private TextView newsDate;
	private TextView newsViewState;
	private TextView newsMsgStateID;
	private ImageView newsView;
	private List<Map<String, Object>> list;

	private int resource;
	private String[] from;
	private int[] to;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	public MyAdapter(Context context, List<Map<String, Object>> list,
			int resource, String[] from, int[] to) {
		this.list = list;
		this.context = context;
		this.resource = resource;
		this.from = from;
		this.to = to;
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
		// The current row's map is kept in a field shared by all calls, so it holds whichever row
		// was bound last.
		mapitemMap = list.get(position);

		View view;
		if (convertView != null) {
			view = convertView;
		} else {
			view = inflater.inflate(R.layout.newitem, parent, false);
		}

		// Views are looked up again on each call, since a recycled row carries no cached holder.
		newsView = (ImageView) view.findViewById(R.id.newitem_newimg);
		newsID = (TextView) view.findViewById(R.id.newitem_id);
		newsTitle = (TextView) view.findViewById(R.id.newitemtitle);
		newsDate = (TextView) view.findViewById(R.id.newitemdate);
		newsViewState = (TextView) view.findViewById(R.id.newitemViewState);
		newsMsgStateID = (TextView) view.findViewById(R.id.newitemMsgStateID);
		newsID.setText(mapitemMap.get("id").toString().trim());
		newsTitle.setText(mapitemMap.get("info").toString().trim());
		// The "date" value is read through its string form, parsed by the Date(String) constructor
		// and shown as yyyy-MM-dd, so the map must hold text that constructor accepts.
		newsDate.setText(sdf.format(new Date(mapitemMap.get("date").toString()
				.trim())));
		newsViewState.setText(mapitemMap.get("isview").toString().trim());
		newsMsgStateID.setText(mapitemMap.get("msgStateID").toString().trim());
		// "isview" must hold a Boolean because it is cast directly; true hides the image and false
		// shows it.
		if ((Boolean) mapitemMap.get("isview")) {
			newsView.setVisibility(View.GONE);
		} else {
			newsView.setVisibility(View.VISIBLE);
		}

		return view;
	}

}
