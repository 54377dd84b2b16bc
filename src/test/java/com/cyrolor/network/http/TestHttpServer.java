/*
 * Runs an HTTP server on the loopback address at a free port, with one handler at "/" that looks
 * up the request path in a concurrent map of bodies and answers 404 with no body when the path is
 * unknown. The request counter is bumped before the lookup, so 404s are counted too. serve
 * registers a body and returns its URL, while serveHeld also marks that path so the handler writes
 * half the body, flushes, and blocks on a one-shot latch. stop counts the latch down first, so a
 * blocked handler can finish, and then stops the server and the pool.
 */
package com.cyrolor.network.http;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A local HTTP server for the tests: serves fixed bodies by path (404 for the rest), counts
 * requests, and for a held path sends half the body, then waits for release() before the rest.
 */
class TestHttpServer {
	final AtomicInteger requests = new AtomicInteger();
	private final Map<String, byte[]> mBodies = new ConcurrentHashMap<String, byte[]>();
	private final CountDownLatch mRelease = new CountDownLatch(1);
	private final HttpServer mServer;
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	/**
	 * Only one path can be held at a time: a later serveHeld call replaces it.
	 */
	private String mHeldPath = null;

	TestHttpServer() throws IOException {
		// Port 0 lets the system pick a free port, and url() reads back the port it actually got.
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", exchange -> {
			requests.incrementAndGet();
			String path = exchange.getRequestURI().getPath();
			byte[] body = mBodies.get(path);
			if (body == null) {
				// A length of -1 sends the headers with no response body.
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			// For a held 64 KiB body, 32768 bytes go out, then the handler waits; other paths send
			// everything at once.
			int half = path.equals(mHeldPath) ? body.length / 2 : body.length;
			out.write(body, 0, half);
			out.flush();
			try {
				if (half < body.length) {
					// The latch is counted down only once, so every held request that arrives
					// after release() goes straight through.
					mRelease.await();
				}
				out.write(body, half, body.length - half);
				out.close();
			} catch (InterruptedException | IOException e) {
				// If the wait is interrupted, as shutdownNow does, or the client has gone, the
				// exchange is closed without the rest of the body.
				exchange.close();
			}
		});
		mServer.setExecutor(mExecutor);
		mServer.start();
	}

	String serve(String path, byte[] body) {
		mBodies.put(path, body);
		return url(path);
	}

	String serveHeld(String path, byte[] body) {
		mHeldPath = path;
		return serve(path, body);
	}

	void release() {
		mRelease.countDown();
	}

	String url(String path) {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
	}

	void stop() {
		// The latch is released before stopping, so a handler still waiting on it is not left
		// blocked.
		release();
		mServer.stop(0);
		mExecutor.shutdownNow();
	}
}
