/*
 * Tests TcpSocket against a peer thread on a loopback ServerSocket that accepts one connection.
 * The test first does a blocking write and read round trip, then runs a background waitRead loop.
 * That loop must deliver one JSON object, written in two parts 100 ms apart, as a single
 * readyRead, and end on its own when the peer hangs up.
 */
package com.cyrolor.network.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyrolor.TestWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TcpSocketTest {

	@Test
	public void linesGoBothWaysAndAJsonObjectSplitOverTwoWritesArrivesWhole() throws Exception {
		// Port 0 picks a free port, and the backlog of 1 is enough for the single client.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// the peer echoes the first line, answers "json" with one object in two parts and hangs up
		Thread peer = new Thread(() -> {
			try (Socket socket = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				OutputStream out = socket.getOutputStream();
				out.write((in.readLine() + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
				// Reads the "json" request line and ignores its content.
				in.readLine();
				out.write("{\"state\":".getBytes(StandardCharsets.UTF_8));
				out.flush();
				// The pause makes the two halves of the object arrive in separate reads, so the
				// socket has to join them.
				Thread.sleep(100);
				out.write("\"ok\"}".getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (Exception e) {
			}
		});
		peer.start();
		// The flag is an array so the anonymous callback can set it. The assertion right after
		// connect relies on connected() having run before connect returned.
		boolean[] connected = {false};
		// readyRead is called from the reader thread while the test thread polls, hence a
		// thread-safe list.
		List<String> objects = new CopyOnWriteArrayList<String>();
		TcpSocket socket = new TcpSocket(RuntimeEnvironment.getApplication(), new TcpSocket.TcpSocketCallback() {
			@Override
			public void connected() {
				connected[0] = true;
			}

			@Override
			public void readyRead(String result) {
				objects.add(result);
			}
		});

		socket.connect("127.0.0.1", server.getLocalPort());
		assertTrue(connected[0]);
		socket.write("hello");
		assertEquals("hello", socket.read());

		Thread reader = new Thread(() -> {
			try {
				socket.waitRead();
			} catch (Exception e) {
			}
		});
		reader.start();
		socket.write("json");
		TestWait.until(() -> !objects.isEmpty());
		assertEquals("{\"state\":\"ok\"}", objects.get(0));
		// the peer has closed: the read loop ends by itself, before close()
		reader.join(5000);
		assertFalse(reader.isAlive());

		socket.close();
		peer.join(5000);
		server.close();
		// Exactly one object means no partial fragment was delivered as a separate result.
		assertEquals(1, objects.size());
	}
}
