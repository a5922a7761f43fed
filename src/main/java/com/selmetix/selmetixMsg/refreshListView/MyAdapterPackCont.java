/*
 * Adapter for a pack content table whose first map holds the column headings. getView fills four
 * text fields per row from the map at that position and reuses recycled rows.
 */
package com.selmetix.selmetixMsg.refreshListView;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmetix.selmetixMsg.R;

import java.util.List;
import java.util.Map;

/**
 * Binds maps keyed id, packcontArea, packTime and packFrequency to the packcontitem layout. Row 0
 * is the header row, shown on a grey background and not clickable.
 */
public class MyAdapterPackCont extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<Map<String, Object>> list;

	public MyAdapterPackCont(Context context, List<Map<String, Object>> list,
			int resource, String[] from, int[] to) {
		this.list = list;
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
	public boolean isEnabled(int position) {
		// Row 0 cannot be clicked or selected; every later row can.
		return position > 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every map needs non-null id, packcontArea, packTime and packFrequency values, since each
		// is turned into text and trimmed.
		Map<String, Object> mapitemMap = list.get(position);
		View view;
		// A recycled row keeps its old texts and colour until they are overwritten below.
		if (convertView != null) {
			view = convertView;
		} else {
			view = inflater.inflate(R.layout.packcontitem, parent, false);
		}
		((TextView) view.findViewById(R.id.packareaid)).setText(mapitemMap.get("id").toString().trim());
		((TextView) view.findViewById(R.id.packAreaName)).setText(mapitemMap.get("packcontArea").toString().trim());
		((TextView) view.findViewById(R.id.packcontTime)).setText(mapitemMap.get("packTime").toString().trim());
		((TextView) view.findViewById(R.id.packcontFrequency)).setText(mapitemMap.get("packFrequency").toString().trim());
		// Set for every row, not just row 0, because a recycled grey heading row could otherwise
		// reappear as a data row.
		view.setBackgroundColor(position == 0 ? Color.parseColor("#E0E0E0") : Color.WHITE);
		return view;
	}
}
