/*
 * Checks, under Robolectric, how spoken or cloud-parsed map requests become either a route-search
 * activity start or a broadcast to the map receiver. Each test feeds text, and for cloud calls a
 * domain pair and a JSON slot object, through the shared recorder, then reads the recorded start
 * or broadcast and inspects its extras. Map-control commands reach the map only after a map
 * package is set as the top task.
 */
package com.telnedex.quavador.quavador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.cyrolor.stub.speech2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationRulesTest {
	/**
	 * Action that every route-search start must carry; search() fails the test on any other
	 * action.
	 */
	private static final String POI_SEARCH = "com.cyrolor.stub.voice.assistant.poisearch2";
	private static final String MAP = "AUTONAVI_STANDARD_BROADCAST_RECV";
	/**
	 * JUnit builds a new instance for each test method, so each test gets its own recorder and no
	 * starts, broadcasts or tasks carry over.
	 */
	private final CommandRecorder mRecorder = new CommandRecorder();

	private String text(int id) {
		return mRecorder.app.getString(id);
	}

	private Intent search() {
		// Asserts that the activity start the recorder returns is the route search before any of
		// its extras are read.
		Intent intent = mRecorder.started();
		assertEquals(POI_SEARCH, intent.getAction());
		return intent;
	}

	@Test
	public void aDestinationStartsTheRouteSearchAndTheSearchingTextIsShownNotSpoken() {
		// A destination slot gives no spoken reply (null), and the searching text is the last
		// shown line instead.
		assertNull(mRecorder.cloud("导航到天安门", "地图", "地图", "{\"终点\":\"天安门\"}"));
		assertEquals("天安门", search().getStringExtra("dest_name"));
		assertEquals(text(R.string.searing), mRecorder.shown.get(mRecorder.shown.size() - 1));

		// Without an end-point slot, the destination-type slot becomes dest_name.
		mRecorder.cloud("去最近的加油站", "地图", "地图", "{\"目的地类型\":\"加油站\"}");
		assertEquals("加油站", search().getStringExtra("dest_name"));
		// With an empty slot object, the raw words themselves, "导航", are searched.
		mRecorder.cloud("导航", "地图", "地图", "{}");
		assertEquals("导航", search().getStringExtra("dest_name"));
	}

	@Test
	public void nearbySearchByCategoryOrByPlaceName() {
		mRecorder.cloud("附近的酒店", "地图", "地图", "{\"周边\":\"酒店\"}");
		// around_name is an index chosen by category: the hotel slot gives 0, the cinema
		// point-of-interest slot gives 3, and the hunger text gives 1; the default -1 makes a
		// missing extra fail.
		assertEquals(0, search().getIntExtra("around_name", -1));
		mRecorder.cloud("附近的影院", "地图", "地图", "{\"兴趣点\":\"影院\"}");
		assertEquals(3, search().getIntExtra("around_name", -1));
		mRecorder.cloud("附近的银行", "地图", "地图", "{\"周边\":\"银行\"}");
		// For the bank category, the test reads around_add, which carries the name itself.
		assertEquals("银行", search().getStringExtra("around_add"));
		// Local text with no JSON also starts a nearby search and returns no reply.
		assertNull(mRecorder.say("我饿了"));
		assertEquals(1, search().getIntExtra("around_name", -1));
	}

	@Test
	public void mapControlCommandsGoToTheMapOnlyWhenItIsOnTop() {
		// With no map task registered, the command returns only control_map_prompt, and no
		// broadcast with the map action is recorded.
		assertEquals(text(R.string.control_map_prompt), mRecorder.say("放大地图", "{\"domain\":\"map_control\",\"action\":\"add\"}"));
		assertNull(mRecorder.broadcast(MAP));

		// Registering the map package as the running task moves every later command in this test
		// onto the broadcast path.
		mRecorder.tasks("com.autonavi.amapauto");
		assertEquals(text(R.string.add_max_prompt), mRecorder.say("放大地图", "{\"domain\":\"map_control\",\"action\":\"add\"}"));
		Intent zoom = mRecorder.broadcast(MAP);
		// Zoom sends KEY_TYPE 10027 with EXTRA_TYPE 1 and EXTRA_OPERA 0; the traffic-off and 3D
		// commands are told apart here only by EXTRA_OPERA 1 and 2.
		assertEquals(10027, zoom.getIntExtra("KEY_TYPE", 0));
		assertEquals(1, zoom.getIntExtra("EXTRA_TYPE", -1));
		assertEquals(0, zoom.getIntExtra("EXTRA_OPERA", -1));
		assertEquals(text(R.string.close_tmc_prompt), mRecorder.say("关闭路况", "{\"domain\":\"map_control\",\"action\":\"close_tmc\"}"));
		assertEquals(1, mRecorder.broadcast(MAP).getIntExtra("EXTRA_OPERA", -1));
		assertEquals(text(R.string.change_3d_prompt), mRecorder.say("三维视图", "{\"domain\":\"map_control\",\"action\":\"change_3d\"}"));
		assertEquals(2, mRecorder.broadcast(MAP).getIntExtra("EXTRA_OPERA", -1));
		assertEquals(text(R.string.search_whole_prompt), mRecorder.say("查看全程", "{\"domain\":\"map_control\",\"action\":\"search_whole\"}"));
		// The whole-route view is checked by its KEY_TYPE alone, 10006, which differs from the
		// zoom key.
		assertEquals(10006, mRecorder.broadcast(MAP).getIntExtra("KEY_TYPE", 0));
	}

	@Test
	public void theNaviPageOpensTheNavigationAppAndTheNaviAssistantOnTopTakesAnyPlace() {
		// Installs a package with a navigation label; the navi-page command then starts that
		// package.
		mRecorder.install("com.example.navi", "凯立德导航");
		assertEquals(text(R.string.gotoed_navi), mRecorder.say("切换到导航界面"));
		assertEquals("com.example.navi", mRecorder.started().getPackage());

		// With the navigation assistant package on top, a bare place name with no command words
		// goes straight to the route search as dest_name.
		mRecorder.tasks("com.cyrolor.stub.voice_assistant2");
		mRecorder.say("西单大悦城");
		assertEquals("西单大悦城", search().getStringExtra("dest_name"));
	}
}
