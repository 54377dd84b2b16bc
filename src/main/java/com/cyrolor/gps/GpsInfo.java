/*
 * Singleton that registers location and satellite listeners through LocationInfo and SatelliteInfo
 * and turns their updates into GpsInfoCallback calls. initGpsInfo stores the context and callback,
 * opens location settings when no provider is enabled, builds both listeners and registers them.
 * request and resetGps re-register the listeners, and the static onDestroy removes the updates and
 * drops the instance. Location updates become shortened coordinate strings, and satellite lists
 * become one string per satellite plus counts split by PRN.
 */
package com.cyrolor.gps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.math.BigDecimal;
import java.util.List;

public class GpsInfo {

	private static String TAG = "GpsInfo";

	/**
	 * While false, printMsg writes nothing.
	 */
	private static boolean LOG_PRINT_FLAG = false; // 打印LOG的标志位

	public static void printMsg(String msg) {
		if (LOG_PRINT_FLAG) {
			Log.d(TAG, msg);
		}
	}

	private static GpsInfo instanse;

	public static GpsInfo getGpsInfo() {
		if (instanse == null) {
			instanse = new GpsInfo();
		}
		return instanse;
	}

	public interface GpsInfoCallback {

		/**
		 * 当GPS信息获得是时做处理,需要在初始化的时候传递CallBack到GPSInfo中
		 */
		public void setGpsSatelliteInfo(String[] gpsArr);

		/**
		 * 当CGPS信息获得是时做处理,需要在初始化的时候传递CallBack到GPSInfo中
		 */
		public void setGpsLocationInfo(String long_, String lati, float accu,
		        double altitude, float fSpeed);

		/**
		 * 描述：收星个数
		 * 
		 * @param iGpsInView
		 */
		public void setGpsCount(int iGpsInView, int iGpsInUse,
		        int iGlonassInView, int iGLonassInUse);
	}

	private GpsInfoCallback mCallback;
	private Context mContext;
	private LocationManager mLocationManager;
	private LocationInfoListener mLocationInfoListener;
	private SatelliteInfoListener mSatelliteListener;
	private LocationInfo mLocationInfo = null;
	private SatelliteInfo mSatelliteInfo = null;
	private boolean isInited = false;

	/**
	 * 初始化GPS信息,并做监听
	 * 
	 * @param context
	 * @param callback
	 */
	public synchronized void initGpsInfo(Context context,
	        GpsInfoCallback callback) {
		printMsg("initGpsInfo");
		// 获取参数
		this.mContext = context;
		this.mCallback = callback;
		// 初始化定位管理器
		mLocationManager = (LocationManager) mContext
		        .getSystemService(Context.LOCATION_SERVICE);
		// 创建位置初始化
		if (isInited) {
			// On a repeated init, the previous registrations are removed before the replacements
			// are created, so only one pair of listeners stays registered.
			mLocationInfo.removeUpdates();
			mSatelliteInfo.removeUpdate();
		}
		mLocationInfo = new LocationInfo(mContext);
		mSatelliteInfo = new SatelliteInfo(mContext);

		// It only opens the settings screen and does not wait for the user before the listeners
		// are bound.
		openGpsSetting();// 打开GPS设置
		// Must run before the two set calls below, which pass in the listener fields it assigns.
		bindListener();
		// 配置位置监听
		mLocationInfo.setLocationListener(mLocationInfoListener, 1000, 10);
		// 配置卫星监听
		mSatelliteInfo.setSatelliteListener(mSatelliteListener);
		isInited = true;
	}

	public void request() {
		// Does nothing before initGpsInfo, or after onDestroy clears the flag.
		if (isInited && mCallback != null) {
			requestUpdate();
		}
	}

	private String mLati = null;
	private String mLong = null;
	private float mAccuracy = 0f;
	private double mAltitude = 0.0;

	/**
	 * 打开GPS设置
	 */
	private void openGpsSetting() {
		// Settings open only when both the GPS and the network provider are off. If no activity
		// handles the location-settings action, the general settings screen is tried, and a
		// failure there is ignored. FLAG_ACTIVITY_NEW_TASK is set because the stored context is
		// not necessarily an activity.
		if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
		        && !mLocationManager
		                .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			Intent intent = new Intent();
			intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				intent.setAction(android.provider.Settings.ACTION_SETTINGS);
				try {
					mContext.startActivity(intent);
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * 判断GPS信息是否已经初始化
	 * 
	 * @return true 已初始化 false 未初初始化
	 */
	public boolean isInitialized() {
		return isInited;
	}

	private void bindListener() {
		printMsg("***************bindListener***************");
		mLocationInfoListener = new LocationInfoListener() {

			@Override
			public void onLocationInfoChanged(Location mLocation) {
				// 当位置发声变化时
				if (mLocation != null) {
					// Example: latitude 22.55138123 gives "22.55138123", and subString cuts it to
					// six digits after the dot, "22.551381"; strings shorter than 7 characters
					// pass unchanged.
					String sLatitude = BigDecimal.valueOf(
					        mLocation.getLatitude()).toPlainString();
					if (sLatitude.length() < 7) {
						mLati = sLatitude;
					} else {
						mLati = subString(sLatitude, 7);
					}

					String sLongitude = BigDecimal.valueOf(
					        mLocation.getLongitude()).toPlainString();
					if (sLongitude.length() < 7) {
						mLong = sLongitude;
					} else {
						mLong = subString(sLongitude, 7);
					}
					mAccuracy = mLocation.getAccuracy();
					mAltitude = mLocation.getAltitude();
					float fSpeed = mLocation.getSpeed();
					if (mCallback != null) {
						mCallback.setGpsLocationInfo(mLong, mLati, mAccuracy,
						        mAltitude, fSpeed);
					}
				}
			}
		};

		mSatelliteListener = new SatelliteInfoListener() {

			@Override
			public void onSatalliteInfoChanged(List<GpsSatellite> gpsSatList) {

				// An empty list produces no callbacks at all.
				if (!gpsSatList.isEmpty()) {
					int iSize = gpsSatList.size();
					int iGpsCount = 0;
					int iGlonassCount = 0;
					int iGpsCountUsed = 0;
					int iGlonassCountUsed = 0;
					String[] satelliteInfo = new String[iSize];
					for (int i = 0; i < iSize; ++i) {
						GpsSatellite sat = gpsSatList.get(i);
						int iPrn = sat.getPrn();
						// A PRN below 65 counts toward the first pair of counts, and any other PRN
						// counts toward the Glonass pair.
						if (iPrn < 65) {
							iGpsCount++;
							if (sat.usedInFix()) {
								iGpsCountUsed++;
							}
						} else {
							iGlonassCount++;
							if (sat.usedInFix()) {
								iGlonassCountUsed++;
							}
						}
						int iSnr = (int) sat.getSnr();
						// Each entry has the form "snr,flag,label": the SNR is truncated to an
						// int, and the flag is 0 when the satellite is used in the fix and 1
						// otherwise.
						StringBuilder buff = new StringBuilder();
						buff.append(iSnr).append(",");
						if (sat.usedInFix())
							buff.append("0,");
						else {
							buff.append("1,");
						}
						// Label examples: PRN 12 gives "G12", 70 gives "R6", 175 gives "I3", 185
						// gives "Q3" and 195 gives "J3"; PRNs from 97 to 172, and 203 and above,
						// keep the bare number.
						if (iPrn > 0 && iPrn < 65)
							buff.append("G").append(iPrn);
						else if (iPrn < 97)
							buff.append("R").append(iPrn - 64);
						else if (iPrn < 173)
							buff.append(iPrn);
						else if (iPrn < 183)
							buff.append("I").append(iPrn - 172);
						else if (iPrn < 193)
							buff.append("Q").append(iPrn - 182);
						else if (iPrn < 203) {
							buff.append("J").append(iPrn - 192);
						} else {
							buff.append(iPrn);
						}
						satelliteInfo[i] = buff.toString();
					}

					printMsg("iGpsCount = " + iGpsCount + ", iGpsCountUsed = "
					        + iGpsCountUsed);
					printMsg("iGlonassCount = " + iGlonassCount
					        + ", iGlonassCountUsed = " + iGlonassCountUsed);
					// The counts are reported before the satellite strings.
					if (mCallback != null) {
						mCallback.setGpsCount(iGpsCount, iGpsCountUsed,
						        iGlonassCount, iGlonassCountUsed);
						mCallback.setGpsSatelliteInfo(satelliteInfo);
					}
				}
			}
		};
	}

	/**
	 * 描述：截取字串
	 */
	private String subString(String s, int iCount) {
		// Keeps the text up to index is + iCount, which leaves iCount - 1 digits after the dot; if
		// fewer than iCount digits follow the dot, the string is returned whole.
		int is = s.indexOf(".");
		if (s.length() - is - 1 >= iCount)
			return s.substring(0, is + iCount);
		return s;
	}

	/**
	 * 停止GpsInfo的工作，同时退出初始化
	 */
	public static void onDestroy() {
		// Clearing the static instance means the next getGpsInfo call creates a fresh,
		// uninitialized object.
		if (instanse != null) {
			printMsg("***************onDestroy***************");
			if (instanse.mLocationInfo != null) {
				instanse.mLocationInfo.removeUpdates();
			}
			if (instanse.mSatelliteInfo != null) {
				instanse.mSatelliteInfo.removeUpdate();
			}
			instanse.isInited = false;
			instanse = null;
		}
	}

	/**
	 * 手动更新Gps信息
	 */
	private void requestUpdate() {
		// Removing the updates first keeps a single registration, and the arguments 1000 and 10
		// match those used in initGpsInfo.
		mLocationInfo.removeUpdates();
		mSatelliteInfo.removeUpdate();
		mLocationInfo.requestLocationUpdates(1000, 10);
		mSatelliteInfo.requestUpdate();
	}

	/**
	 * 描述：重置Gps
	 */
	public void resetGps() {
		printMsg("***************resetGps***************");
		try {
			// Sends a broadcast with this action, clears the cached coordinate strings and
			// re-registers; any exception is logged and skips the remaining steps.
			Intent intent = new Intent("xy.android.GPS_COLDSTART");
			mContext.sendBroadcast(intent);

			mLati = null;
			mLong = null;
			requestUpdate();
			mSatelliteInfo.reset();

		} catch (Exception e1) {
			Log.i(TAG, e1.toString(), e1);
		}

	}

	private String mDevicecode = null;

	protected String getDevicecode() {
		return mDevicecode;
	}

	protected void setDevicecode(String devicecode) {
		this.mDevicecode = devicecode;
	}

	private String mMac = null;

	protected String getMac() {
		return mMac;
	}

	protected void setMac(String mac) {
		this.mMac = mac;
	}

}
