package com.cyrolor.stub.speech2.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.cyrolor.network.http.HttpRequestTest.Result;
import com.cyrolor.stub.speech2.network.bean.ResTuling;
import com.cyrolor.stub.speech2.network.bean.ResVoiceCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebApiTest {
	private WebServiceStandIn mServer;

	@Before
	public void setUp() throws Exception {
		mServer = WebServiceStandIn.start();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void chatReplyIsMappedIntoTheBeanWithItsList() {
		Result<ResTuling> result = new Result<ResTuling>(new ResTuling());
		TulingApi.getInstance().tulingRequest("从北京到上海的火车", result);
		result.await();

		assertNull(result.error);
		assertEquals(305000, result.bean.getCode());
		assertEquals(3, result.bean.getList().size());
		assertEquals("北京", result.bean.getList().get(0).getStart());
		assertEquals("上海", result.bean.getList().get(0).getTerminal());
		assertNotNull(result.bean.getList().get(0).getTrainnum());
	}

	@Test
	public void registrationIsRefused() {
		Result<ResVoiceCode> refused = new Result<ResVoiceCode>(new ResVoiceCode());
		RegisterApi.getVoiceRegisterCode(RuntimeEnvironment.getApplication(), refused);
		refused.await();
		assertEquals(0, refused.error.getCode());
	}
}
