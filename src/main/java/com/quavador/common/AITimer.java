/*
 * Keeps one shared Timer plus a static map from each key to the TimerTask last scheduled under it,
 * so a delayed task can be replaced or cancelled by key. getInstance returns the type Timer, so
 * callers cast it to AITimer to reach startTimer and cancelTimer.
 */
package com.quavador.common;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 按key管理TimerTask的单例Timer。
 */
public class AITimer extends Timer {


    private static AITimer instance;
    private static Map<String, TimerTask> timerTasks = new HashMap<String, TimerTask>();

    private AITimer() {

    }

    public static Timer getInstance() {
        if (instance == null) {
            instance = new AITimer();
        }
        return instance;
    }

    public void cancelTimer(String key) {
        TimerTask timerTask = timerTasks.get(key);
        if (null != timerTask) {
            timerTask.cancel();
            timerTasks.remove(key);
        }
    }

    /**
     * @param timerTask 要执行的任务
     * @param key       任务的key
     * @param time      延时，毫秒
     */
    public void startTimer(TimerTask timerTask, String key, int time) {
        // Cancelling and removing the older task first leaves at most one pending task per key; a
        // task that already ran stays mapped until replaced or cancelled.
        TimerTask oldTask = timerTasks.get(key);
        if (null != oldTask) {
            // 如果同一key的上一个TimerTask还在,就在这里先取消
            oldTask.cancel();
            timerTasks.remove(key);
        }
        timerTasks.put(key, timerTask);
        try {
            // If schedule throws IllegalStateException, the task stays in the map under its key
            // even though it never runs.
            instance.schedule(timerTask, time);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
