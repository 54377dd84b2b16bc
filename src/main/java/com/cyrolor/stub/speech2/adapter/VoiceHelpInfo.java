/*
 * Lists VoiceHelpInfoBean items with one text line per row, taken from each bean's getInfo_title
 * and drawn in a recycled row view where one is passed.
 */
package com.cyrolor.stub.speech2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrolor.stub.bean.VoiceHelpInfoBean;
import com.cyrolor.stub.speech2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a help detail: one example command each.
 */
public class VoiceHelpInfo extends BaseAdapter {
	private Context mContext = null;
	private List<VoiceHelpInfoBean> mData = new ArrayList<VoiceHelpInfoBean>();

	public VoiceHelpInfo(Context context) {
		mContext = context;
	}

	/**
	 * Appends to the items already shown; a null list only triggers a redraw.
	 */
	public void addData(List<VoiceHelpInfoBean> data) {
		if (data != null) {
			mData.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public VoiceHelpInfoBean getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside the list, as ArrayList.get does.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView is inflated; a recycled row keeps its layout and only gets new
		// text.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_voice_help_info, parent, false);
		}
		((TextView) convertView.findViewById(R.id.item_voice_help_info_title)).setText(mData.get(position).getInfo_title());
		return convertView;
	}
}
