package com.telnedex.quavador.quavador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyrolor.AppManager;
import com.cyrolor.TestWait;
import com.cyrolor.network.http.HttpRequest;
import com.cyrolor.stub.speech2.ACT_Train;
import com.cyrolor.stub.speech2.R;
import com.cyrolor.stub.speech2.network.api.RegisterApi;
import com.cyrolor.stub.speech2.network.api.TulingApi;
import com.cyrolor.stub.speech2.network.api.WebServiceStandIn;
import com.cyrolor.stub.speech2.network.bean.ResTuling;
import com.cyrolor.stub.speech2.network.bean.ResVoiceCode;
import com.telnedex.quavador.quavador.util.CacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sentences no rule takes go to the chat service; its reply codes decide what follows. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {
	private final CommandRecorder mRecorder = new CommandRecorder();
	private WebServiceStandIn mServer;

	@Before
	public void setUp() throws Exception {
		mServer = WebServiceStandIn.start();
		// Each test starts on the first account; the used-up-key test switches away from it.
		TulingApi.getInstance().setAccount(0);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private String text(int id) {
		return mRecorder.app.getString(id);
	}

	/** Says the sentence: the wait is announced at once; returns the reply that follows. */
	private String chat(String sentence) {
		// The immediate announcement is get_network_data, xiaole and searing joined, spoken with
		// listening on.
		assertEquals(text(R.string.get_network_data) + text(R.string.xiaole) + text(R.string.searing), mRecorder.say(sentence));
		assertTrue(mRecorder.listenAgain);
		// The chat reply comes later as the second spoken entry. The list is cleared after it so
		// the next chat again finds its reply at index 1.
		TestWait.until(() -> mRecorder.spoken.size() == 2);
		String reply = mRecorder.spoken.remove(1);
		mRecorder.spoken.clear();
		return reply;
	}

	/** Requests run one after another: once a later one is answered, the reply before it has been handled. */
	private void awaitPendingReply() {
		// The one-slot array lets the anonymous callback hand back its result; failure also fills
		// it, so the wait ends either way.
		ResVoiceCode[] answer = new ResVoiceCode[1];
		RegisterApi.getVoiceRegisterCode(mRecorder.app, new HttpRequest.HttpRequestCallback<ResVoiceCode>(new ResVoiceCode()) {
			@Override
			public void onSuccess(ResVoiceCode bean) {
				answer[0] = bean;
			}

			@Override
			public void onFailure(HttpRequest.HttpError error) {
				answer[0] = new ResVoiceCode();
			}
		});
		TestWait.until(() -> answer[0] != null);
	}

	@Test
	public void aTextReplyIsSpokenInTheAssistantsNameAndListensAgain() {
		assertEquals("你说的是“今天天气怎么样”", chat("今天天气怎么样"));
		assertTrue(mRecorder.listenAgain);
		// The service's name in the sentence comes back as the assistant's own name, both spoken
		// and shown.
		assertEquals("你说的是“" + text(R.string.xiaole) + "会唱歌吗”", chat("图灵机器人会唱歌吗"));
		assertEquals("你说的是“" + text(R.string.xiaole) + "会唱歌吗”", mRecorder.shown.get(mRecorder.shown.size() - 1));

		CacheUtils.getInstance().setViewShowState(false);
		mRecorder.say("讲个笑话");
		awaitPendingReply();
		// With the panel marked hidden, only the wait announcement was spoken: the reply, handled
		// before the later request was answered, is dropped.
		assertEquals(1, mRecorder.spoken.size());
	}

	@Test
	public void aWebPageIsOpenedAfterItsText() {
		assertEquals("亲，已帮您找到相关网页", chat("百度的网址"));
		assertFalse(mRecorder.listenAgain);
		Intent page = mRecorder.started();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString(), page.getDataString().startsWith("http://127.0.0.1:"));
	}

	@Test
	public void trainAndMenuListsAreShownOnTheTrainScreen() {
		// Each question is paired with its expected reply code: 305000 for trains, 308000 for
		// recipes.
		String[][] questions = {{"北京到上海的火车", "305000"}, {"红烧肉怎么做", "308000"}};
		for (String[] question : questions) {
			chat(question[0]);
			assertFalse(mRecorder.listenAgain);
			Intent train = mRecorder.started();
			assertEquals(ACT_Train.class.getName(), train.getComponent().getClassName());
			assertEquals(question[0], train.getStringExtra("info"));
			// The full response reaches the train screen through AppManager's data slot.
			ResTuling data = (ResTuling) AppManager.getAppManager().getData();
			assertEquals(Integer.parseInt(question[1]), data.getCode());
			assertTrue(data.getList().size() > 0);
		}
	}

	@Test
	public void aUsedUpKeySwitchesToTheOtherAccountSilently() {
		// With a one-request limit, the second sentence finds its key used up and speaks nothing
		// beyond the announcement; the third chat is answered normally on the other account.
		mServer.setRequestLimit(1);
		chat("你好");
		mRecorder.say("你好吗");
		awaitPendingReply();
		assertEquals(1, mRecorder.spoken.size());
		mRecorder.spoken.clear();
		assertEquals("你说的是“在吗”", chat("在吗"));
	}

	@Test
	public void anUnreachableServiceAsksToTryAgainLater() {
		String address = System.getProperty(TulingApi.URL_PROPERTY);
		mServer.stop();
		// The address is set back after stop, so requests still go to the now-closed port and fail
		// to connect.
		System.setProperty(TulingApi.URL_PROPERTY, address);
		assertEquals(text(R.string.tip_network_weak_speak), chat("今天天气怎么样"));
		assertTrue(mRecorder.listenAgain);
	}
}
