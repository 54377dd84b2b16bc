/*
 * Sends SMS text and reports results, and listens for incoming SMS, all through one lazily created
 * singleton bound to the first Context passed to getInstance. Outgoing text is split into parts,
 * and each part gets its own sent and delivery PendingIntent whose one-shot receiver turns the
 * system result into SmsCallback calls. Incoming messages reach mSmsReceiver once
 * registerSmsReceiver is called and are passed to onSmsContent, optionally only for senders
 * matching setSmsFilterNumber. removeInstance unregisters that receiver before dropping the
 * singleton.
 */
package com.cyrolor;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import java.util.List;

public class GlaSmsManager {
	private TelephonyManager mTelephonyManager;
	private SmsManager mSysManger;
	private static GlaSmsManager instance = null;
	private Context mContext = null;
	private IntentFilter mFilter = null;
	private static final String SMS_RECEIVER = "android.provider.Telephony.SMS_RECEIVED";
	private boolean isRegisterRecv = false;
	private String[] mFilterPhoneNumber = null;
	// numbers the sent and delivery actions, so each part's result reaches only its own receiver
	private static int mSmsIntentCount = 0;
	
	public static interface SmsCallback {
		public void onSmsSuccess();
		public void onSmsFailure();
		public void onSmsContent(String phoneNum, String smsContent);
	}

	private SmsCallback mSmsCallback = null;
	
	private GlaSmsManager(Context context) {
		mContext = context;
		mSysManger = SmsManager.getDefault();
	}
	
	public static GlaSmsManager getInstance(Context context) {
		// Later calls ignore their context argument and return the existing instance until
		// removeInstance clears it.
		if (instance == null) {
			instance = new GlaSmsManager(context);
		}
		return instance;
	}
	
	public static void removeInstance() {
		if (instance != null) {
			instance.unregisterSmsReceiver();
		}
		instance = null;
	}
	
	public void setSmsCallback(SmsCallback smsCallback) {
		mSmsCallback = smsCallback;
	}
	
	public void setSmsFilterNumber(String[] filterNumbers) {
		mFilterPhoneNumber = filterNumbers;
	}
	
	public void unregisterSmsReceiver() {
		// The flag makes repeated unregister calls, including the one from removeInstance, a no-op
		// after the first.
		if (isRegisterRecv) {
			isRegisterRecv = false;
			mContext.unregisterReceiver(mSmsReceiver);
		}
	}
	
	public void registerSmsReceiver() {
		if (mFilter == null) {
			mFilter = new IntentFilter();
			mFilter.addAction(SMS_RECEIVER);
		}
		mContext.registerReceiver(mSmsReceiver, mFilter);
		isRegisterRecv = true;
	}
	
	public void sendTextMessage(Context mContext, String toAddress, String content) {
		boolean isCanUse = isSimCanUse(mContext);
		if (isCanUse) {
			// divideMessage splits content into parts that each fit one SMS; every part is sent
			// separately, so a three-part message can raise up to three sent and three delivery
			// callbacks.
			List<String> contents = mSysManger.divideMessage(content);
			for (final String msg : contents) {
				mSysManger.sendTextMessage(toAddress, null, msg,
						getSentIntent(mContext), getDeliveryIntent(mContext));
			}
		} else {
			// With no ready SIM the failure callback fires once, synchronously, and nothing is
			// sent.
			if (mSmsCallback != null) {
				mSmsCallback.onSmsFailure();
			}
		}
	}
	
	public void sendTextMessage(Context mContext, String[] toAddress, String content) {
		boolean isCanUse = isSimCanUse(mContext);
		if (isCanUse) {
			List<String> contents = mSysManger.divideMessage(content);
			// Each address receives every part; a null or empty address array sends nothing and
			// raises no callback.
			if (toAddress != null && toAddress.length != 0) {
				for (final String add : toAddress) {
					for (final String msg : contents) {
						mSysManger.sendTextMessage(add, null, msg,
								getSentIntent(mContext), getDeliveryIntent(mContext));
					}
				}
			}
		} else {
			if (mSmsCallback != null) {
				mSmsCallback.onSmsFailure();
			}
		}
	}
	
	private boolean isSimCanUse(Context mContext) {
		boolean isCanable = false;
		try {
			// The TelephonyManager is looked up once from the first context and reused; any
			// exception leaves the result false.
			if (mTelephonyManager == null) {
				mTelephonyManager = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
			}
			final int simState = mTelephonyManager.getSimState();
			if (TelephonyManager.SIM_STATE_READY == simState) {
				isCanable = true;
			}
		} catch (Exception e) {
		}
		return isCanable;
	}
	
	// create the pending intents, that will notify when message is sent by the system
	private PendingIntent getSentIntent(Context mContext) {
		// PendingIntent.getBroadcast with the same action and request code would hand back one
		// shared PendingIntent, hence the suffix; the first two-part send uses SENT_SMS_ACTION0,
		// DELIVERED_SMS_ACTION1, SENT_SMS_ACTION2 and DELIVERED_SMS_ACTION3.
		String SENT_SMS_ACTION = "SENT_SMS_ACTION" + (mSmsIntentCount++);
		final Intent sentIntent = new Intent(SENT_SMS_ACTION);
		final PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0, sentIntent, 0);

		// register the Broadcast Receiver for when SMS is sent
		mContext.registerReceiver(new BroadcastReceiver(){
			@Override
			public void onReceive(Context _context, Intent _intent){
				// Other result codes, such as no service, raise no callback, but the receiver
				// still unregisters itself.
				switch (getResultCode()){
				case Activity.RESULT_OK:
					if (mSmsCallback != null) {
						mSmsCallback.onSmsSuccess();
					}
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					if (mSmsCallback != null) {
						mSmsCallback.onSmsFailure();
					}
                    break;
            	case SmsManager.RESULT_ERROR_NULL_PDU:
					if (mSmsCallback != null) {
						mSmsCallback.onSmsFailure();
					}
                    break;
            	case SmsManager.RESULT_ERROR_RADIO_OFF:
					if (mSmsCallback != null) {
						mSmsCallback.onSmsFailure();
					}
                    break;
				}
				// Inside this receiver mContext is the method parameter, so after the first
				// broadcast it unregisters from the same context it was registered on.
				mContext.unregisterReceiver(this);
			}
		}, new IntentFilter(SENT_SMS_ACTION));
		return sentPI;
	}

	// create the pending intents, that will notify when message is
	// successfully received by intended recipient
	private PendingIntent getDeliveryIntent(Context mContext) {
		String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION" + (mSmsIntentCount++);
		final Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
		final PendingIntent deliverPI = PendingIntent.getBroadcast(mContext, 0, deliverIntent, 0);

		// register the Broadcast Receiver for when SMS is delivered
		mContext.registerReceiver(new BroadcastReceiver(){
			@Override
			public void onReceive(Context _context, Intent _intent){
				// Any delivery broadcast counts as success; the delivery report's content is not
				// examined.
				if (mSmsCallback != null) {
					mSmsCallback.onSmsSuccess();
				}
				mContext.unregisterReceiver(this);
			}
		}, new IntentFilter(DELIVERED_SMS_ACTION));
		return deliverPI;
	}
	
	private BroadcastReceiver mSmsReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(SMS_RECEIVER)) {
				SmsMessage[] messages = null;
				final Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// A multi-part SMS arrives as several PDUs in the pdus extra, each parsed into
					// its own SmsMessage; a broadcast without extras is ignored.
					final Object[] pdus = (Object[]) bundle.get("pdus");
					messages = new SmsMessage[pdus.length];
					for (int i = 0; i < messages.length; i++) {
						byte[] pdu = (byte[]) pdus[i];
						messages[i] = SmsMessage.createFromPdu(pdu);
					}
				} else {
					return;
				}
				
				boolean isGetData = false;
				for (final SmsMessage msg : messages) {
					final String smsNumber = msg.getOriginatingAddress();
					// With a filter, the first message whose sender matches is reported and the
					// outer loop stops, so at most one callback fires per broadcast; without a
					// filter every part is reported separately.
					if (mFilterPhoneNumber != null) {
						// match on the first 10 characters of the sender address
						for (String number : mFilterPhoneNumber) {
							// Senders shorter than 10 characters never match; sender
							// "1234567890123" compares its prefix "1234567890" to each entry.
							if (smsNumber.length() >= 10 && smsNumber.substring(0, 10).equals(number)) {
								isGetData = true;
								final String strContent = msg.getMessageBody();
								if (mSmsCallback != null) {
									mSmsCallback.onSmsContent(smsNumber, strContent);
								}
								break;
							} else {
								continue;
							}
						}
					} else {
						final String strContent = msg.getMessageBody();
						if (mSmsCallback != null) {
							mSmsCallback.onSmsContent(smsNumber, strContent);
						}
					}
					if (isGetData) {
						break;
					} else {
						continue;
					}
				}
			}
		}
	};
}
