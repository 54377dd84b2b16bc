/*
 * Tests ACT_Train against a WebServiceStandIn that is started before each test and stopped after
 * it. askAndOpen sends a question through TulingApi, waits for the reply and leaves its bean in
 * AppManager. It then returns the intent that opens the screen, with the question in "info". A
 * train reply gives three rows, spoken when tapped or when chosen by voice through the static
 * instance. A recipe reply sent to the open screen gives two rows that open their detail URL.
 * Spoken text is read from the last receivedata broadcast.
 */
package com.cyrolor.stub.speech2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrolor.AppManager;
import com.cyrolor.network.http.HttpRequestTest.Result;
import com.cyrolor.stub.speech2.network.api.TulingApi;
import com.cyrolor.stub.speech2.network.api.WebServiceStandIn;
import com.cyrolor.stub.speech2.network.bean.ResTuling;
import com.cyrolor.stub.speech2.network.bean.ResTulingListData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrainScreenTest {
	private WebServiceStandIn mServer;
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		mServer = WebServiceStandIn.start();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** The chat reply to this question, then the intent TulingUtils.gotoTrainActivity sends with it. */
	private Intent askAndOpen(String question) {
		// The Result is given a fresh ResTuling to fill, and await() blocks the test until the
		// request has answered.
		Result<ResTuling> reply = new Result<ResTuling>(new ResTuling());
		TulingApi.getInstance().tulingRequest(question, reply);
		// This has to happen before the screen is built, since the intent carries only the
		// question text.
		AppManager.getAppManager().setData(reply.await().bean);
		return new Intent(mApp, ACT_Train.class).putExtra("info", question).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	private String lastSpokenContent() {
		List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
		// The latest broadcast must be the receivedata action, and its content extra is the text
		// to be spoken.
		Intent last = sent.get(sent.size() - 1);
		assertEquals("com.speech.action.receivedata", last.getAction());
		return last.getStringExtra("content");
	}

	@Test
	public void trainListIsShownAndARowChosenByTapOrVoiceIsSpoken() {
		ActivityController<ACT_Train> controller = Robolectric.buildActivity(ACT_Train.class, askAndOpen("从北京到上海的火车")).setup();
		// Runs pending main-looper work so the rows are filled before they are read.
		ShadowLooper.idleMainLooper();
		ACT_Train train = controller.get();
		assertEquals("从北京到上海的火车", ((TextView) train.findViewById(R.id.toolbar_title)).getText().toString());
		ListView list = (ListView) train.findViewById(R.id.train_list);
		// The train question gets three trains back from the server.
		assertEquals(3, list.getAdapter().getCount());
		ResTulingListData first = (ResTulingListData) list.getAdapter().getItem(0);
		// Train rows are numbered from 1, so row 0 shows "1. " followed by its train number.
		assertEquals("1. " + first.getTrainnum(), ((TextView) list.getChildAt(0).findViewById(R.id.item_train_title)).getText().toString());

		list.performItemClick(list.getChildAt(0), 0, 0);
		// The spoken line is the start time, then "从北京到上海", then the train number, with no
		// separators.
		assertEquals(first.getStarttime() + "从北京到上海" + first.getTrainnum(), lastSpokenContent());

		// QuavadorService drives the open list by voice through the static instance ("the second one")
		ResTulingListData second = (ResTulingListData) list.getAdapter().getItem(1);
		// switchFirst counts from 1, so 2 picks adapter item 1, the second train.
		ACT_Train.getTrainActivity().switchFirst(2);
		assertEquals(second.getStarttime() + "从北京到上海" + second.getTrainnum(), lastSpokenContent());
		ACT_Train.getTrainActivity().nextPage();
		// Paging forward and back is only exercised here, with nothing checked after it.
		ACT_Train.getTrainActivity().prePage();
		ACT_Train.getTrainActivity().quitApp();
		assertTrue(train.isFinishing());
		// The static instance is expected to be cleared only once destroy has run.
		controller.destroy();
		assertEquals(null, ACT_Train.getTrainActivity());
	}

	@Test
	public void menuReplyReplacesTheListAndATappedRowOpensItsPage() {
		ActivityController<ACT_Train> controller = Robolectric.buildActivity(ACT_Train.class, askAndOpen("从北京到上海的火车")).setup();
		// a later recipe question reuses the open screen (singleTask)
		controller.newIntent(askAndOpen("红烧肉怎么做"));
		ShadowLooper.idleMainLooper();
		ACT_Train train = controller.get();
		assertEquals("红烧肉怎么做", ((TextView) train.findViewById(R.id.toolbar_title)).getText().toString());
		ListView list = (ListView) train.findViewById(R.id.train_list);
		assertEquals(2, list.getAdapter().getCount());
		ResTulingListData dish = (ResTulingListData) list.getAdapter().getItem(0);
		// Recipe rows show the dish name with no number in front of it.
		assertEquals(dish.getName(), ((TextView) list.getChildAt(0).findViewById(R.id.item_train_title)).getText().toString());

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent page = shadowOf(train).getNextStartedActivity();
		// A tapped recipe row starts an ACTION_VIEW intent for the dish's detail URL.
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(dish.getDetailurl(), page.getDataString());
		// The spoken text is xiaole followed by search_details_info, joined with no separator.
		assertEquals(train.getString(R.string.xiaole) + train.getString(R.string.search_details_info), lastSpokenContent());
	}
}
