/*
 * Lazily created singleton that reads, sets and mutes the music volume and passes volume and mute
 * broadcasts to a single listener. setVolumeControlInterface stores the listener and context and
 * registers the receiver. The receiver forwards mute state and volume to that listener.
 * unRegisterReceiver or removeInstance clears the listener and unregisters. The VerConfig board
 * checks decide whether volume and mute use AudioManager or the custom broadcasts and system
 * setting.
 */
package com.cyrolor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.cyrolor.VerConfig;

/***
 * 音量控制工具类
 *
 */
public class VolumeControlUtils {
    private final static String TAG = VolumeControlUtils.class.getSimpleName();

    private static VolumeControlUtils pThis = null;
    private Context mContext = null;

    private VolumeControlUtils() {

    }

    public static VolumeControlUtils getInstance() {
        if (pThis == null) {
            pThis = new VolumeControlUtils();
        }
        return pThis;
    }

    /**
     * Unregisters through the old instance before dropping it, so the next getInstance starts with
     * no listener and no registration.
     */
    public static void removeInstance() {
        if (pThis != null) {
            pThis.unRegisterReceiver();
        }
        pThis = null;
    }

    /**
     * 监听广播
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // McuMuteState 1 means muted. Any other value, including the default 0 when the extra
            // is missing, reports unmuted and also sends the current volume to the listener.
            if (TextUtils.equals("xy.android.mute", action)) {
                int mCurState = intent.getIntExtra("McuMuteState", 0);
                if (mVolumeControlInterface != null) {
                    Logcat.d("=======================onMute2==" + (mCurState == 1) + "," + mCurState);
                    mVolumeControlInterface.onMute(mCurState == 1 ? true : false);
                    if (1 != mCurState) {
                        mVolumeControlInterface.onVolume(getVolume(context));
                    }
                }
                //音量发生切换
            } else if (TextUtils.equals("xy.android.main.volume.changed", action)  ||
                       TextUtils.equals("android.media.VOLUME_CHANGED_ACTION", action)) {
                // Uses the McuMainVolume extra when it is present and otherwise reads the volume
                // back through getVolume, so its board-dependent source applies.
                if (intent.hasExtra("McuMainVolume")) {
                    int volume = intent.getIntExtra("McuMainVolume", 0);
                    if (mVolumeControlInterface != null) {
                        mVolumeControlInterface.onVolume(volume);
                    }
                } else {
                    if (mVolumeControlInterface != null) {
                        mVolumeControlInterface.onVolume(getVolume(context));
                    }
                }
            }
        }
    };

    /**
     * 设置监听接口
     */
    public void setVolumeControlInterface(VolumeControlInterface volumeControlInterface, Context context) {
        // Only the first listener takes effect, and later calls are ignored until
        // unRegisterReceiver clears it. This also keeps the receiver from being registered twice.
        if (mVolumeControlInterface == null) {
            mVolumeControlInterface = volumeControlInterface;
            mContext = context;
            /**注册广播**/
            IntentFilter ifilter = new IntentFilter();
            ifilter.addAction("xy.android.mute");
            ifilter.addAction("xy.android.main.volume.changed");
            ifilter.addAction("android.media.VOLUME_CHANGED_ACTION");
            mContext.registerReceiver(mBroadcastReceiver, ifilter);
        }
    }

    /*****
     * 反注册广播
     ******/
    public void unRegisterReceiver() {
        // The listener check keeps a second call from unregistering a receiver that is no longer
        // registered. mContext is the context used at registration.
        if (mVolumeControlInterface != null) {
            mVolumeControlInterface = null;
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
    }


    /**
     * 设置系统音量
     */
    public void setVolume(int step, Context context) {
        final AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int nTempVolume = step;
        if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            //静音模式下先恢复正常模式才能调节音量
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
        int type = AudioManager.STREAM_MUSIC;
        // Values of 100 or more are shifted down by 100, so step 105 sets volume 5. Flags 0 means
        // no volume UI is shown.
        if (nTempVolume >= 100) {
            nTempVolume -= 100;
        }
        Logcat.d("=========nTempVolume=" + step + ",type=" + type);
        mAudioManager.setStreamVolume(type, nTempVolume, 0);
    }

    /**设置静音**/
    public void setStreamMute(boolean mute,Context context) {
        Log.i(TAG,"setStreamMute:" + mute);
        // On these two boards muting goes through the ringer mode. On other boards an
        // xy.android.mute.apk broadcast carries 1 or 0, and the music stream is muted as well.
        if(VerConfig.isAc8217(context) || VerConfig.isAc3561(context)) {
            final AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setRingerMode(mute ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
        } else {
            Logcat.d("==============setStreamMute===");
            int muteState = mute ? 1 : 0;
            Intent muteStateIntent = new Intent("xy.android.mute.apk");
            muteStateIntent.putExtra("McuMuteState", muteState);
            context.sendBroadcast(muteStateIntent);

            final AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
        }
    }

    /**获取系统音量值**/
    public int getVolume(Context context) {
        // On the two boards this reads the music stream volume, and otherwise the McuMainVolume
        // system setting. An exception on the first path or a missing setting falls through to 0.
        if(VerConfig.isAc8217(context) || VerConfig.isAc3561(context)){
            try {
                final AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                return  mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }catch (Exception e){

            }
        } else {
            try {
                return Settings.System.getInt(context.getContentResolver(), "McuMainVolume");
            } catch (Settings.SettingNotFoundException e) {
            }
        }
        return 0;
    }

    public int getStreamMaxVolume(Context context){
        // Returns 40 instead of the stream maximum for a null context or the Ac3561 board.
        if (context != null && !VerConfig.isAc3561(context)) {
            final AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        return 40;
    }
    /**判断当前是否静音模式**/
    public boolean isMute(Context context){
        final AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        /**静音模式下值为0****/
        if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            return true;
        }
        return false;
    }

    //声音控制接口
    public interface VolumeControlInterface {
        public void onMute(boolean isMute);

        public void onVolume(int volumeControl);
    }

    /**
     * Non-null only while the receiver is registered; the register and unregister guards both test
     * it.
     */
    private VolumeControlInterface mVolumeControlInterface = null;


}
