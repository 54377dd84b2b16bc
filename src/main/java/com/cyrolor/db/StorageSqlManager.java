/*
 * Lists stored file paths by media type from a content provider at URI_STRING, and adds entries to
 * it. The type constants are indexes into strMenuTypes, whose quoted names go straight into the
 * SQL selection and are inserted without quotes. When that provider cannot be reached, or its
 * query returns no cursor, query falls back to getPhoneMusicList. That fallback lists audio from
 * the system MediaStore and returns an empty list for every other type. queryDuration goes to
 * MediaStore directly.
 */
package com.cyrolor.db;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageSqlManager {
	private static final String TAG = "APP";
	// 获取数据库操作接口
	private static final String URI_STRING = "content://com.xygala.scan/scanmedia";
	public static final int AUDIO_TYPE = 0;
	public static final int VIDEO_TYPE = 1;
	public static final int BOOK_TYPE = 2;
	public static final int IMAGE_TYPE = 3;
	public static final int LOG_TYPE = 4;
	public static final int APK_TYPE = 5;

	/**
	 * Order must match the type constants, e.g. VIDEO_TYPE 1 selects "'video'".
	 */
	private static final String[] strMenuTypes = { "'audio'", "'video'",
			"'book'", "'picture'", "'log'", "'apk'" };

	private Context mContext = null;

	public StorageSqlManager(Context context) {
		mContext = context;
	}

	/**
	 * 检测ContentProvider是否有效
	 * 
	 * @param uri
	 * @return uri是否正确
	 */
	private boolean checkValidProvider(Uri uri) {
		// 取得ContentProvider
		ContentResolver cr = mContext.getContentResolver();
		// The client is only acquired to test that the provider exists and is released at once.
		ContentProviderClient client = cr.acquireContentProviderClient(uri);

		if (client != null) {
			client.release();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取音频文件
	 * 
	 * @return
	 */
	public List<String> queryAudioFile() {
		return query(AUDIO_TYPE);
	}

	/**
	 * 视频文件
	 * 
	 * @return
	 */
	public List<String> queryVideoFile() {
		return query(VIDEO_TYPE);
	}

	/**
	 * 获取书籍文件
	 * 
	 * @return
	 */
	public List<String> queryBookFile() {
		return query(BOOK_TYPE);
	}

	/**
	 * 获取日志文件
	 * 
	 * @return
	 */
	public List<String> queryLogFile() {
		return query(LOG_TYPE);
	}

	/**
	 * 获取apk文件
	 * 
	 * @return
	 */
	public List<String> queryApkFile() {
		return query(APK_TYPE);
	}

	/**
	 * 查询 本地 播放列表
	 * 
	 * @param nType
	 * @return
	 */
	public List<String> query(int nType) {
		List<String> slPathList = null;
		Uri uri = Uri.parse(URI_STRING);
		if (!checkValidProvider(uri)) {
			// The fallback runs before the range check, so an invalid type here yields an empty
			// list instead of null.
			slPathList = getPhoneMusicList(nType);
			return slPathList;
		}
		if (nType < 0 || nType >= strMenuTypes.length) {
			return null;
		}

		String[] slSearchType = new String[] { "path" };
		// Gives a selection such as type='audio'.
		String strSelection = "type=" + strMenuTypes[nType];
		ContentResolver scanmedia = mContext.getContentResolver();

		Cursor cursor = scanmedia.query(uri, slSearchType, strSelection,
				null, null);

		if (cursor != null) {
			int nColumnIndex = cursor.getColumnIndex(slSearchType[0]);
			// 获取所有数据
			slPathList = new ArrayList<String>();
			while (cursor.moveToNext()) {
				// The column index is found once before the loop and reused for every row.
				slPathList.add(cursor.getString(nColumnIndex));
			}
			cursor.close();
		} else {
			slPathList = getPhoneMusicList(nType);
		}
		return slPathList;
	}

	// query duration of video
	public int queryDuration() {
		// Null arguments ask for all columns and all rows, in the provider's default order.
		String[] projection = null;
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;
		Cursor cur = mContext.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
				selection, selectionArgs, sortOrder);
		// The cursor is never null-checked. It reads audio columns from video rows, and
		// the values read are discarded. This method always returns 0.
		if (cur.moveToFirst()) {
			while (!cur.isAfterLast()) {
				// 音频id
				int id = cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
				// 音频名
				String title = cur.getString(cur
						.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
				// 专辑
				String album = cur.getString(cur
						.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
				// 作者
				String artist = cur.getString(cur
						.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
				// 文件路径
				String url = cur.getString(cur
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				// 音频长度
				int duration = cur.getInt(cur
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
				// 文件大小
				Long size = Long.valueOf(cur.getLong(cur
						.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));
				cur.moveToNext();
			}
		}
		cur.close();
		return 0;
	}

	/**
	 * 插入一条新数据
	 * 
	 * @param strPath
	 * @param strName
	 * @param nType
	 */
	public void insertIntoMediaSql(String strPath, String strName, int nType) {
		Uri uri = Uri.parse(URI_STRING);
		if (!checkValidProvider(uri)) {
			return;
		}

		if (nType >= strMenuTypes.length || nType < 0) {
			return;
		}

		ContentValues cv = new ContentValues();
		cv.put("name", strName);
		cv.put("path", strPath);

		// Quotes are stripped so the stored value is audio, not 'audio', which the quoted
		// selection in query matches.
		cv.put("type", strMenuTypes[nType].replace("'", ""));
		// 插入一条新数据:
		ContentResolver contentResolver = mContext.getContentResolver();
		contentResolver.insert(uri, cv);
	}

	/**
	 * 查询本地歌曲列表
	 * 
	 * @param nType
	 * @return
	 */
	private List<String> getPhoneMusicList(int nType) {
		List<String> audioList = null;
		if (nType == AUDIO_TYPE) {
			// 这里的String[]是指我们要从游标中取出的列名字段
			String[] audioColumns = new String[] { MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.MIME_TYPE,
					MediaStore.Audio.Media.SIZE,
					MediaStore.Audio.Media.DURATION,
					MediaStore.Audio.Media.ALBUM };
			// 根据查询条件获取系统音乐库的游标
			Cursor cur = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					audioColumns, null, null, null);
			// 创建音频列表
			audioList = new ArrayList<String>();
			// 判断游标是否为空
			if (cur != null) {
				// 移动指针到某行
				if (cur.moveToFirst()) {
					// 遍历游标
					do {
						String strPath = cur.getString(cur
								.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
						// Skips files under 100 KiB (102400 bytes); a path with no file has length
						// 0 and is skipped too.
						if (new File(strPath).length() < 100 * 1024) {
							// In this do-while, continue jumps to the moveToNext condition, so the
							// loop still moves to the next row.
							continue;
						}
						audioList.add(strPath);
					} while (cur.moveToNext());
				}
				cur.close();
			}
			System.gc();
		} else {
			// Types other than audio have no fallback source.
			audioList = new ArrayList<String>();
		}

		return audioList;
	}

	private Cursor managedQuery(Uri uri, String[] audioColumns, String selection,
			String[] args, String sortOrder) {
		ContentResolver cr = mContext.getContentResolver();
		// Despite its name this is a plain ContentResolver query, and the caller closes the cursor.
		return cr.query(uri, audioColumns, selection, args, sortOrder);
	}
}
