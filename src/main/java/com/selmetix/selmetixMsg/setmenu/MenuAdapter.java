/*
 * Adapter that shows each MenuInfo's title in a one-line system row, using the position as its id.
 */
package com.selmetix.selmetixMsg.setmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One row per MenuInfo, showing its title, in the list's order.
 */
public class MenuAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<MenuInfo> list;

	public MenuAdapter(Context context, List<MenuInfo> list) {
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
		// The id is just the position, so it changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given and only resets its text.
		View view = convertView != null ? convertView : inflater.inflate(
				android.R.layout.simple_list_item_1, parent, false);
		((TextView) view.findViewById(android.R.id.text1)).setText(list.get(position).title);
		return view;
	}
}
