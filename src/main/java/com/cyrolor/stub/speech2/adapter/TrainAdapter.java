/*
 * Shows chat-reply list items in two text lines per row. The reply code given to setType decides
 * the row format: a recipe's name and info, or a numbered train with its departure time and
 * stations. setData replaces the items and triggers a redraw.
 */
package com.cyrolor.stub.speech2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrolor.stub.speech2.R;
import com.cyrolor.stub.speech2.network.bean.ResTulingListData;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a chat reply list: trains (reply code 305000) or recipes (308000).
 */
public class TrainAdapter extends BaseAdapter {
	private static final int MENU_CODE = 308000;
	private Context mContext = null;
	/**
	 * Stays 0 until setType is called; every code other than MENU_CODE, 0 included, is drawn as a
	 * train.
	 */
	private int mType = 0;
	private List<ResTulingListData> mData = new ArrayList<ResTulingListData>();

	public TrainAdapter(Context context) {
		mContext = context;
	}

	/**
	 * The reply code of the list.
	 */
	public void setType(int type) {
		mType = type;
	}

	public boolean isMenuType() {
		return mType == MENU_CODE;
	}

	public void setData(List<ResTulingListData> data) {
		// The items are copied into the adapter's own list, so later changes to the caller's list
		// are not seen; a null list empties the adapter.
		mData.clear();
		if (data != null) {
			mData.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	/**
	 * null for a position outside the list.
	 */
	@Override
	public ResTulingListData getItem(int position) {
		if (position < 0 || position >= mData.size()) {
			return null;
		}
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_train, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.item_train_title);
		TextView content = (TextView) convertView.findViewById(R.id.item_train_content);
		ResTulingListData data = mData.get(position);
		if (isMenuType()) {
			title.setText(data.getName());
			content.setText(data.getInfo());
		} else {
			// Example: position 0 with trainnum G1, starttime 08:00, start A and terminal B gives
			// "1. G1" and "08:00  A - B"; a null field prints as "null".
			title.setText((position + 1) + ". " + data.getTrainnum());
			content.setText(data.getStarttime() + "  " + data.getStart() + " - " + data.getTerminal());
		}
		return convertView;
	}
}
