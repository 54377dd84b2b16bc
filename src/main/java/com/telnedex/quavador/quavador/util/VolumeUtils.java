/*
 * Adjusts the music-stream volume, either in steps or to a given level, clamps it to the stream's
 * range and broadcasts each new level. It is a lazy singleton built on the application context. It
 * remembers the level seen when muting, so getCurrentVolume and changeVolume start from that level
 * instead of 0 while the stream reads 0.
 */
package com.telnedex.quavador.quavador.util;

import android.content.Context;
import android.media.AudioManager;

import com.cyrolor.GalaApplication;
import com.cyrolor.utils.Logcat;
import com.cyrolor.utils.VolumeControlUtils;

public class VolumeUtils {

    private static final String TAG = VolumeUtils.class.getSimpleName();
    
    public static VolumeUtils pThis = null;
    private Context mContext = null;
    /**
     * Level captured by saveCurrentVolume. It stays 0 until the first mute or explicit save.
     */
    private int mSaveCurrentVolume = 0;

    private VolumeUtils(Context context) {
        mContext = context;
    }
    
    public static VolumeUtils getInstance() {
        if (pThis == null) {
            pThis = new VolumeUtils(GalaApplication.getApplication());
        }
        
        return pThis;
    }

    /**
     * Adds a signed step to the current volume, clamped to 0..max of the music stream, then
     * broadcasts the new level.
     */
    public void changeVolume(int volume){
        AudioManager audioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Going through getCurrentVolume means that a step taken while the stream reads 0 starts
        // from the saved level. For example, with 8 saved, changeVolume(5) sets 13 when the
        // maximum is at least 13.
        int currentVolume = getCurrentVolume();
        Logcat.d("current:" + currentVolume);
        currentVolume += volume;
        
        Logcat.d("current:" + currentVolume);
        // At 3, changeLowVolume gives -2, which is clamped to 0. With a maximum of 15 and a
        // current level of 12, changeHightVolume gives 17, which is clamped to 15.
        if (currentVolume < 0) {
            currentVolume = 0;
         } else if (currentVolume > maxVolume) {
             currentVolume = maxVolume;
         }
        
        VolumeControlUtils.getInstance().setVolume(currentVolume, mContext);
        BroadcastUtils.sendVolumeBroadcast(currentVolume);
    }
    
    public void setVolume(int volume){
        // The range here comes from VolumeControlUtils, and the clamped value, not the requested
        // one, is both set and broadcast.
        int maxVolume = VolumeControlUtils.getInstance().getStreamMaxVolume(mContext);
        if (volume < 0) {
            volume = 0;
         } else if (volume > maxVolume) {
             volume = maxVolume;
         }
        Logcat.d("volume:" + volume);   
        VolumeControlUtils.getInstance().setVolume(volume, mContext);
        BroadcastUtils.sendVolumeBroadcast(volume);
    }

    
    public void saveCurrentVolume(){
        AudioManager audioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        mSaveCurrentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * A music volume of 0 is treated as muted and reports the saved level instead, so 0 only
     * comes back when nothing was saved.
     */
    public int getCurrentVolume(){
        AudioManager audioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume == 0) {
            currentVolume = mSaveCurrentVolume;
        }
        return currentVolume;
    }
    
    public int getMaxVolume() {
        return  VolumeControlUtils.getInstance().getStreamMaxVolume(mContext);
    }
    
    public void changeHightVolume(){
       changeVolume(5);
    }

    public void changeLowVolume(){
        changeVolume(-5);
    }
    
    public void setMute(boolean isMute) {
        if (isMute) {
            // Saving must come before muting so the snapshot holds the audible level rather than
            // 0.
            saveCurrentVolume();
        }
        VolumeControlUtils.getInstance().setStreamMute(isMute, mContext);
        // Only unmuting sends a mute broadcast; muting sends none from here.
        if (!isMute) {
            BroadcastUtils.sendMuteBroadcast(isMute);
        }
    }
    
    public boolean isMute(){
    	return VolumeControlUtils.getInstance().isMute(mContext);
    }
   
}
