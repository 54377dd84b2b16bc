/*
 * Checks HttpRequest against a local TestHttpServer. A JSON reply is mapped onto the fields of the
 * reply type given to the callback, failures come back as HttpError codes, and cancelled requests
 * never deliver a bean. Result records whichever callback arrived, and await() runs the main
 * looper until one has.
 */
package com.cyrolor.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyrolor.TestWait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
	private TestHttpServer mServer;

	public static class Item {
		private String name;
		private long size;
	}

	/**
	 * Field names match the JSON keys, and items is filled as a list of Item.
	 */
	public static class Reply {
		private int code;
		private double rate;
		private List<Item> items;
	}

	public static class ArrayReply {
		private List<Item> null_key;
	}

	/** What a request ended with: the bean or the error. */
	public static class Result<T> extends HttpRequest.HttpRequestCallback<T> {
		public T bean;
		public HttpRequest.HttpError error;

		/**
		 * The empty bean passed up tells the callback which reply type to map the JSON onto.
		 */
		public Result(T body) {
			super(body);
		}

		@Override
		public void onSuccess(T bean) {
			this.bean = bean;
		}

		@Override
		public void onFailure(HttpRequest.HttpError error) {
			this.error = error;
		}

		public Result<T> await() {
			// Either callback ends the wait, since a request reports only one of them.
			TestWait.until(() -> bean != null || error != null);
			return this;
		}
	}

	@Before
	public void setUp() throws Exception {
		mServer = new TestHttpServer();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private String serve(String path, String body) {
		return mServer.serve(path, body.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void getMapsTheJsonReplyByFieldName() {
		// code arrives as the string "200" yet lands in an int field, and 12345678901 is beyond
		// int, so size must be read as a long.
		String url = serve("/reply", "{\"code\":\"200\",\"rate\":1.5,\"items\":[{\"name\":\"一\",\"size\":12345678901}]}");
		Result<Reply> result = new Result<Reply>(new Reply());
		HttpRequest.request(url, result);
		result.await();

		assertNull(result.error);
		assertEquals(200, result.bean.code);
		assertEquals(1.5, result.bean.rate, 0);
		assertEquals("一", result.bean.items.get(0).name);
		assertEquals(12345678901L, result.bean.items.get(0).size);

		// a reply that is an array goes into the one field named null_key
		url = serve("/array", "[{\"name\":\"a\"},{\"name\":\"b\"}]");
		Result<ArrayReply> array = new Result<ArrayReply>(new ArrayReply());
		HttpRequest.request(url, array);
		array.await();
		assertEquals("b", array.bean.null_key.get(1).name);
	}

	@Test
	public void httpFailureAndBadJsonAreReportedAsErrors() {
		Result<Reply> missing = new Result<Reply>(new Reply());
		HttpRequest.request(mServer.url("/missing"), missing);
		// A path the server does not serve is an HTTP failure and gives error code 0.
		assertEquals(0, missing.await().error.getCode());

		Result<Reply> bad = new Result<Reply>(new Reply());
		HttpRequest.request(serve("/bad", "<html>busy</html>"), bad);
		// An HTML body where JSON was expected gives error code 1.
		assertEquals(1, bad.await().error.getCode());
	}

	@Test
	public void aUrlRequestedAgainAfterACancelIsCancelledAgain() {
		// The held path keeps its response open until release(), so the first request still
		// occupies the queue while the cancels are made.
		String url = mServer.serveHeld("/held", "{\"code\":\"1\"}".getBytes(StandardCharsets.UTF_8));
		Result<Reply> first = new Result<Reply>(new Reply());
		Result<Reply> second = new Result<Reply>(new Reply());
		Result<Reply> third = new Result<Reply>(new Reply());
		HttpRequest.request(url, first);
		// Each request to the URL is cancelled by its own call: the first by cancelAllTask, the
		// second and third each by cancelTask(url).
		HttpRequest.cancelAllTask();
		HttpRequest.request(url, second);
		HttpRequest.cancelTask(url);
		HttpRequest.request(url, third);
		HttpRequest.cancelTask(url);
		// requests run one at a time: once the next one has answered, the cancelled ones are over
		Result<Reply> next = new Result<Reply>(new Reply());
		HttpRequest.request(serve("/next", "{\"code\":\"2\"}"), next);
		mServer.release();

		// next answered with code 2, so the queue moved past the held request, and none of the
		// three cancelled requests delivered a bean.
		assertEquals(2, next.await().bean.code);
		assertNull(first.bean);
		assertNull(second.bean);
		assertNull(third.bean);
	}
}
