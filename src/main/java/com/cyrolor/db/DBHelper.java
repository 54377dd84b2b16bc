/*
 * Extends SQLiteOpenHelper to run stored create-table statements when the database is first
 * created, and wraps insert, delete, update and query in blocks locked on mLock, which is the
 * helper itself. The database is opened lazily into mDb by the first call that needs it.
 * insertIntoTable, delete and update close it when they finish, so the next call reopens it;
 * insert and query leave it open. insertIntoTable compiles a statement, opens a transaction and
 * lets the subclass's bindData bind and run the rows.
 */
package com.cyrolor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.cyrolor.utils.ListUtils;

public abstract class DBHelper extends SQLiteOpenHelper {

	/**
	 * Fixed version 1; onUpgrade does nothing, so tables keep the schema they were first created
	 * with.
	 */
	private static final int DB_VERSION = 1;
	private SQLiteDatabase mDb;
	protected Object mLock = null;
	private String mCreateTableSql = "";
	private String[] mCreateTableSqls = new String[]{};
	private Context mContext = null;

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		// The helper itself is the lock, so subclasses sharing mLock are serialized with these
		// methods.
		mLock = this;
		mContext = context;
	}

	public DBHelper(Context context, String name, String createTableSql) {
		this(context, name, null, DB_VERSION);
		mCreateTableSql = createTableSql;
	}

	public DBHelper(Context context, String name, String[] createTableSql) {
		this(context, name, null, DB_VERSION);
		mCreateTableSqls = createTableSql;
	}

	protected void setCreateTableSql(String sql) {
		mCreateTableSql = sql;
	}
	
	protected void setCreateTableSqlS(String[] sqls) {
		mCreateTableSqls = sqls;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		synchronized(mLock) {
			if (mCreateTableSql != null && mCreateTableSql.length() != 0) {
				// The single statement runs first, then the array; both may be set.
				db.execSQL(mCreateTableSql);
			}
			if (mCreateTableSqls == null || mCreateTableSqls.length == 0) {
				return;
			}
			for (String createTableSql : mCreateTableSqls) {
				db.execSQL(createTableSql);
			}
		}
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	public long insert(String Table_Name, ContentValues values) {
		synchronized(mLock) {
			if (mDb == null) {
				// Opened on first use and kept until a method that closes it runs.
				mDb = getWritableDatabase();
			}
			long ret = -1;
			try {
				// Returns the new row id, or -1 when the insert failed or threw.
				ret = mDb.insert(Table_Name, null, values);
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
			return ret;
		}
	}
	
	/**
	 * Returns true once every row that bindData inserted is committed. On an SQLiteException the
	 * transaction is rolled back and false is returned.
	 */
	public boolean insertIntoTable(String sql) {
		synchronized(mLock) {
			if (mDb == null) {
				mDb = getWritableDatabase();
			}
			// The statement is bound and executed by bindData while the transaction below is open,
			// so all rows commit together.
			SQLiteStatement stat = mDb.compileStatement(sql);
			boolean ok = false;
			try {
				mDb.beginTransaction();
				
				bindData(stat);
				
				mDb.setTransactionSuccessful();
				mDb.endTransaction();
				ok = true;
			} catch (SQLiteException e) {
				e.printStackTrace();
				// Ends the transaction that bindData left part way, which rolls it back.
				if (mDb.inTransaction()) {
					mDb.endTransaction();
				}
			}
			// Runs on success and on failure, so each call reopens the database.
			closeDbHelp();
			return ok;
		}
	}

	protected Context getContext() {
		return mContext;
	}
	
	protected abstract void bindData(SQLiteStatement stat);

	/**
	 * Returns the number of rows deleted, or -1 on an SQLiteException.
	 */
	public int delete(String Table_Name, String whereClause, String[] whereArgs) {
		synchronized(mLock) {
			if (mDb == null) {
				mDb = getWritableDatabase();
			}
			int ret = -1;
			try {
				ret = mDb.delete(Table_Name, whereClause, whereArgs);
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
			closeDbHelp();
			return ret;
		}
	}

	public int update(String Table_Name, ContentValues values, String WhereClause, String[] whereArgs) {
		synchronized(mLock) {
			if (mDb == null) {
				mDb = getWritableDatabase();
			}
			int ret = -1;
			try {
				ret = mDb.update(Table_Name, values, WhereClause, whereArgs);
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
			closeDbHelp();
			return ret;
		}
	}

	public Cursor query(String Table_Name, String[] projection, String selection,
			String[] selectionArgs, String sortOrder, String limit) {
		synchronized(mLock) {
			if (mDb == null) {
				// Stays open after returning, since the cursor reads from it; a later write or
				// closeDb closes it.
				mDb = getReadableDatabase();
			}
			Cursor cursor = null;
			try {
				// Returns null on an SQLiteException, and callers must check for that.
				cursor = mDb.query(Table_Name, projection, selection, selectionArgs, null, null, sortOrder, limit);
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
			return cursor;
		}
	}
	
	public void closeDb() {
		synchronized(mLock) {
			closeDbHelp();
		}
	}

	private void closeDbHelp() {
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
	}
	
	/**
	 * For {"a","b","update_time"} this returns "(a,b,update_time)"; for a null or empty array it
	 * returns null.
	 */
	protected String getInsertProjectionParam(String[] projections) {
		if (!ListUtils.isEmpty(projections)) {
			String strProjection= "(";
			for (int i=0;i<projections.length; i++) {
				strProjection += projections[i];
				if (i != projections.length-1) {
					strProjection += ",";
				}
			}
			strProjection +=")";
			return strProjection;
		} 
		return null;
	}
}
