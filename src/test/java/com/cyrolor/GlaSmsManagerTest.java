/*
 * Checks GlaSmsManager's sending and receiving of text messages under Robolectric, logging every
 * callback as a string in mEvents so one assertion checks both which callbacks came and in what
 * order. Each test gets the shared instance through manager(), which also installs the logging
 * callback. tearDown drops that instance so nothing carries into the next test. Send results are
 * driven by firing the PendingIntent that the shadow SmsManager kept. Received messages are driven
 * by broadcasting hand-built PDUs, and idling the main looper then delivers both kinds to the
 * manager's receivers.
 */
package com.cyrolor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlaSmsManagerTest {
	/**
	 * Each entry is "success", "failure" or "number:text", appended in the order the callbacks
	 * arrive.
	 */
	private final List<String> mEvents = new ArrayList<String>();
	private final Application mApplication = RuntimeEnvironment.getApplication();

	/**
	 * Calling this again only replaces the callback on the same instance, so later calls within
	 * one test keep appending to the same mEvents list.
	 */
	private GlaSmsManager manager() {
		GlaSmsManager manager = GlaSmsManager.getInstance(mApplication);
		manager.setSmsCallback(new GlaSmsManager.SmsCallback() {
			@Override
			public void onSmsSuccess() {
				mEvents.add("success");
			}

			@Override
			public void onSmsFailure() {
				mEvents.add("failure");
			}

			@Override
			public void onSmsContent(String phoneNum, String smsContent) {
				mEvents.add(phoneNum + ":" + smsContent);
			}
		});
		return manager;
	}

	@After
	public void tearDown() {
		// Without this, the next test would get the instance, with the callback and receivers,
		// that this test left behind.
		GlaSmsManager.removeInstance();
	}

	/** A received GSM message (SMS-DELIVER) from a national number, text in UCS-2. */
	private static byte[] pdu(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre address
		pdu.write(0x04); // SMS-DELIVER
		// The address length counts digits, not bytes: 11 for "13800138000".
		pdu.write(from.length());
		pdu.write(0x81);
		// Digits are packed two to a byte with each pair swapped, so an odd count is padded with
		// F. "13800138000" becomes "13800138000F": its first pair "13" is written as 0x31 and its
		// last pair "0F" as 0xF0.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0x00); // protocol
		pdu.write(0x08); // UCS-2
		pdu.writeBytes(new byte[] {0x52, 0x10, 0x30, 0x21, 0x43, 0x65, 0x00});
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// The user-data length is the byte count of the UTF-16BE text, two per character, so "你好"
		// gives 4.
		pdu.write(body.length);
		pdu.writeBytes(body);
		return pdu.toByteArray();
	}

	@Test
	public void sendReportsTheRadioResultAndNeedsAReadySim() throws Exception {
		// splitting the text asks the phone's SMS service for its subscription: Robolectric has none
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override
			public IBinder asBinder() {
				return new Binder();
			}
		});
		TelephonyManager telephony = (TelephonyManager) mApplication.getSystemService(Context.TELEPHONY_SERVICE);
		// With the SIM absent, the first send must report failure on its own, with no sent intent
		// to fire.
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		manager().sendTextMessage(mApplication, "10086", "查询余额");
		assertEquals(Arrays.asList("failure"), mEvents);

		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		manager().sendTextMessage(mApplication, "10086", "查询余额");
		// The shadow keeps the parameters of the last send, including the sent PendingIntent the
		// manager waits on for the radio result.
		assertEquals("10086", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		// Firing the sent intent with RESULT_ERROR_RADIO_OFF must lead to onSmsFailure; the
		// manager's receiver only sees it once the main looper runs.
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()
				.send(mApplication, SmsManager.RESULT_ERROR_RADIO_OFF, null);
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("failure", "failure"), mEvents);

		manager().sendTextMessage(mApplication, "10086", "查询余额");
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()
				.send(mApplication, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		// the receiver of the previous message is gone: one result, reported once
		assertEquals(Arrays.asList("failure", "failure", "success"), mEvents);

		// sent to two numbers: the second message's result is reported once, for it alone
		manager().sendTextMessage(mApplication, new String[] {"10086", "10010"}, "查询余额");
		// Only the last message's sent intent is fired, so exactly one more success must follow,
		// not one per number.
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()
				.send(mApplication, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("failure", "failure", "success", "success"), mEvents);
	}

	@Test
	public void onlyMessagesFromFilteredNumbersAreHandedOn() {
		GlaSmsManager manager = manager();
		// The filter entry is ten digits, the first ten of the eleven-digit sender that gets
		// through, so matching is not plain equality. "13900139000" neither equals nor contains
		// the filter entry, and its message is dropped.
		manager.setSmsFilterNumber(new String[] {"1380013800"});
		manager.registerSmsReceiver();

		mApplication.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {pdu("13900139000", "广告")}));
		mApplication.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {pdu("13800138000", "你好")}));
		ShadowLooper.idleMainLooper();

		// Only the filtered sender's message is handed on, logged as number:text.
		assertEquals(Arrays.asList("13800138000:你好"), mEvents);

		// receiving stopped and started again
		manager.unregisterSmsReceiver();
		// After unregistering and registering again, exactly one event is added, so the receiver
		// does not end up registered twice.
		manager.registerSmsReceiver();
		mApplication.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {pdu("13800138000", "再见")}));
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("13800138000:你好", "13800138000:再见"), mEvents);
	}
}
