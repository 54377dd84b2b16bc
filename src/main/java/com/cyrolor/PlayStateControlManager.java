/*
 * Keeps one process-wide object that turns system and vehicle broadcasts into callbacks on lists
 * of registered listeners. init adds play and mount listeners and, on its first call only, stores
 * the context and registers the play-state and file receivers. initVoiceControlInterface registers
 * the voice receiver, but only once a context exists. The play-state receiver tracks ignition,
 * reverse, lock-screen and call flags and turns some actions into a PLAY or PAUSE request; a final
 * step checks that request against those flags and the last dispatched state. removeInstance
 * unregisters everything and drops the instance, so the next getInstance starts fresh.
 */
package com.cyrolor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cyrolor.utils.ListUtils;
import com.cyrolor.utils.Logcat;

import java.util.ArrayList;
import java.util.List;

public class PlayStateControlManager {
	private Context mContext = null;
	/**
	 * Listeners are appended without a duplicate check, so adding the same listener twice makes it
	 * receive every callback twice. All four lists are cleared only by unregisterReceiver.
	 */
	private List<PlayStateInterface> mPlayStateInterfaces = new ArrayList<PlayStateInterface>();
	private List<MountedStateInterface> mMountedStateInterfaces = new ArrayList<MountedStateInterface>();
	private List<VoiceControlInterface> mVoiceControlInterfaces = new ArrayList<VoiceControlInterface>();
	private List<SeekStateInterface> mSeekStateInterfaces = new ArrayList<PlayStateControlManager.SeekStateInterface>();

	/**
	 * Holds the single shared instance; it is null until getInstance runs and becomes null again
	 * after removeInstance.
	 */
	private static PlayStateControlManager pThis = null;

	private PlayStateControlManager() {
	}

	public interface PlayStateInterface {
		void play();

		void pause();

		void stop();

		void onPlay();

		void onPause();

		void steeringWheelPlay();

		void steeringWheelPause();

		void playAndPause();

		void quitApp();

		void prev();

		void next();
	}

	public interface SeekStateInterface {
		void seekNext();

		void seekPre();
	}

	public interface MountedStateInterface {
		void mount(String path);

		void eject(String path);

		void scanStart();

		void scanFinish();
	}

	public interface VoiceControlInterface {
		void nextPage();

		void prePage();

		void sureOrCancel(boolean isSure);

		void onContent(String info);

		void switchFirst(int switchNum);
	}

	/**
	 * Creates the instance lazily and without locking. After removeInstance this builds a new
	 * instance with no receivers registered, so init must be called again.
	 */
	public static PlayStateControlManager getInstance() {
		if (pThis == null) {
			pThis = new PlayStateControlManager();
		}
		return pThis;
	}

	/**
	 * Receivers are unregistered and listeners cleared before the reference is dropped, so the old
	 * object stops delivering callbacks.
	 */
	public static void removeInstance() {
		if (pThis != null) {
			pThis.unregisterReceiver();
		}
		pThis = null;
	}

	public static final String KEY_EXTRA_MAINUI = "extras";

	/**
	 * These are the values of m_curPlayState. NORMAL is the starting value, so the first PLAY or
	 * PAUSE request is never suppressed by the already-in-this-state check.
	 */
	public static final int PLAY = 0;
	public static final int PAUSE = 1;
	public static final int STOP = 2;
	public static final int NORMAL = 3;

	private boolean m_isRegisterVoiceControlBroadcast = false;

	/**
	 * When false, every steering-wheel, seek and rear-screen action is swallowed, while ignition,
	 * call and screen state are still tracked.
	 */
	private boolean m_isRecvWheelControl = true;

	public void setRecvWheelControl(boolean isRecv) {
		m_isRecvWheelControl = isRecv;
	};

	/**
	 * Returns true only when none of the five blocking flags is set (ignition off, lock screen,
	 * reverse, phone call, Bluetooth call). Every forwarded wheel action checks this first.
	 */
	public boolean isRecvMainUi() {
		return !m_isFlameout && !m_isLockScreen && !m_isBackoff && !m_isInCall
				&& !m_isInBtCall;
	}

	/**
	 * Listeners are added on every call, but receivers are registered only while mContext is null.
	 * That means the first call after construction or removeInstance; contexts passed later are
	 * ignored.
	 */
	public void init(Context context, PlayStateInterface playStateInterface,
			MountedStateInterface mountedStateInterface) {
		if (playStateInterface != null) {
			mPlayStateInterfaces.add(playStateInterface);
		}
		if (mountedStateInterface != null) {
			mMountedStateInterfaces.add(mountedStateInterface);
		}

		if (mContext == null) {
			mContext = context;

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("xy.android.lock.screen");
			intentFilter.addAction("xy.android.unlock.screen");
			intentFilter.addAction("xy.android.acc.on");
			intentFilter.addAction("xy.android.acc.off");
			intentFilter.addAction("xy.android.avin.come");
			intentFilter.addAction("xy.android.avin.leave");
			intentFilter.addAction("xy.android.forceplay");
			intentFilter.addAction("xy.android.forcepause");
			intentFilter
					.addAction("xy.android.rightavin.come");
			intentFilter
					.addAction("xy.android.rightavin.leave");
			intentFilter
					.addAction("xy.xbtheadset.incallscreen");
			intentFilter
					.addAction("xy.xbtheadset.outcallscreen");
			intentFilter.addAction("xy.xbtheadset.init");
			intentFilter.addAction("xy.xbtheadset.ready");
			intentFilter
					.addAction("xy.xbtheadset.connecting");
			intentFilter
					.addAction("xy.xbtheadset.connected");
			intentFilter
					.addAction("xy.xbtheadset.outgoing");
			intentFilter
					.addAction("xy.xbtheadset.incoming");
			intentFilter
					.addAction("xy.xbtheadset.ongoing");
			intentFilter
					.addAction("xy.xbtheadset.musicon");
			intentFilter
					.addAction("xy.xbtheadset.musicoff");
			intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			intentFilter
					.addAction("xy.android.previousmedia");
			intentFilter
					.addAction("xy.android.nextmedia");
			intentFilter
					.addAction("xy.android.playpause");
			intentFilter
					.addAction("xy.android.seek_next");
			intentFilter
					.addAction("xy.android.seek_prev");
			intentFilter.addAction("com.cyrolor.intent.android.MAINUI_UPDATE");
			intentFilter.addAction("xy.voice.play");
			intentFilter.addAction("xy.voice.pause");
			mContext.registerReceiver(mRecvPlayStateInterface, intentFilter);

			IntentFilter intentFilter1 = new IntentFilter();
			intentFilter1.addAction(Intent.ACTION_MEDIA_EJECT);
			intentFilter1.addAction(Intent.ACTION_MEDIA_MOUNTED);
			intentFilter1.addDataScheme("file");
			context.registerReceiver(mFileBroadcastReceiver, intentFilter1);

			// The file receiver is registered a second time with a filter that has no data scheme,
			// because the first filter requires a file URI. This lets scan actions sent without
			// data match.
			IntentFilter intentFilter2 = new IntentFilter();
			intentFilter2.addAction("xy.gala.scanstart");
			intentFilter2.addAction("xy.gala.scanfinished");
			context.registerReceiver(mFileBroadcastReceiver, intentFilter2);
		}

	}

	/**
	 * Returns true only on the call that actually registers the voice receiver. If init has not
	 * set a context yet, the listener is still stored and false is returned, and a later call can
	 * still register.
	 */
	public boolean initVoiceControlInterface(
			VoiceControlInterface voiceControlInterface) {
		if (voiceControlInterface != null) {
			mVoiceControlInterfaces.add(voiceControlInterface);
		}

		if (!m_isRegisterVoiceControlBroadcast) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter
					.addAction("xy.voice.control");

			// setAppLevel takes effect only if it is called before the voice receiver is
			// registered; the value -1 leaves the default priority.
			if (-1 != mAppLevel) {
				intentFilter.setPriority(mAppLevel);
			}

			if (mContext != null) {
				mContext.registerReceiver(mVoiceControlReceiver, intentFilter);
				m_isRegisterVoiceControlBroadcast = true;
				return true;
			}
		}

		return false;
	}

	private int mAppLevel = -1;

	public void setAppLevel(int nLevel) {
		mAppLevel = nLevel;
	}

	public void initSeekControlInterface(SeekStateInterface seekStateInterface) {
		if (seekStateInterface != null) {
			mSeekStateInterfaces.add(seekStateInterface);
		}

	}

	/**
	 * Has no effect once mContext is null, so repeated calls do nothing.
	 */
	private void unregisterReceiver() {
		if (mContext != null) {
			mPlayStateInterfaces.clear();
			mMountedStateInterfaces.clear();
			mVoiceControlInterfaces.clear();
			mSeekStateInterfaces.clear();

			// The voice receiver is unregistered only if it was registered, because Android throws
			// IllegalArgumentException when unregistering an unknown receiver.
			if (m_isRegisterVoiceControlBroadcast) {
				m_isRegisterVoiceControlBroadcast = false;

				mContext.unregisterReceiver(mVoiceControlReceiver);
			}
			mContext.unregisterReceiver(mRecvPlayStateInterface);
			mContext.unregisterReceiver(mFileBroadcastReceiver);
			mContext = null;
		}
	}

	// 记录播放状态
	// 当自己未播放时需要交给其它应用播放时，如果返回到车载应用时会显示播放状态
	private boolean m_isInBtCall = false; // 在蓝牙通话中
	private boolean m_isInCall = false; // 在通话中
	private boolean m_isBackoff = false; // 倒车
	private boolean m_isLockScreen = false; // 全屏
	private boolean m_isFlameout = false; // 熄火
	/**
	 * Records the last state dispatched through play, pause or stop; only the final step of the
	 * play-state receiver changes it.
	 */
	private int m_curPlayState = NORMAL;

	private BroadcastReceiver mRecvPlayStateInterface = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logcat.d("action:" + action);

			// While ignition is off, every action except acc.on is dropped, including call and
			// wheel events. Flags those events would change therefore stay frozen until ignition
			// returns.
			if (m_isFlameout
					&& !TextUtils.equals(action,
							"xy.android.acc.on")) {
				return;
			}

			// -1 表示不改变播放状态
			int nPlayStatus = -1;

			// 无论是否在需要显示的fragment都需要获得播放和暂停的状态
			if ("xy.voice.play".equals(action)) {
				// Voice play and pause notify listeners at once. No branch below matches these
				// actions, so the request also reaches the final PLAY/PAUSE filter.
				for (PlayStateInterface playStateInterface : mPlayStateInterfaces) {
					playStateInterface.onPlay();
				}
				nPlayStatus = PLAY;
			} else if ("xy.voice.pause".equals(action)) {
				for (PlayStateInterface playStateInterface : mPlayStateInterfaces) {
					playStateInterface.onPause();
				}
				nPlayStatus = PAUSE;
			}

			// 各种状态的显示和屏蔽
			if (TextUtils
					.equals(action, "xy.android.lock.screen")) { // 退出全屏
				m_isLockScreen = true;
				nPlayStatus = PAUSE;
			} else if (TextUtils.equals(action,
					"xy.android.unlock.screen")) { // 进入全屏
				m_isLockScreen = false;
				nPlayStatus = PLAY;
			} else if (TextUtils.equals(action,
					"xy.android.acc.on")) {
				m_isFlameout = false;
				nPlayStatus = PLAY;
			} else if (TextUtils.equals(action,
					"xy.android.acc.off")) {
				m_isFlameout = true;
				// The call flag is cleared here because phone-state broadcasts arriving while
				// ignition is off are dropped by the gate above, which could leave it stuck.
				m_isInCall = false;
				nPlayStatus = PAUSE;
			} else if (TextUtils.equals(action,
					"xy.android.avin.come")) {
				m_isBackoff = true;
				nPlayStatus = PAUSE;
			} else if (TextUtils.equals(action,
					"xy.android.avin.leave")) {
				nPlayStatus = PLAY;
				m_isBackoff = false;
			} else if (TextUtils.equals(action,
					"xy.xbtheadset.incallscreen")
					|| TextUtils.equals(action,
							"xy.xbtheadset.outgoing")
					|| TextUtils.equals(action,
							"xy.xbtheadset.ongoing")
					|| TextUtils.equals(action,
							"xy.xbtheadset.incoming")) { // 蓝牙来电
				// Repeated call-start actions, such as incoming followed by ongoing, return here,
				// so listeners get at most one pause per Bluetooth call.
				if (m_isInBtCall) {
					return;
				}

				m_isInBtCall = true;
				nPlayStatus = PAUSE;

			} else if (TextUtils.equals(action,
					"xy.xbtheadset.outcallscreen")
					|| TextUtils.equals(action,
							"xy.xbtheadset.init")
					|| TextUtils.equals(action,
							"xy.xbtheadset.ready")
					|| TextUtils.equals(action,
							"xy.xbtheadset.connecting")
					|| TextUtils.equals(action,
							"xy.xbtheadset.connected")) { // 蓝牙挂断
				// Any link-state action such as init or connected counts as the call ending. The
				// resulting PLAY is still blocked if another flag is set.
				nPlayStatus = PLAY;
				m_isInBtCall = false;
			} else if (TextUtils.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED, action)) {
				// 手机通话状态处理
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// The call state comes from TelephonyManager, not from the intent's extras.
				int state = telephonyManager.getCallState();
				switch (state) {
				case TelephonyManager.CALL_STATE_RINGING: {
					m_isInCall = true;
					nPlayStatus = PAUSE;
				}
					break;
				case TelephonyManager.CALL_STATE_IDLE: {
					m_isInCall = false;
					nPlayStatus = PLAY;
				}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK: {
					// OFFHOOK after RINGING returns here because m_isInCall is already set, so
					// answering a ringing call does not send a second pause.
					if (m_isInCall) {
						return;
					}
					m_isInCall = true;
					nPlayStatus = PAUSE;
				}
					break;
				}
			}
			// 方向盘遥控非音频时的控制转移
			else if (TextUtils.equals(
					"xy.android.previousmedia",
					action)) {
				// This action and all other wheel actions return right after dispatch. They never
				// reach the PLAY/PAUSE filter and never change m_curPlayState.
				if (isRecvMainUi() && m_isRecvWheelControl) {
					for (int i = 0; i < mPlayStateInterfaces.size(); i++) {
						mPlayStateInterfaces.get(i).prev();
					}
				}
				return;
			} else if (TextUtils.equals(
					"xy.android.seek_prev", action)) { // 快退
				// Seek listeners take precedence; only when none are registered does the seek fall
				// back to prev() on the play listeners.
				if (isRecvMainUi() && m_isRecvWheelControl) {
					// 如果seek接口有监听 执行seek回调
					if (!ListUtils.isEmpty(mSeekStateInterfaces)) {
						for (SeekStateInterface seekStateInterface : mSeekStateInterfaces) {
							seekStateInterface.seekPre();
						}
					}
					// 如果seek没有监听，并且播放状态有监听，执行上一曲
					else if (!ListUtils.isEmpty(mPlayStateInterfaces)) {
						for (PlayStateInterface playStateInterface : mPlayStateInterfaces) {
							playStateInterface.prev();
						}
					}
				}
				return;
			} else if (TextUtils.equals(
					"xy.android.nextmedia", action)) { // 下一曲
				if (isRecvMainUi() && m_isRecvWheelControl) {
					for (PlayStateInterface playStateInterface : mPlayStateInterfaces) {
						playStateInterface.next();
					}
				}
				return;
			} else if (TextUtils.equals(
					"xy.android.seek_next", action)) {
				// Uses the same fallback as seek_prev, calling seekNext() or else next().
				if (isRecvMainUi() && m_isRecvWheelControl) {
					// 如果seek接口有监听 执行seek回调
					if (!ListUtils.isEmpty(mSeekStateInterfaces)) {
						for (SeekStateInterface seekStateInterface : mSeekStateInterfaces) {
							seekStateInterface.seekNext();
						}
					}
					// 如果seek没有监听，并且播放状态有监听，执行switchNext
					else if (!ListUtils.isEmpty(mPlayStateInterfaces)) {
						for (PlayStateInterface playStateInterface : mPlayStateInterfaces) {
							playStateInterface.next();
						}
					}
				}
				return;
			} else if (TextUtils.equals(
					"xy.android.playpause",
					action)) {
				if (isRecvMainUi() && m_isRecvWheelControl) {
					for (PlayStateInterface playStateInterface : mPlayStateInterfaces) {
						playStateInterface.playAndPause();
					}
				}
				return;
			} else if (TextUtils.equals(
					"xy.android.forceplay", action)) { // 播放
				if (isRecvMainUi() && m_isRecvWheelControl) {
					for (PlayStateInterface playStateInterface : mPlayStateInterfaces) {
						playStateInterface.steeringWheelPlay();
					}
				}
				return;
			} else if (TextUtils.equals(
					"xy.android.forcepause", action)) { // 暂停
				if (isRecvMainUi() && m_isRecvWheelControl) {
					for (PlayStateInterface playStateInterface : mPlayStateInterfaces) {
						playStateInterface.steeringWheelPause();
					}
				}
				return;
			} else if (TextUtils.equals(
					"xy.android.rightavin.leave", action)) { // 后座退出，自动播放
				// The rear-screen actions call play() and pause() directly without updating
				// m_curPlayState. The tracked state can therefore differ from what listeners were
				// last told.
				if (isRecvMainUi() && m_isRecvWheelControl) {
					for (PlayStateInterface playStateInterface : mPlayStateInterfaces) {
						playStateInterface.play();
					}
				}
				return;
			} else if (TextUtils.equals(
					"xy.android.rightavin.come", action)) { // 右屏进入，自动暂停
				if (isRecvMainUi() && m_isRecvWheelControl) {
					for (PlayStateInterface playStateInterface : mPlayStateInterfaces) {
						playStateInterface.pause();
					}
				}
				return;
			} else if ("com.cyrolor.intent.android.MAINUI_UPDATE"
					.equals(action)) {
				String[] strings = intent
						.getStringArrayExtra(KEY_EXTRA_MAINUI);
				if (strings == null || strings.length == 0) {
					return;
				}
				int length = strings.length;

				// Wrapping the package name in question marks stops a longer name from matching.
				// For package com.a, an entry with ?com.a.b? does not contain ?com.a?.
				StringBuilder builder = new StringBuilder();
				builder.append("?").append(context.getPackageName())
						.append("?");
				String pkgname = builder.toString();

				// quitApp fires only for KillAppSync or CloseAppSync. With exactly three entries,
				// KillAppSync requires strings[2] to contain the wrapped package name and
				// CloseAppSync requires it not to. For package com.a,
				// ["KillAppSync","x","?com.a?"] quits and ["CloseAppSync","x","?com.a?"] returns.
				// With any other length, either command quits.
				if (("KillAppSync".equals(strings[0]) && length == 3 && !strings[2]
						.contains(pkgname))
						|| ("OpenAppSync".equals(strings[0]) && length == 3 && !strings[2]
								.contains(pkgname))
						|| ("CloseAppSync".equals(strings[0]) && length == 3 && strings[2]
								.contains(pkgname))
						|| !("KillAppSync".equals(strings[0]) || "CloseAppSync"
								.equals(strings[0])))
					return;
				for (PlayStateInterface playStateInterface : mPlayStateInterfaces) {
					playStateInterface.quitApp();
				}
				return;
			}

			// 打开界面之后不需要获取播放停止相关状态信息
			if (PLAY == nPlayStatus) {
				// PLAY is suppressed while a call, reverse or lock screen flag is set, or when the
				// last dispatched state is already PLAY. The ignition flag is already clear here,
				// since acc.on is the only action that passes the gate while it is set.
				if (m_isInCall || m_isBackoff || m_isLockScreen || m_isInBtCall) {
					return;
				}
				if (m_curPlayState == PLAY) {
					return;
				}
				m_curPlayState = PLAY;
				for (int i = 0; i < mPlayStateInterfaces.size(); i++) {
					mPlayStateInterfaces.get(i).play();
				}
			} else if (PAUSE == nPlayStatus) {
				// Worked case: acc.off while in PLAY sets m_isFlameout, so the state becomes STOP
				// and stop() is called. A later acc.on clears the flag and requests PLAY, and
				// since STOP differs from PLAY, the listeners get play().
				if (m_curPlayState == PAUSE || m_curPlayState == STOP) {
					return;
				}
				// Ignition off and lock screen give STOP rather than PAUSE. Once the state is STOP
				// or PAUSE, further pause requests are ignored until a PLAY goes through.
				if (m_isFlameout || m_isLockScreen) {
					m_curPlayState = STOP;
					for (PlayStateInterface playStateInterface : mPlayStateInterfaces) {
						playStateInterface.stop();
					}
				} else {
					m_curPlayState = PAUSE;
					for (PlayStateInterface playStateInterface : mPlayStateInterfaces) {
						playStateInterface.pause();
					}
				}
			}
		}
	};

	// 声控广播接收器
	private BroadcastReceiver mVoiceControlReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// The command extra is checked first, then switch_first, then input, so an intent
			// carrying several of them triggers only the first. Unknown command values do nothing.
			if ("xy.voice.control"
					.equals(action)) {
				if (intent.hasExtra("command")) {
					String command = intent
							.getStringExtra("command");

					if (TextUtils.equals(command,
							"nextpage")) {

						for (VoiceControlInterface voiceControlInterface : mVoiceControlInterfaces) {
							voiceControlInterface.nextPage();
						}
					} else if (TextUtils.equals(command,
							"prepage")) {
						for (VoiceControlInterface voiceControlInterface : mVoiceControlInterfaces) {
							voiceControlInterface.prePage();
						}
					} else if (TextUtils.equals(command,
							"sure")) {
						for (VoiceControlInterface voiceControlInterface : mVoiceControlInterfaces) {
							voiceControlInterface.sureOrCancel(true);
						}
					} else if (TextUtils.equals(command,
							"cancel")) {
						for (VoiceControlInterface voiceControlInterface : mVoiceControlInterfaces) {
							voiceControlInterface.sureOrCancel(false);
						}
					}
				} else if (intent.hasExtra("switch_first")) {
					try {
						// Yields 0 if the extra is stored with a non-int type, because getIntExtra
						// then returns the default.
						int nSwitch = intent.getIntExtra("switch_first", 0);
						for (VoiceControlInterface voiceControlInterface : mVoiceControlInterfaces) {
							voiceControlInterface.switchFirst(nSwitch);
							Logcat.d("==============callback.switchFirst(nSwitch);=============");
						}
					} catch (Exception e) {
						
					}
					
				} else if (intent.hasExtra("input")
						&& intent.hasExtra("input")) {
					for (VoiceControlInterface voiceControlInterface : mVoiceControlInterfaces) {
						voiceControlInterface
								.onContent(intent
										.getStringExtra("input"));
					}
				}
			}

		}
	};

	private BroadcastReceiver mFileBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Without mount listeners, mount, eject and scan broadcasts are all dropped.
			if (ListUtils.isEmpty(mMountedStateInterfaces)) {
				return;
			}

			String action = intent.getAction();
			if (TextUtils.equals(Intent.ACTION_MEDIA_MOUNTED, action)) {
				// The path is the URI path of the media, or empty when the intent carries no data;
				// eject follows the same rule.
				Uri uri = intent.getData();
				String path = "";
				if (uri != null) {
					path = uri.getPath();
				}
				for (MountedStateInterface mountedStateInterface : mMountedStateInterfaces) {
					mountedStateInterface.mount(path);
				}
			} else if (TextUtils.equals(Intent.ACTION_MEDIA_EJECT, action)) {
				Uri uri = intent.getData();
				String path = "";
				if (uri != null) {
					path = uri.getPath();
				}
				for (MountedStateInterface mountedStateInterface : mMountedStateInterfaces) {
					mountedStateInterface.eject(path);
				}
			} else if (TextUtils.equals(action,
					"xy.gala.scanstart")) {
				for (MountedStateInterface mountedStateInterface : mMountedStateInterfaces) {
					mountedStateInterface.scanStart();
				}
			} else if (TextUtils.equals(action,
					"xy.gala.scanfinished")) {
				for (MountedStateInterface mountedStateInterface : mMountedStateInterfaces) {
					mountedStateInterface.scanFinish();
				}
			}
		}
	};
}
