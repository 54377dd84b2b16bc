/*
 * Checks phone commands against the Bluetooth headset state, which is set through Robolectric's
 * adapter shadow. With the headset connected, a name opens the contact screen, and a number is
 * dialled by an SOS broadcast only after replySpoken(). Without it, the Bluetooth activity opens
 * and nothing is dialled. Also covers a call with nobody named, operator slots from the cloud, and
 * a bare name with the phone app on top.
 */
package com.telnedex.quavador.quavador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import com.cyrolor.stub.speech2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneRulesTest {
	private final CommandRecorder mRecorder = new CommandRecorder();

	/**
	 * Enables the default adapter and sets the HEADSET profile state; the tests show this state
	 * choosing between calling and opening the Bluetooth screen.
	 */
	private void handsFree(boolean isConnected) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET,
				isConnected ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED);
	}

	private String text(int id) {
		return mRecorder.app.getString(id);
	}

	@Test
	public void callByNameOpensTheContactScreenWhenHandsFreeIsConnected() {
		handsFree(true);
		// A local parse with a person gives no reply and starts the contact action with user_name;
		// the raw words are the first shown line.
		assertNull(mRecorder.say("打电话给张三", "{\"domain\":\"phone\",\"action\":\"call\",\"person\":\"张三\"}"));
		Intent contact = mRecorder.started();
		assertEquals("com.cyrolor.stub.voice.assistant.contact", contact.getAction());
		assertEquals("张三", contact.getStringExtra("user_name"));
		assertEquals("打电话给张三", mRecorder.shown.get(0));
	}

	@Test
	public void callByNumberDialsOnceTheReplyIsSpoken() {
		handsFree(true);
		// A number from the cloud slot replies tip_word_server and stops listening; the dial
		// broadcast is withheld until replySpoken() reports that the reply was spoken.
		assertEquals(text(R.string.tip_word_server), mRecorder.cloud("打电话给10086", "电话", "拨打", "{\"电话号码\":\"10086\"}"));
		assertFalse(mRecorder.listenAgain);
		assertNull(mRecorder.broadcast("SOSActivity.action.BROADCAST"));
		mRecorder.replySpoken();
		assertArrayEquals(new String[] {"10086"},
				mRecorder.broadcast("SOSActivity.action.BROADCAST").getStringArrayExtra("XYSOSPHONENUM"));

		// The two-digit "12" is rejected with action_number_error and listening resumes, while the
		// five-digit "10086" above was accepted.
		assertEquals(text(R.string.action_number_error), mRecorder.cloud("打电话给12", "电话", "拨打", "{\"电话号码\":\"12\"}"));
		assertTrue(mRecorder.listenAgain);
	}

	@Test
	public void withoutHandsFreeTheBluetoothScreenOpens() {
		handsFree(false);
		// Without a headset, both a name and a number answer tip_connect_bluetooth and start the
		// Bluetooth main activity.
		assertEquals(text(R.string.tip_connect_bluetooth), mRecorder.say("打电话给张三", "{\"domain\":\"phone\",\"person\":\"张三\"}"));
		assertEquals("com.autochips.bluetooth.MainBluetoothActivity", mRecorder.started().getComponent().getClassName());
		assertEquals(text(R.string.tip_connect_bluetooth), mRecorder.say("打电话给10086", "{\"domain\":\"phone\",\"number\":\"10086\"}"));
		assertEquals("com.autochips.bluetooth", mRecorder.started().getComponent().getPackageName());
		// Even after the reply is spoken, no dial broadcast is recorded on this path.
		mRecorder.replySpoken();
		assertNull(mRecorder.broadcast("SOSActivity.action.BROADCAST"));
	}

	@Test
	public void withNobodyToCallTheUserIsAskedOrTheNaviAssistantGetsTheWords() {
		handsFree(true);
		// A call naming neither a person nor a number asks who to call, keeps listening, and also
		// opens the Bluetooth app.
		assertEquals(text(R.string.you_call_who), mRecorder.say("打电话", "{\"domain\":\"phone\",\"action\":\"call\"}"));
		assertTrue(mRecorder.listenAgain);
		assertEquals("com.autochips.bluetooth", mRecorder.started().getComponent().getPackageName());

		// With the navigation assistant on top, the same request is forwarded as the input extra
		// to that package, and the recorded buttons string becomes "false false 0".
		mRecorder.tasks("com.cyrolor.stub.voice_assistant2");
		mRecorder.say("打电话", "{\"domain\":\"phone\",\"action\":\"call\"}");
		Intent input = mRecorder.broadcast("xy.voice.control");
		assertEquals("打电话", input.getStringExtra("input"));
		assertEquals("com.cyrolor.stub.voice_assistant2", input.getPackage());
		assertEquals("false false 0", mRecorder.buttons);
	}

	@Test
	public void operatorIsCalledByNameAndForgottenByTheNextResult() {
		handsFree(true);
		// The operator slot is called by its name; the next local result naming a person replaces
		// it rather than reusing the operator.
		mRecorder.cloud("打给中国移动", "电话", "拨打", "{\"运营商\":\"中国移动\"}");
		assertEquals("中国移动", mRecorder.started().getStringExtra("user_name"));
		mRecorder.say("打电话给张三", "{\"domain\":\"phone\",\"person\":\"张三\"}");
		assertEquals("张三", mRecorder.started().getStringExtra("user_name"));
	}

	@Test
	public void withThePhoneAppOnTopAPlainNameIsCalled() {
		handsFree(true);
		// With the Bluetooth phone package on top, a bare name with no command words is treated as
		// a call and gives no reply.
		mRecorder.tasks("com.autochips.bluetooth");
		assertNull(mRecorder.say("李四"));
		assertEquals("李四", mRecorder.started().getStringExtra("user_name"));
	}
}
