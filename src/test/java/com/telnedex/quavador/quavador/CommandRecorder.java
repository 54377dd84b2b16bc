package com.telnedex.quavador.quavador;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.telnedex.quavador.quavador.util.CacheUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands recognition results to a ProcessAction as ManageQuavador does, with the voice panel shown,
 * and records what it speaks and shows; also sets the head unit's apps: installed, running, on top.
 */
class CommandRecorder implements ProcessAction.ProcessActionInterface {
	final Application app = RuntimeEnvironment.getApplication();
	final List<String> spoken = new ArrayList<String>();
	final List<String> shown = new ArrayList<String>();
	boolean listenAgain;
	Boolean muted;
	String buttons;
	int hidden;
	final ProcessAction action;

	CommandRecorder() {
		// The panel is marked shown before ProcessAction is built. With it hidden, chat replies
		// are not spoken.
		CacheUtils.getInstance().setViewShowState(true);
		action = new ProcessAction(app, this);
	}

	/** A local result: the recognised sentence, with the grammar's post.sem (JSON) or null. */
	String say(String rec, String sem) {
		// rec is inserted without escaping, so it must hold no quote or backslash. sem must
		// already be valid JSON.
		return result("{\"rec\":\"" + rec + "\"" + (sem == null ? "" : ",\"post\":{\"sem\":" + sem + "}") + "}", false);
	}

	String say(String rec) {
		return say(rec, null);
	}

	/** A cloud result: the sentence and semantics.request with its param (JSON). */
	String cloud(String input, String domain, String action, String param) {
		return result("{\"input\":\"" + input + "\",\"semantics\":{\"request\":{\"domain\":\"" + domain
				+ "\",\"action\":\"" + action + "\",\"param\":" + param + "}}}", true);
	}

	/** Parses the result; returns the reply spoken for it, or null when nothing was spoken. */
	String result(String result, boolean isCloud) {
		int before = spoken.size();
		// parseResult expects the result wrapped under a "result" key.
		action.parseResult("{\"result\":" + result + "}", isCloud);
		// Only growth of the list counts, so a repeated identical reply is still returned.
		return spoken.size() == before ? null : spoken.get(spoken.size() - 1);
	}

	/** What ManageQuavador does when a reply that closes the panel has been spoken. */
	void replySpoken() {
		action.onFinishVoiceActivity();
	}

	void install(String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// A plain label string lets label lookups work without resources.
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
		// A MAIN/LAUNCHER activity gives the package an entry point, as an installed app has.
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/** The running tasks, the first on top; each also a running process. */
	void tasks(String... packageNames) {
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		for (String packageName : packageNames) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			// Top and base activity both point to the package's .Main.
			task.topActivity = task.baseActivity = new ComponentName(packageName, packageName + ".Main");
			tasks.add(task);
			// The pid is the 1-based list position, e.g. the third package gets pid 3.
			processes.add(new ActivityManager.RunningAppProcessInfo(packageName, tasks.size(), null));
		}
		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// Earlier tasks are replaced, so tasks() with no arguments leaves none running.
		shadowOf(manager).setTasks(tasks);
		shadowOf(manager).setProcesses(processes);
	}

	/** The last broadcast sent with this action, or null. */
	Intent broadcast(String action) {
		// Pending main-looper work runs first, so posted broadcasts are included.
		ShadowLooper.idleMainLooper();
		Intent last = null;
		// All broadcasts since the test began are kept and the last match wins. An earlier step's
		// broadcast can still be returned when none was sent since.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				last = intent;
			}
		}
		return last;
	}

	Intent started() {
		// Each call removes the activity it returns.
		return shadowOf(app).getNextStartedActivity();
	}

	@Override
	public void speakContent(String content, boolean isListenerVoice) {
		spoken.add(content);
		// This holds only the flag of the latest reply.
		listenAgain = isListenerVoice;
	}

	@Override
	public void showMessage(String content, int type) {
		shown.add(content);
	}

	@Override
	public void setMuteState(boolean isMute) {
		muted = isMute;
	}

	@Override
	public void showVoicePageView() {
	}

	@Override
	public void onStartRecord() {
	}

	@Override
	public void showButton(boolean isViewToast, boolean isShowButton, int countDown) {
		// Recorded as "toast show countdown", e.g. "true false 5".
		buttons = isViewToast + " " + isShowButton + " " + countDown;
	}

	@Override
	public void onUpdateWakeUpName() {
	}

	@Override
	public void setSpeakRate(float speakRate) {
	}

	@Override
	public void onHideView() {
		hidden++;
	}
}
