/*
 * Turns an HTTP GET or POST into a filled bean: the caller's callback carries a pre-built body
 * object, HttpTask fetches the response text, and the text is parsed as JSON and copied by
 * reflection into that object's fields, including fields inherited from superclasses. Each static
 * request builds one instance whose HttpResultCallback sends a null response to onFailure with
 * code 0 and any other text to resolveResult. Parse failures map to codes 1 (JSON), 2
 * (instantiation) and 3 (missing method). A body whose only field is named null_key accepts a
 * top-level JSON array.
 */
package com.cyrolor.network.http;

import android.text.TextUtils;

import com.cyrolor.utils.Logcat;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {
	private static final String TAG = HttpRequest.class.getSimpleName();
	public static class HttpError {
		public HttpError(int code, String msg) {
			this.code = code;
			this.msg = msg;
		}
		public int getCode() { return code;}
		public String getMsg() { return msg;}
		private int code;
		private String msg;
	}
	/**
	 * The object given to the constructor is the same one resolveResult fills in place and passes
	 * to onSuccess.
	 */
	public abstract static class HttpRequestCallback<T> {
		public T body() { return mBody;}
		public HttpRequestCallback(T body) {
			mBody = body;
			mIsUpdate = true;
		}
		public void setIsUpdate(boolean isUpdate) {
			mIsUpdate = isUpdate;
		}
		public boolean isUpdate() {
			return mIsUpdate;
		}
		public abstract void onSuccess(T bean);
		public abstract void onFailure(HttpError error);
		private boolean mIsUpdate;
		private T mBody;
	}

	private HttpRequestCallback mHttpRequestCallback = null;
	private HttpTask.HttpResultCallback mHttpResultCallback = null;
	private <T> HttpRequest(HttpRequestCallback<T> callback) {
		mHttpRequestCallback = callback;
		mHttpResultCallback = new HttpTask.HttpResultCallback() {
			@Override
			public void sendHttpResult(String url, String result) {
				if (result == null){
					mHttpRequestCallback.onFailure(new HttpError(0, ""));
				}
				else {
					Logcat.d("url:" + url + " result:" + result);
					resolveResult(result);
				}
			}
		};
	}
	public static<T> void request(String url, HttpRequestCallback<T> callback)
	{
		HttpRequest http = new HttpRequest(callback);
		http.request(url);	
	}
	public static<T> void post(String url, HttpRequestCallback<T> callback, NameValuePair ...value)
	{
		HttpRequest http = new HttpRequest(callback);
		http.post(url, value);
	}
	
	public static<T> void post(String url, HttpRequestCallback<T> callback,Map<String,String> map)
	{
		// A null or empty map falls back to a POST with no pairs.
		if(map==null||map.size()==0)
		post(url,callback);
		else{
		// Pairs follow the map's key iteration order, with each value read back by its key.
		Object tempObject[]=map.keySet().toArray();
		NameValuePair nameValuePairs[]=new NameValuePair[tempObject.length];
		for(int i=0;i<nameValuePairs.length;i++)
			nameValuePairs[i] = new BasicNameValuePair((String)tempObject[i], map.get(tempObject[i]));	
		post(url,callback,nameValuePairs);
		}
	}
	
	public static void cancelAllTask()
	{
		HttpTask.cancelAll();	
	}
	public static void cancelTask(String url)
	{
		HttpTask.cancel(url);	
	}
	private <T> void post(String url, NameValuePair ...value) {
		HttpTask.post(url, value, mHttpResultCallback);
	}
	private <T> void request(String url) {
		HttpTask.request(url, mHttpResultCallback);
	} 
	private <T> void resolveResult(String result) {
		try {

			// Fields are gathered from the runtime class of the body, not from T.
			T p = (T) mHttpRequestCallback.body();
			Field[] fields = getAllDeclaredFields(p.getClass());
			// A lone null_key field means the response is a bare JSON array; it is wrapped so the
			// object path can fill it, e.g. [1,2] becomes {"null_key":[1,2]}.
			if (fields.length == 1 && TextUtils.equals(NULL_KEY, fields[0].getName())) {
				JSONObject object = new JSONObject();
				JSONArray array = new JSONArray(result);
				object.put(NULL_KEY, array);
				result = object.toString();
			}
			JSONObject object = new JSONObject(result);
			setFieldData(fields, p, object);
			mHttpRequestCallback.onSuccess(p);
		} catch (JSONException e) {
			e.printStackTrace();
			mHttpRequestCallback.onFailure(new HttpError(1, e.getMessage()));
		}
		catch(InstantiationException e){
			e.printStackTrace();
			mHttpRequestCallback.onFailure(new HttpError(2, e.getMessage()));
		}
		catch(NoSuchMethodException e) {
			e.printStackTrace();
			mHttpRequestCallback.onFailure(new HttpError(3, e.getMessage()));
		}
	}
	
	/**
	 * Returns the class's own fields first, then each ancestor's in turn, recursing until
	 * getSuperclass gives null.
	 */
	private static Field[] getAllDeclaredFields(Class<?> c)
	{
		Field fields[] = null;
		if(c==null){
			return null;
		}
		else{
			fields=c.getDeclaredFields();
			if(c.getSuperclass()!=null){
				Field tempFields[]=getAllDeclaredFields(c.getSuperclass());
				fields=concat(fields,tempFields);	
			}
		}
		return fields;
	}
	
	/**
	 * If either array is null the other is returned unchanged; otherwise a new array holds a then
	 * b, e.g. lengths 2 and 3 give length 5.
	 */
	private static <T> T[] concat(T[] a,T[] b){
		if (a == null)
			return b;
		else if (b == null)
			return a;
		 int aLen = a.length;
		 int bLen = b.length;
		 @SuppressWarnings("unchecked")
		 T[] c = (T[]) Arrays.copyOf(a, aLen+bLen);
		 System.arraycopy(b, 0, c, aLen, bLen);
		 return c;
		
	}

	private static final String NULL_KEY = "null_key";
	private static<T> void setFieldData(Field[] fields,T p,JSONObject object) throws JSONException,InstantiationException, NoSuchMethodException{
		// A one-field null_key type given a plain object wraps it, so that object itself becomes
		// the field's value; this also covers nested beans reached by recursion.
		if (fields.length == 1 && TextUtils.equals(NULL_KEY, fields[0].getName())) {
			if (!object.has(NULL_KEY)) {
				JSONObject result = new JSONObject();
				result.put(NULL_KEY,object);
				object = result;
			}
		}
		for(int i=0;i<fields.length;i++){
			// Only keys present in the JSON are set; absent ones keep the body's existing values.
			if(object.has(fields[i].getName())){
				fields[i].setAccessible(true);
				try {
					if (fields[i].getType() == long.class)
					{	
						fields[i].setLong(p, object.getLong(fields[i].getName()));
					}
					else if (fields[i].getType() == int.class)
					{	
						// Int fields try a string parse first, then getInt, then -1: "42" and 42
						// give 42, 4.5 fails the parse and getInt gives 4, and "abc" gives -1.
						fields[i].setInt(p, 0);
						try
						{
							fields[i].setInt(p, Integer.valueOf(object.getString(fields[i].getName())));
						}
						catch (Exception e)
						{
							try
							{
								fields[i].setInt(p, object.getInt(fields[i].getName()));
							}
							catch (Exception e1)
							{
								fields[i].setInt(p, -1);
							}
						}
					} 
					else if (fields[i].getType() == double.class)
					{
						fields[i].setDouble(p, object.getDouble(fields[i].getName()));
					} 
					else {
						// List fields need a parameterized declaration such as List<Item>: each
						// array element becomes a new Item filled recursively. The element class
						// must have a no-argument constructor, even String, whose empty instance
						// is then replaced by the raw element.
						if(List.class.isAssignableFrom(fields[i].getType())){
							JSONArray array = object.getJSONArray(fields[i].getName());
							Class clz = getGenericType(fields[i].getGenericType());
							List<Object > list =new ArrayList<Object>();
							for(int j=0;j<array.length();j++){
								Object array_child = clz.newInstance();
								if (clz == String.class)
									array_child = array.get(j);
								else
								try {
										setFieldData(getAllDeclaredFields(clz),array_child,(JSONObject)array.get(j));
									}
									catch(ClassCastException e){
										e.printStackTrace();
										// A non-object element in a list of beans is reported as a
										// JSONException, so the caller sees error code 1.
										throw new JSONException("list element is not an object: " + array.get(j));
									}
								list.add(array_child);
							}
							fields[i].set(p, list);
						} else {
								try {
									// Direct assignment comes first; when the JSON value does not
									// fit the field, such as a JSONObject for a bean field, the
									// field's class is instantiated and filled from that object.
									// Any failure there leaves the field unchanged.
									fields[i].set(p, object.get(fields[i].getName()));
								} catch (Exception e) {
									try {
										Class clz =(Class) fields[i].getGenericType();
										Object child = clz.newInstance();  
										setFieldData(getAllDeclaredFields(clz),child,(JSONObject)object.get(fields[i].getName()));
										fields[i].set(p, child);
									} catch (Exception e1) { 
									}
								}
						}

					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				
			}
		}
		
	}
	
	/**
	 * Returns the first type argument, e.g. Item for List<Item>.
	 */
	public static Class<? extends Object> getGenericType(Type type){
		Type [] types = ((ParameterizedType)type).getActualTypeArguments();
		return (Class<? extends Object>) types[0];
	}
}
