/*
 * Process-wide holder of the latest GPS position, altitude and speed. init registers an anonymous
 * callback with the GpsInfo singleton; location updates are parsed and stored under a lock, then
 * forwarded to an optional callback set with setGpsInfoCallback, as satellite and count updates
 * are. Call getInstance first, then setGpsInfoCallback if needed, then init. removeInstance stops
 * GpsInfo and drops this singleton, so the next getInstance builds a new one.
 */
package com.cyrolor.gps;

import android.content.Context;

public class GpsDataUtils {

	private static GpsDataUtils pThis =  null;
	private GpsDataUtils(Context context)
	{
		mContext = context;
		// The object itself serves as the lock for the getters and for the location update.
		mLock = this;
		
	}
	private Context mContext = null;
	private static double DEFAULT_LATITUDE = 22.551381;
	private static double DEFAULT_LONGITUDE = 113.920768;
	/**
	 * Starts at the fixed default coordinates until the first location update arrives.
	 */
	private double mLatitude = DEFAULT_LATITUDE;
	private double mLongitude = DEFAULT_LONGITUDE;
	private double mAltitude = 0.0;
	private float mSpeed = 0.0f;
	private Object mLock = null;
	
	private GpsInfo.GpsInfoCallback mGpsInfoCallback = null;
	
	/**
	 * 判断GPS是否已定位（位置不再是默认值）
	 * @return 
	 */
	public boolean isInPosition()
	{
		// Example: before any update both fields equal their defaults, so this returns false; an
		// update that changes either coordinate makes it true. The fields are read here without
		// the lock.
		return DEFAULT_LATITUDE != mLatitude || DEFAULT_LONGITUDE != mLongitude;
	}
	
	/**
	 * 描述：GPS 当前位置的经度
	 */
	public double getLongitude()
	{
		double d = 0.d;
		synchronized (mLock) {
			d = mLongitude;
		}
		return d;
	}
	
	/**
	 * 描述：GPS 当前位置的维度
	 */
	public  double getLatitude()
	{
		double d = 0.d;
		synchronized (mLock) {
			d = mLatitude;
		}
		return d;
	}
	
	/**
	 * 描述：GPS 当前的高度
	 */
	public  double getAltitude()
	{
		double d = 0.d;
		synchronized (mLock) {
			d = mAltitude;
		}
		return d;
	}
	
	/**
	 * 描述：GPS 当前的速度
	 */
	public  float getSpeed()
	{
		float d = 0.f;
		synchronized (mLock) {
			d = mSpeed;
		}
		return d;
	}
	
	/**
	 * 获取GpsDataUtils的单例
	 */
	public static GpsDataUtils getInstance(Context context)
	{
		if( pThis == null )
		{
			// The context from the first call is kept, and later calls ignore their argument.
			pThis = new GpsDataUtils(context);
		}
		return pThis;
	}
	public static void removeInstance()
	{
		if( pThis != null )
		{
			pThis.release();
			pThis = null;
		}
	}
	
	public void setGpsInfoCallback(GpsInfo.GpsInfoCallback mGpsInfoCallback) {
		// The callback can be swapped at any time, because each forwarded update reads the field
		// when it arrives.
		this.mGpsInfoCallback = mGpsInfoCallback;
	}
	
	public void release()
	{
		GpsInfo.onDestroy();
	}
	public void init()
	{
		GpsInfo.getGpsInfo().initGpsInfo(mContext, new GpsInfo.GpsInfoCallback(){

			@Override
			public void setGpsSatelliteInfo(String[] gpsArr) {
				if( mGpsInfoCallback != null )
				{
					mGpsInfoCallback.setGpsSatelliteInfo(gpsArr);
				}
			}

			@Override
			public void setGpsLocationInfo(String long_, String lati, float accu,
					double altitude, float fSpeed) {
				synchronized (mLock) {
					// The strings come from GpsInfo as plain decimal text, possibly shortened to
					// six decimals.
					mLatitude = Double.valueOf(lati);
					mLongitude = Double.valueOf(long_);
					mAltitude = altitude;
					mSpeed = fSpeed;
				}
				if( mGpsInfoCallback != null )
				{
					mGpsInfoCallback.setGpsLocationInfo(long_, lati, accu, altitude, fSpeed);
				}
			}

			@Override
			public void setGpsCount(int iGpsInView, int iGpsInUse,
					int iGlonassInView, int iGLonassInUse) {
				if( mGpsInfoCallback != null )
				{
					mGpsInfoCallback.setGpsCount(iGpsInView, iGpsInUse, iGlonassInView, iGLonassInUse);
				}
				
			}});
	}
	
	
}
