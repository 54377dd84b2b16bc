/*
 * Builds the word lists that fill a speech grammar template: Bluetooth phonebook names, local
 * audio file titles and launcher app labels are cleaned, deduplicated and joined as "name\n|"
 * entries. importAssets then reads a template from the assets and splices the three strings in at
 * the #CONTACT#, #MUSIC# and #APPNAME# markers, so the three getters run first and their results
 * are passed in. getMusicTitles also hands every name-to-path pair to the LocalDataUtils
 * singleton, which later resolves a recognized title back to files.
 */
package com.telnedex.quavador.quavador.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.cyrolor.GalaApplication;
import com.cyrolor.db.StorageSqlManager;
import com.cyrolor.stub.speech2.R;
import com.cyrolor.utils.Logcat;
import com.autochips.bluetooth.PbSyncManager.PBRecord;
import com.autochips.bluetooth.util.BTDBAdapter;
import com.telnedex.quavador.quavador.util.LocalDataUtils.MusicDataClass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class GrammarHelper {
	private Context mContext;
	private BTDBAdapter bTDBAdapter;

	/**
	 * Matches one character outside the CJK range U+4E00 to U+9FA5 and the digits 0 to 9; with
	 * replaceAll it strips letters, punctuation and spaces from names.
	 */
	public static final String notCnOrNumPattern = "[^\u4E00-\u9FA50-9]";

	/**
	 * Parallel to CN_NUMBER: the Chinese numeral at each index maps to the digit at the same
	 * index, so both '一' and '幺' give 1 and '零' gives 0.
	 */
	public static final char[] NUMBER_CN = { '一', '二', '三', '四', '五', '六', '七', '八', '九', '零', '幺' };
	public static final int[] CN_NUMBER = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 1 };

	/**
	 * Separators are tried in this order, and only the first one found in a contact name is used
	 * to split it.
	 */
	private static final String[] partitions = { "-", "_", "—", ":", " ", "~", "|", "^", ">", "<" };

	public GrammarHelper(Context context) {
		mContext = context;
	}

	/**
	 * The empty-string check always passes, so the phonebook is read again through
	 * getBtContactList on every call.
	 */
	public String getConatcts() {
		String contacts = "";
		if (TextUtils.isEmpty(contacts)) {
			contacts = getBtContactList();
		}
		return contacts;
	}

	/**
	 * get phone contact list
	 */
	private String getBtContactList() {
		if (bTDBAdapter == null) {
			bTDBAdapter = BTDBAdapter.getInstance();
		}
		bTDBAdapter.setContext(mContext);
		bTDBAdapter.open();
		bTDBAdapter.loadPhonebookTable();
		List<PBRecord> records = new ArrayList<PBRecord>();
		bTDBAdapter.SearchPhonebookByString("", records);
		bTDBAdapter.close();
		String[] salutationList = mContext.getResources().getStringArray(R.array.salutation_list);
		// TreeSet drops duplicates and keeps names sorted, so a name produced by several records
		// or splits appears once.
		Set<String> names = new TreeSet<String>();
		Logcat.d("start search");
		for (int i = 0; i < records.size(); i++) {
			boolean isContains = false;
			// A name such as "张三-公司" is split on "-" into "张三" and "公司", each cleaned separately;
			// a name with no separator is cleaned whole below.
			for (int j = 0; j < partitions.length; j++) {
				if (records.get(i).getName().contains(partitions[j])) {
					String[] temp = records.get(i).getName().split(Pattern.quote(partitions[j]));
					for (int d = 0; d < temp.length; d++) {
						names.add(temp[d].replaceAll(notCnOrNumPattern, ""));
					}
					isContains = true;
					break;
				}
			}
			if (!isContains) {
				names.add(records.get(i).getName().replaceAll(notCnOrNumPattern, ""));
			}
			// Names of one to three characters also yield their first character joined with each
			// entry of R.array.salutation_list, giving surname-plus-title entries.
			if (records.get(i).getName().length() <= 3 && records.get(i).getName().length() > 0) {
				String surname = "" + records.get(i).getName().charAt(0);
				for (int j = 0; j < salutationList.length; j++) {
					names.add(surname + salutationList[j]);
				}
			}
		}
		Logcat.d("names length:" + names.size());
		// Each non-empty name becomes "name\n", followed by "|" while more names remain, so {"张三",
		// "李四"} gives "张三\n|李四\n"; names emptied by cleaning are skipped.
		String contact = "";
		Iterator<String> it = names.iterator();
		while (it.hasNext()) {
			String temp = it.next();
			if (!TextUtils.isEmpty(temp)) {
				contact += temp + "\n";
				if (it.hasNext()) {
					contact += "|";
				}
			}
		}
		return contact;
	}

	/**
	 * get song's name list
	 * 
	 * @return
	 */

	public String getMusicTitles() {
		StringBuilder musics = new StringBuilder();
		if (TextUtils.isEmpty(musics)) {
			StorageSqlManager sql = new StorageSqlManager(GalaApplication.getApplication());
			List<String> musicFiles = sql.queryAudioFile();
			Set<String> musicNames = new TreeSet<String>();
			List<MusicDataClass> musicDatas = new ArrayList<LocalDataUtils.MusicDataClass>();
			if (musicFiles != null) {
				for (String musicPath : musicFiles) {
					String[] paths = musicPath.split("/");
					if (paths == null || paths.length == 0) {
						continue;
					}
					String musicName = paths[paths.length - 1].replace(notCnOrNumPattern, "");
					// 如果文件名中包含"-"符号 则需要以多个形式导入
					if (musicName.contains(".")) {
						// Only the text before the first dot is kept, so "歌手-歌名.mp3" becomes
						// "歌手-歌名"; a name with no dot keeps its full text, hyphens and spaces
						// included.
						String[] names = musicName.split("\\.");
						if (names != null && names.length != 0) {
							musicName = names[0];
							// A hyphenated name adds each piece, "歌手" and "歌名", as its own title
							// with the same path; the whole name, with "-" replaced by R.string.de
							// and spaces removed, is added below.
							if (musicName.contains("-")) {
								names = musicName.split("-");
								if (names != null && names.length != 0) {
									for (int i = 0; i < names.length; i++) {
										musicNames.add(names[i]);
										MusicDataClass data = new LocalDataUtils.MusicDataClass();
										data.name = names[i];
										data.path = musicPath;
										musicDatas.add(data);
									}
								}
							}
							// 把"-"替换为R.string.de 把" "去掉
							musicName = musicName.replace("-", mContext.getString(R.string.de)).replace(" ", "");
						}
					}
					musicNames.add(musicName);
					MusicDataClass data = new LocalDataUtils.MusicDataClass();
					data.name = musicName;
					data.path = musicPath;
					musicDatas.add(data);
				}
			}
			// Replaces the shared list that LocalDataUtils.getPath searches, so recognized titles
			// resolve to files only after this method has run.
			LocalDataUtils.getInstance().setData(musicDatas);
			Iterator<String> it = musicNames.iterator();
			while (it.hasNext()) {
				String musicName = it.next();
				musicName = musicName.replace(notCnOrNumPattern, "").replace(";", "").replace("$", "").replace("%", "");
				if (!TextUtils.isEmpty(musicName)) {
					musics.append(musicName);
					musics.append("\n");
					musics.append("|");
				}
			}
		}
		// Every entry ends in "\n|", so dropping the last character leaves "a\n|b\n" for two
		// titles; an empty builder is returned as is.
		if (musics.length() > 1) {
			return musics.deleteCharAt(musics.length() - 1).toString();
		} else {
			return musics.toString();
		}
	}

	public String getApps() {
		StringBuilder apps = new StringBuilder();
		PackageManager mPackageManager = mContext.getPackageManager();
		// Each activity with MAIN plus LAUNCHER adds its app's label, so an app with several such
		// activities adds its label several times.
		Intent mIntent = new Intent(Intent.ACTION_MAIN);
		mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> mApps = mPackageManager.queryIntentActivities(mIntent, 0);
		for (int i = 0; i < mApps.size(); i++) {
			ResolveInfo tempInfo = mApps.get(i);
			String appLabel = mPackageManager.getApplicationLabel(tempInfo.activityInfo.applicationInfo).toString()
					.replaceAll(notCnOrNumPattern, "");
			if (appLabel == null || appLabel.trim().equals("")) {
				continue;
			} else {
				apps.append(appLabel);
				apps.append("\n");
				apps.append("|");
			}
		}
		String[] appNames = mContext.getResources().getStringArray(R.array.app_name_list);
		for (int i = 0; i < appNames.length; i++) {
			apps.append(appNames[i]);
			apps.append("\n");
			apps.append("|");
		}
		if (apps.length() > 1) {
			return apps.deleteCharAt(apps.length() - 1).toString();
		} else {
			return apps.toString();
		}
	}

	/**
	 * Markers are checked in the order contact, music, app name, and only the first one found on a
	 * line is replaced; for "$c = #CONTACT#;" spaces and "#CONTACT#;" are removed, leaving "$c=",
	 * then the list and ";\n" are appended.
	 */
	public String importAssets(String contacts, String musics, String appName, String filename) {
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		try {

			br = new BufferedReader(new InputStreamReader(mContext.getAssets().open(filename),
					Charset.forName("UTF-8")));
			String oneline;
			while ((oneline = br.readLine()) != null) {
				if (oneline.contains("#CONTACT#")) {
					oneline = oneline.replaceAll(" ", "").replaceAll("#CONTACT#;", "");
					sb.append(oneline).append(contacts).append(";\n");
				} else if (oneline.contains("#MUSIC#")) {
					oneline = oneline.replaceAll(" ", "").replaceAll("#MUSIC#;", "");
					sb.append(oneline).append(musics).append(";\n");
				} else if (oneline.contains("#APPNAME#")) {
					oneline = oneline.replaceAll(" ", "").replaceAll("#APPNAME#;", "");
					sb.append(oneline).append(appName).append(";\n");
				} else {
					sb.append(oneline).append("\n");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("error", "Template file " + filename + " not found, Pls fix this bug!");
			// A missing or unreadable template yields null, so callers must check the result.
			return null;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

}
