/*
 * Process-wide singleton holding the music name-to-path list that GrammarHelper.getMusicTitles
 * fills and getPath searches, plus a voice-start flag that is only stored and returned here.
 */
package com.telnedex.quavador.quavador.util;

import android.text.TextUtils;

import com.cyrolor.utils.Logcat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class LocalDataUtils {
	private List<MusicDataClass> mMusicDatas = new ArrayList<LocalDataUtils.MusicDataClass>();
	private static LocalDataUtils pThis = null;

	private boolean mIsVoiceStartState = false;

	public static LocalDataUtils getInstance() {
		if (pThis == null) {
			pThis = new LocalDataUtils();
		}

		return pThis;
	}

	public synchronized void setData(List<MusicDataClass> datas) {
		mMusicDatas = datas;
		Logcat.d("datas:" + datas.size());
	}

	public List<MusicDataClass> getData() {
		return mMusicDatas;
	}

	/**
	 * A title matches when it contains musicName, so "歌名" matches both "歌名" and "歌手的歌名"; only
	 * paths of existing files are kept, with "//" collapsed to "/", sorted and deduplicated, and
	 * no match gives an empty array.
	 */
	public synchronized String[] getPath(String musicName) {
		Set<String> paths = new TreeSet<String>();
		if (mMusicDatas != null) {
			for (MusicDataClass data : mMusicDatas) {
				if (!TextUtils.isEmpty(data.name) && data.name.contains(musicName)) {
					File file = new File(data.path);
					if (file.exists()) {
						paths.add(data.path.replace("//", "/"));
					}
				}
			}
			Logcat.d("mMusicDatas:" + mMusicDatas.size());
		}

		String[] results = new String[paths.size()];
		return paths.toArray(results);
	}

	public void setVoiceStartState(boolean isStart) {
		mIsVoiceStartState = isStart;
	}

	public boolean isVoiceStartState() {
		return mIsVoiceStartState;
	}

	public static class MusicDataClass {
		String name;
		String path;
	}

}
