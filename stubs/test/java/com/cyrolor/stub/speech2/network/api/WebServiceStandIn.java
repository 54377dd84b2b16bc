package com.cyrolor.stub.speech2.network.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the two web services the app calls, on localhost at a free port:
 * - the chat service behind TulingApi (path /openapi/api): it answers the asked "info" in the
 *   reply codes the app handles: a question naming a train (火车/列车) gets a train list (305000)
 *   built from its "从A到B"; a recipe question (菜谱/怎么做) a menu list (308000) for the dish
 *   asked; a web page question (网址/网站/打开网页) a url (200000); anything else a text reply
 *   (100000) answering with the asked text; a key that has used up its requests (see
 *   setRequestLimit) gets 40004 instead;
 * - the registration server behind RegisterApi (path /register): a licence server, it refuses
 *   every request (HTTP 403 Forbidden, no serial).
 * start() points both APIs here through their system properties; stop() takes that back.
 */
public class WebServiceStandIn {
	private static final Pattern ROUTE = Pattern.compile("(?:.*从)?(.+?)到(.+?)(?:的|去|火车|列车|$)");
	private final HttpServer mServer;
	private final String mAddress;
	private final Map<String, Integer> mAsked = new HashMap<String, Integer>();
	private volatile int mRequestLimit = Integer.MAX_VALUE;

	private WebServiceStandIn() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mAddress = "http://127.0.0.1:" + mServer.getAddress().getPort();
		mServer.createContext("/openapi/api", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String form = readForm(exchange);
				String info = readParameter(form, "info");
				try {
					JSONObject usedUp = new JSONObject().put("code", 40004).put("text", "当天请求次数已用完");
					reply(exchange, (isUsedUp(readParameter(form, "key")) ? usedUp : chat(info == null ? "" : info)).toString());
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
		mServer.createContext("/register", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(403, -1);
				exchange.close();
			}
		});
	}

	public static WebServiceStandIn start() throws IOException {
		WebServiceStandIn standIn = new WebServiceStandIn();
		standIn.mServer.start();
		System.setProperty(TulingApi.URL_PROPERTY, standIn.mAddress + "/openapi/api");
		System.setProperty(RegisterApi.URL_PROPERTY, standIn.mAddress + "/register");
		return standIn;
	}

	public void stop() {
		System.clearProperty(TulingApi.URL_PROPERTY);
		System.clearProperty(RegisterApi.URL_PROPERTY);
		mServer.stop(0);
	}

	/** Each key may ask this many questions; past that it is answered 40004. */
	public void setRequestLimit(int limit) {
		mRequestLimit = limit;
	}

	private boolean isUsedUp(String key) {
		Integer asked = mAsked.get(key);
		asked = asked == null ? 1 : asked + 1;
		mAsked.put(key, asked);
		return asked > mRequestLimit;
	}

	private JSONObject chat(String info) throws JSONException {
		JSONObject reply = new JSONObject();
		if (info.contains("火车") || info.contains("列车")) {
			Matcher route = ROUTE.matcher(info);
			boolean hasRoute = route.find();
			String start = hasRoute ? route.group(1) : "";
			String terminal = hasRoute ? route.group(2) : "";
			JSONArray list = new JSONArray();
			String[][] trains = {{"G101", "07:00"}, {"D305", "09:30"}, {"K11", "21:15"}};
			for (String[] train : trains) {
				list.put(new JSONObject().put("trainnum", train[0]).put("start", start).put("terminal", terminal)
						.put("starttime", train[1]).put("detailurl", mAddress + "/train/" + train[0]));
			}
			reply.put("code", 305000).put("text", "亲，已帮您找到" + start + "到" + terminal + "的列车信息").put("list", list);
		} else if (info.contains("菜谱") || info.contains("怎么做")) {
			String dish = info.replace("菜谱", "").replace("怎么做", "").replace("的", "").trim();
			JSONArray list = new JSONArray();
			for (int i = 1; i <= 2; i++) {
				list.put(new JSONObject().put("name", dish + i).put("info", dish + "的做法" + i)
						.put("detailurl", mAddress + "/menu/" + i));
			}
			reply.put("code", 308000).put("text", "亲，已帮您找到" + dish + "的菜谱").put("list", list);
		} else if (info.contains("网址") || info.contains("网站") || info.contains("打开网页")) {
			reply.put("code", 200000).put("text", "亲，已帮您找到相关网页").put("url", mAddress + "/web?q=" + info.hashCode());
		} else {
			reply.put("code", 100000).put("text", "你说的是“" + info + "”");
		}
		return reply;
	}

	/** The form body (POST) or the query (GET). */
	private static String readForm(HttpExchange exchange) throws IOException {
		String form = exchange.getRequestURI().getRawQuery();
		if ("POST".equals(exchange.getRequestMethod())) {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			form = body.toString("UTF-8");
		}
		return form;
	}

	/** The named parameter of the form, or null. */
	private static String readParameter(String form, String name) throws IOException {
		if (form != null) {
			for (String pair : form.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0 && URLDecoder.decode(pair.substring(0, equals), "UTF-8").equals(name)) {
					return URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
				}
			}
		}
		return null;
	}

	private static void reply(HttpExchange exchange, String json) throws IOException {
		byte[] body = json.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
