package launcher;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.cyrolor.stub.speech2.ACT_Settings;
import com.cyrolor.stub.speech2.R;
import com.cyrolor.stub.speech2.network.api.WebServiceStandIn;
import com.quavador.ShadowAIEngine;
import com.quavador.audio.SilentMicrophone;
import com.telnedex.quavador.service.QuavadorService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The host's part, not the app's: starts the app in Robolectric as the head unit does (the
 * application, the launcher screen ACT_Settings, and QuavadorService opened through the boot
 * receiver's start action), with the stand-ins of stubs/ in place (the native speech engine, the
 * silent microphone, the web services, the phonebook from stubs/contacts.txt), a few apps of the
 * head unit installed beside it and a phone connected over Bluetooth. Each line of
 * standard input is what the user says next; it is handed to the speech engine stand-in when the
 * app has gone quiet. A line "[tap]" taps the voice button on the screen instead (the floating button, or the open panel's voice head, which closes it). It prints what the app does: text spoken ("[TTS]", by the engine stand-in),
 * text shown on the voice panel, toasts, screens and services started, and broadcasts sent. It
 * ends after the end of input, once the app is quiet again.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	private static final long TICK_MS = 20;
	/** Quiet time after which the next line is said. */
	private static final long QUIET_MS = 2500;
	private static final long LAST_REPLY_MS = 60000;
	private static final String TAP = "[tap]";

	private final Application mApplication = RuntimeEnvironment.getApplication();
	private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
	private int mBroadcastCount = 0;
	private int mToastCount = 0;
	private String mPanelText = "";
	private long mLastEvent = System.currentTimeMillis();

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		if (System.getProperty("autochips.phonebook") == null) {
			System.setProperty("autochips.phonebook", new File("stubs/contacts.txt").getAbsolutePath());
		}
		Result result = JUnitCore.runClasses(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		final LinkedBlockingQueue<String> said = new LinkedBlockingQueue<>();
		final String end = new String("end of input");
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
					for (String line; (line = in.readLine()) != null;) {
						if (!line.trim().isEmpty()) {
							said.add(line.trim());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				said.add(end);
			}
		}, "stdin");
		reader.setDaemon(true);

		installHeadUnitApps();
		ShadowBluetoothAdapter bluetooth = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
		bluetooth.setEnabled(true);
		bluetooth.setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
		SilentMicrophone.install();
		WebServiceStandIn.start();
		Robolectric.buildActivity(ACT_Settings.class).setup();
		print("screen", "ACT_Settings");
		mApplication.sendBroadcast(new Intent("com.xy.start.voice.server.action"));
		reader.start();

		boolean ended = false;
		long endedAt = 0;
		while (true) {
			Thread.sleep(TICK_MS);
			ShadowLooper.idleMainLooper(TICK_MS, TimeUnit.MILLISECONDS);
			report();
			long quiet = System.currentTimeMillis() - mLastEvent;
			if (ended) {
				if (quiet > QUIET_MS || System.currentTimeMillis() - endedAt > LAST_REPLY_MS) {
					break;
				}
			} else if (quiet > QUIET_MS && !said.isEmpty()) {
				String line = said.take();
				if (line == end) {
					ended = true;
					endedAt = System.currentTimeMillis();
				} else if (line.equals(TAP)) {
					print("user", "taps the voice button");
					tapVoiceButton();
				} else {
					print("user", line);
					ShadowAIEngine.hear(line);
				}
			}
		}
	}

	/**
	 * The head unit's own apps that the assistant opens and closes by name.
	 */
	private void installHeadUnitApps() {
		String[][] apps = {{"com.autonavi.amapauto", "导航"}, {"com.autochips.bluetooth", "蓝牙电话"},
				{"com.cyrolor.stub.localmusic", "本地音乐"}, {"com.cyrolor.stub.localradio", "收音机"},
				{"com.cyrolor.stub.newonlinemusic", "在线音乐"}, {"com.cyrolor.stub.newonlineradio", "在线电台"},
				{"com.cyrolor.stub.video", "视频"}, {"com.cyrolor.stub.news", "新闻"},
				{"com.cyrolor.stub.voice_assistant2", "语音助手"}, {"com.cyrolor.stub.voice_phone", "语音拨号"}};
		ShadowPackageManager packageManager = Shadow.extract(mApplication.getPackageManager());
		for (String[] app : apps) {
			PackageInfo info = new PackageInfo();
			info.packageName = app[0];
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = app[0];
			info.applicationInfo.nonLocalizedLabel = app[1];
			packageManager.installPackage(info);
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app[0]);
			ResolveInfo resolve = new ResolveInfo();
			resolve.activityInfo = new ActivityInfo();
			resolve.activityInfo.packageName = app[0];
			resolve.activityInfo.name = app[0] + ".MainActivity";
			resolve.activityInfo.applicationInfo = info.applicationInfo;
			packageManager.addResolveInfoForIntent(launcher, resolve);
		}
	}

	/**
	 * Does what the system does with the services and screens the app started, and prints what
	 * the app did since the last tick.
	 */
	private void report() {
		ShadowApplication application = Shadow.extract(mApplication);
		// Only QuavadorService is created and started; other started services are just printed,
		// where Android would run them.
		for (Intent intent; (intent = application.getNextStartedService()) != null;) {
			print("service", describe(intent));
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(QuavadorService.class.getName())) {
				ServiceController<? extends Service> service = mServices.get(QuavadorService.class.getName());
				if (service == null) {
					service = Robolectric.buildService(QuavadorService.class, intent).create();
					mServices.put(QuavadorService.class.getName(), service);
				}
				// Every start gets startId 1, unlike Android, which gives each start a new, higher
				// id.
				service.withIntent(intent).startCommand(0, 1);
			}
		}
		for (Intent intent; (intent = application.getNextStartedActivity()) != null;) {
			print("screen", describe(intent));
			// Screens of other packages are only printed, never opened, unlike Android, which
			// would launch them.
			if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(mApplication.getPackageName())) {
				try {
					Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
					// Earlier screens are never paused or stopped here, unlike Android, where a
					// new screen on top pauses the one below.
					Robolectric.buildActivity(activity, intent).setup();
				} catch (ClassNotFoundException e) {
					print("screen", "not found: " + intent.getComponent());
				}
			}
		}
		List<Intent> broadcasts = application.getBroadcastIntents();
		for (; mBroadcastCount < broadcasts.size(); mBroadcastCount++) {
			print("broadcast", describe(broadcasts.get(mBroadcastCount)));
		}
		if (ShadowToast.shownToastCount() > mToastCount) {
			mToastCount = ShadowToast.shownToastCount();
			print("toast", ShadowToast.getTextOfLatestToast());
		}
		String panelText = panelText();
		if (!panelText.equals(mPanelText)) {
			mPanelText = panelText;
			if (!panelText.isEmpty()) {
				print("panel", panelText);
			}
		}
	}

	/**
	 * A click on the open panel's voice head, else a touch down and up on the floating voice
	 * button, where it is on the screen.
	 */
	private void tapVoiceButton() {
		for (View view : windowViews()) {
			View head = view.findViewById(R.id.iv_voice);
			if (head != null && head.isShown()) {
				head.performClick();
				return;
			}
		}
		for (View view : windowViews()) {
			if (view.findViewById(R.id.easy_touch_view_imageview) != null) {
				long now = SystemClock.uptimeMillis();
				view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
				view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 10, 0));
				return;
			}
		}
		print("screen", "no voice button on the screen");
	}

	private List<View> windowViews() {
		WindowManager windowManager = (WindowManager) mApplication.getSystemService(Context.WINDOW_SERVICE);
		ShadowWindowManagerImpl shadow = Shadow.extract(windowManager);
		return shadow.getViews();
	}

	/**
	 * The text of the voice panel's prompt view, without the dots it animates, or "" while the
	 * panel is not on the screen.
	 */
	private String panelText() {
		for (View view : windowViews()) {
			View prompt = view.findViewById(R.id.tv_prompt);
			if (prompt != null && prompt.isShown()) {
				return String.valueOf((Object) ReflectionHelpers.getField(prompt, "mText"));
			}
		}
		return "";
	}

	private static String describe(Intent intent) {
		StringBuilder text = new StringBuilder();
		if (intent.getAction() != null) {
			text.append(intent.getAction());
		}
		if (intent.getComponent() != null) {
			text.append(text.length() > 0 ? " " : "").append(intent.getComponent().getClassName());
		}
		if (intent.getPackage() != null) {
			text.append(" to ").append(intent.getPackage());
		}
		if (intent.getData() != null) {
			text.append(" ").append(intent.getData());
		}
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				text.append(" ").append(key).append("=").append(
						value instanceof Object[] ? java.util.Arrays.toString((Object[]) value) : String.valueOf(value));
			}
		}
		return text.toString();
	}

	private void print(String what, String text) {
		mLastEvent = System.currentTimeMillis();
		System.out.println("[" + what + "] " + text);
	}
}
