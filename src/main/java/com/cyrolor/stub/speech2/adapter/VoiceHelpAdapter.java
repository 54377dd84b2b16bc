/*
 * Keeps one list that each addData call appends to, and that getCount, getItem and getView read by
 * index. getView fills one row at a time, reusing a recycled row view when the list passes one,
 * and gives the row a click listener for its own position.
 */
package com.cyrolor.stub.speech2.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrolor.stub.bean.VoiceHelpBean;
import com.cyrolor.stub.speech2.ACT_VoiceHelpItemInfo;
import com.cyrolor.stub.speech2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the help list: icon, title and content. A tap on a row opens its help detail, the
 * row's index given as extra "position".
 */
public class VoiceHelpAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<VoiceHelpBean> mData = new ArrayList<VoiceHelpBean>();

	public VoiceHelpAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Appends rather than replaces, so passing the same list twice shows each bean twice; rows
	 * already shown keep their indices.
	 */
	public void addData(List<VoiceHelpBean> data) {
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
	public VoiceHelpBean getItem(int position) {
		// Outside 0 to getCount() - 1 this throws IndexOutOfBoundsException from ArrayList.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_voice_help, parent, false);
		}
		VoiceHelpBean bean = mData.get(position);
		((ImageView) convertView.findViewById(R.id.item_voice_help_icon)).setImageDrawable(bean.getImageView());
		((TextView) convertView.findViewById(R.id.item_voice_help_title)).setText(bean.getAppTitle());
		((TextView) convertView.findViewById(R.id.item_voice_help_content)).setText(bean.getAppContent());
		// A new listener is set on every call because a recycled row view still carries the
		// listener, and so the position, of the row it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ACT_VoiceHelpItemInfo.class);
				intent.putExtra("position", position);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
