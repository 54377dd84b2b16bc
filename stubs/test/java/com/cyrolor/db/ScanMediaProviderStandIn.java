package com.cyrolor.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stands in for the head unit's media scanner app, which serves the scanned media list at
 * content://com.xygala.scan/scanmedia: rows of name, path and type (audio, video, book,
 * picture, log, apk), kept here in an in-memory table. Register it under the authority
 * "com.xygala.scan" (Robolectric.setupContentProvider).
 */
public class ScanMediaProviderStandIn extends ContentProvider {
	private static final String TABLE = "scanmedia";
	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("create table " + TABLE + " (name text, path text, type text)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mDb.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return Uri.withAppendedPath(uri, String.valueOf(mDb.insert(TABLE, null, values)));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mDb.delete(TABLE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mDb.update(TABLE, values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
