/*
 * Maps plain Java objects to SQLite tables by reflection: each class gets a table named "tbl_"
 * plus its simple class name, with one varchar column per field (inherited ones included) and a
 * trailing update_time column. Rows are written by insertObjectIntoTable, which builds an insert
 * statement, holds the list in mInsertData and calls insertIntoTable; the base class then calls
 * back into bindData inside a transaction to bind and run one insert per object.
 * getObjectFromTable reads rows back into new instances, converting each stored string to the
 * field's type. Every value is stored as text, and update_time holds the day the row was written.
 */
package com.cyrolor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cyrolor.utils.ListUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBBaseHelper<T> extends DBHelper {

	/**
	 * Prefix for every table name, so a class Book maps to table tbl_Book.
	 */
	private static final String TABLE_HEAD = "tbl_";
	private static final String UPDATE_TIME = "update_time";
	/**
	 * Holds the rows for the insert that is running; set under mLock just before insertIntoTable,
	 * which calls bindData.
	 */
	private List<T> mInsertData = null;

	public DBBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);

	}

	public DBBaseHelper(Context context, String name, String createTableSql) {
		super(context, name, createTableSql);
	}

	public DBBaseHelper(Context context, String name, String[] createTableSql) {
		super(context, name, createTableSql);
	}

	public DBBaseHelper(Context context, String name, Class<?>... clasz) {
		// Passes an empty create statement, which onCreate skips, so only the per-class statements
		// built below are run.
		this(context, name, "");
		if (clasz == null) {
			return;
		}
		String[] sqls = new String[clasz.length];
		for (int i=0; i<clasz.length; i++) {
			Field[] fields = getAllDeclaredFields(clasz[i]);
			// For a class com.a.Book with fields id and name this builds "create table tbl_Book
			// (id varchar,name varchar,update_time varchar);".
			String createTableSql = "create table " + TABLE_HEAD + getClassName(clasz[i]) + " (";
			for (int j=0; j<fields.length; j++) {
				createTableSql += getFieldName(fields[j].getName());
				createTableSql += " varchar,";
			}
			createTableSql += UPDATE_TIME +" varchar);";
			sqls[i] = createTableSql;
		}
		// Stored here and run later by onCreate, when the database is first opened and does not
		// exist yet.
		setCreateTableSqlS(sqls);
	}

	protected String getFieldName(String name) {
		// Only the name "order" is changed, to "_order", since ORDER is an SQL keyword and cannot
		// be a bare column name.
		return TextUtils.equals(name, "order") ? "_"+name : name;
	}
	
	@Override
	protected void bindData(SQLiteStatement stat) {
		if (ListUtils.isEmpty(mInsertData)) {
			return;
		}
		String systemTime = getSystemTime();
		// The field list comes from the first element's class, so every element is read with that
		// class's fields.
		Field[] fields = getAllDeclaredFields(mInsertData.get(0).getClass());
		for (int i=0; i<mInsertData.size(); i++) {
			for (int j=0; j<fields.length; j++) {
				String content = "";
				// Needed to read private fields.
				fields[j].setAccessible(true);
				try {
					if (fields[j].getType() == int.class) {
						content = "" + fields[j].getInt(mInsertData.get(i));
					} else if (fields[j].getType() == String.class) {
						content = (String)fields[j].get(mInsertData.get(i));
					} else if (fields[j].getType() == long.class) {
						content = "" + fields[j].getLong(mInsertData.get(i));
					} else if (fields[j].getType() == double.class) {
						content = "" + fields[j].getDouble(mInsertData.get(i));
					} else if (fields[j].getType() == float.class) {
						content = "" + fields[j].getFloat(mInsertData.get(i));
					} else if (fields[j].getType() == char.class) {
						content = "" + fields[j].getChar(mInsertData.get(i));
					} else if (fields[j].getType() == boolean.class) {
						content = "" + fields[j].getBoolean(mInsertData.get(i));
					} else {
						try {
							Object value = fields[j].get(mInsertData.get(i));
							// A boxed number or boolean is stored as its text too, e.g. Long 5 as "5".
							content = value instanceof Number || value instanceof Boolean ? "" + value : (String) value;
						} catch (Exception e) {
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				// Covers a null String field, a swallowed exception and an unknown type; the
				// column then holds "", which getObjectFromTable treats as unset.
				if (content == null) {
					content = "";
				} 
				// Parameters are 1-based and follow field order, the same order
				// insertObjectIntoTable used for its column list.
				stat.bindString(j+1, content);
			}
			// The last parameter is update_time, after all field columns.
			stat.bindString(fields.length+1, systemTime);
			stat.executeInsert();
		}
	}

	/**
	 * The list is held in a field and consumed later by bindData inside insertIntoTable, both under
	 * mLock. An empty or null list inserts nothing. Returns false when the insert failed.
	 */
	public boolean insertObjectIntoTable(List<T> data) {
		if (ListUtils.isEmpty(data)) {
			return true;
		}
		Class<?> clasz = data.get(0).getClass();
		Field[] fields = getAllDeclaredFields(clasz);
		// One extra slot for update_time; with two fields this gives "(a,b,update_time)" and
		// "?,?,?".
		String[] projections = new String[fields.length+1];
		String questions = "";
		for (int i=0; i<fields.length; i++) {
			projections[i] = getFieldName(fields[i].getName());
			questions += "?,";
		}
		projections[projections.length-1] = UPDATE_TIME;
		questions += "?";
		String sql = "insert into " + TABLE_HEAD + getClassName(clasz) 
				+ getInsertProjectionParam(projections) + " values(" + questions + ")";
		synchronized(mLock) {
			mInsertData = data;
			return insertIntoTable(sql);
		}
	}

	public List<T> getObjectFromTable(String selection, String[] selectionArgs, String sortOrder, String limit,
			Class<?> clasz, QuoteParam<Boolean> isRequestServer) {
		Field[] fields = getAllDeclaredFields(clasz);
		String[] projections = getProjections(clasz, fields);
		Cursor cursor = query(TABLE_HEAD + getClassName(clasz), projections, selection, selectionArgs, sortOrder, limit);
		String systemTime = getSystemTime();
		// Starts as true and turns false below when any row carries today's update_time, so it
		// stays true when the table is empty or every row is from an earlier day.
		if (isRequestServer != null) {
			isRequestServer.setData(true);
		}
		List<T> datas = new ArrayList<T>();
		if (cursor == null) {
			return datas;
		}
		while (cursor.moveToNext()) {
			try {
				@SuppressWarnings("unchecked")
				T d = (T) clasz.newInstance();
				for (Field field : fields) {
					field.setAccessible(true);
					String content =cursor.getString(cursor.getColumnIndex(getFieldName(field.getName())));
					if (TextUtils.isEmpty(content) && field.getType() != String.class) {
						// An empty value, stored for a null, leaves the field at its default.
						continue;
					}
					if (field.getType() == int.class) {
						field.setInt(d, Integer.valueOf(content));
					} else if (field.getType() == long.class) {
						field.setLong(d, Long.valueOf(content));
					} else if (field.getType() == double.class) {
						field.setDouble(d, Double.valueOf(content));
					} else if (field.getType() == float.class) {
						field.setFloat(d, Float.valueOf(content));
					} else if (field.getType() == boolean.class) {
						field.setBoolean(d, Boolean.valueOf(content));
					} else if (field.getType() == char.class) {
						field.setChar(d, content.charAt(0));
					} else {
						try {
							// A boxed number or boolean is read back by its valueOf, e.g. Long.valueOf("5").
							field.set(d, field.getType().isAssignableFrom(String.class) ? content
									: field.getType().getMethod("valueOf", String.class).invoke(null, content));
						} catch (Exception e) {
						}
					} 
				}
				// Compares the day strings, so a row written earlier the same day counts as
				// current.
				if (isRequestServer != null && isRequestServer.getData().booleanValue() 
						&& TextUtils.equals(systemTime, cursor.getString(cursor.getColumnIndex(UPDATE_TIME)))) {
					isRequestServer.setData(false);
				}
				datas.add(d);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return datas;
	}
	
	public void delete(Class<?> clasz, String whereClause, String[] whereArgs) {
		// The table name is built the same way as in the create statement, so passing the stored
		// class reaches its table.
		delete(TABLE_HEAD + getClassName(clasz), whereClause, whereArgs);
	}
	
	public void update(Class<?> clasz, ContentValues values, String WhereClause, String[] whereArgs) {
		update(TABLE_HEAD + getClassName(clasz), values, WhereClause, whereArgs);
	}

	private String[] getProjections(Class<?> c, Field[] fields) {
		String[] projections = new String[fields.length+1];
		for (int i=0; i<fields.length; i++) {
			projections[i] = getFieldName(fields[i].getName());
		}
		projections[projections.length-1] = UPDATE_TIME;
		return projections;
	}
	
	/**
	 * Returns this class's declared fields together with those of every superclass, joined through
	 * ListUtils.concat; the recursion ends at a class with no superclass.
	 */
	private static Field[] getAllDeclaredFields(Class<?> c) {
		Field[] fields = null;
		if (c == null) {
			return null;
		} else {
			fields = c.getDeclaredFields();
			if (c.getSuperclass()!=null) {
				Field[] superFileds = getAllDeclaredFields(c.getSuperclass());
				fields = ListUtils.concat(fields, superFileds);
			}
		}
		return fields;
	}
	
	private String getClassName(Class<?> c) {
		String className = "";
		if (c == null ) {
			return className;
		}
		// Keeps only the last dotted segment, e.g. "com.a.Book" becomes "Book"; a nested class
		// keeps its "$" form, such as "Outer$Inner".
		className = c.getName();
		if (className.contains(".")) {
			String[] names = className.split("\\.");
			if (!ListUtils.isEmpty(names)) {
				className = names[names.length - 1];
			}
		}
		return className;
	}
	
	/**
	 * 当前系统时间
	 * @return
	 */
	private String getSystemTime() {
		// Day only, with no time of day, so update_time tells which day a row was written.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	    return df.format(new Date());
	}
}
