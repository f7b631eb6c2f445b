/*
 * Robolectric tests for the activity's internet interface, run against a local HttpServer on a
 * free loopback port. /map serves a fixed 20-byte body and honours open-ended Range requests, and
 * /missing answers 404. /echo records each request's method, content type and body in lastRequest,
 * and /slow blocks until it is released. Each test gets a fresh server and a freshly launched
 * activity. @After releases any blocked /slow handler before stopping the server.
 */
package com.calvitec.twonav.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.calvitec.common.AndroidInternetInterface;
import com.calvitec.common.ConnectionFlags;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
	/**
	 * Twenty ASCII bytes, so a download that resumes part-way can be compared with the whole
	 * string.
	 */
	static final byte[] MAP = "0123456789abcdefghij".getBytes(StandardCharsets.US_ASCII);
	HttpServer server;
	String base;
	String lastRequest;
	/**
	 * The cancel test's handshake: the /slow handler counts this down once the request is in, then
	 * waits on releaseSlowBody for up to 10 s.
	 */
	final CountDownLatch slowRequestArrived = new CountDownLatch(1);
	final CountDownLatch releaseSlowBody = new CountDownLatch(1);
	TwoNavActivity activity;
	AndroidInternetInterface internet;

	static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		// A null body is sent with length -1, which HttpServer takes as no body; this serves
		// DELETE's 204 and HEAD.
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null)
			exchange.getResponseBody().write(body);
		exchange.close();
	}

	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/map", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String range = exchange.getRequestHeaders().getFirst("Range");
				if (range == null) {
					answer(exchange, 200, MAP);
					return;
				}
				// Handles only the form "bytes=N-", dropping the trailing dash. For example,
				// "bytes=8-" gives 8 and a 206 carrying the 12 bytes from index 8.
				int from = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
				answer(exchange, 206, Arrays.copyOfRange(MAP, from, MAP.length));
			}
		});
		server.createContext("/missing", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, 404, "no such map".getBytes());
			}
		});
		server.createContext("/echo", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// The body is decoded as ISO-8859-1 so each byte becomes one char; the field is
				// read by the test thread after the call returns.
				lastRequest = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
						+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
				if (exchange.getRequestMethod().equals("DELETE")) {
					answer(exchange, 204, null);
					return;
				}
				exchange.getResponseHeaders().add("X-Map-Version", "7");
				answer(exchange, 200, exchange.getRequestMethod().equals("HEAD") ? null : "stored".getBytes());
			}
		});
		server.createContext("/slow", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				slowRequestArrived.countDown();
				try {
					releaseSlowBody.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				answer(exchange, 200, MAP);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		activity = Launched.start();
		internet = activity.internet;
	}

	@After
	public void end() {
		// Counting down first frees a handler still blocked in /slow, so stop(0) is not left
		// waiting on it.
		releaseSlowBody.countDown();
		server.stop(0);
		Launched.stop();
	}

	@Test
	public void downloadsGoToTheBodyOrToAFileResumingItsPart() throws Exception {
		// Mode 0 returns the body as a string; the progress line shows 20 of 20 bytes and ends
		// with request id 42.
		assertEquals("0123456789abcdefghij", internet.JNI_HTTPDownloadCallBack(base + "/map", 0, "", "", "", "", 0, 42, 10));
		assertTrue(Launched.engineMessages().contains("UpdateMonitor 20 20 0 / 0 kb.  42"));

		File map = new File(activity.getCacheDir(), "area.map");
		// An 8-byte part exists, so only bytes 8 to 19 are fetched, which is why progress shows 12
		// of 12. The part then becomes the target file and is removed.
		Files.write(new File(map.getPath() + ".part").toPath(), Arrays.copyOf(MAP, 8));
		assertEquals("", internet.JNI_HTTPDownloadCallBack(base + "/map", 1, map.getPath(), "", "", "", 0, 43, 10));
		assertEquals("0123456789abcdefghij", new String(Files.readAllBytes(map.toPath()), StandardCharsets.US_ASCII));
		assertFalse(new File(map.getPath() + ".part").exists());
		assertTrue(Launched.engineMessages().contains("UpdateMonitor 12 12  area.map 43"));

		// A server that can't resume sends the whole file: it replaces the part.
		File track = new File(activity.getCacheDir(), "track.txt");
		Files.write(new File(track.getPath() + ".part").toPath(), "stale".getBytes());
		// /echo ignores Range and answers 200 with "stored", so the file holds only that, not
		// "stale" followed by it.
		assertEquals("", internet.JNI_HTTPDownloadCallBack(base + "/echo", 1, track.getPath(), "", "", "", 0, 44, 10));
		assertEquals("stored", new String(Files.readAllBytes(track.toPath()), StandardCharsets.US_ASCII));
	}

	@Test
	public void failedDownloadsGiveTheirErrors() throws Exception {
		// A 404 is reported as D2 with the status code; a URL without a scheme gives D4 0 with a
		// trailing space.
		assertEquals("COMERROR={K35} D2 404", internet.JNI_HTTPDownloadCallBack(base + "/missing", 0, "", "", "", "", 0, 1, 10));
		assertEquals("COMERROR={K35}D4 0 ", internet.JNI_HTTPDownloadCallBack("no-scheme/map", 0, "", "", "", "", 0, 1, 10));
		// The engine may stop a transfer by answering false to its progress.
		AndroidInternetInterface stopping = new AndroidInternetInterface(activity, new UpdateMonitorBridge(activity) {
			@Override
			public boolean updateMonitor(int bytesRead, int totalBytes, String progress, String title, int requestId) {
				return false;
			}
		}, new ConnectionFlags());
		assertEquals("COMERROR={M8}", stopping.JNI_HTTPDownloadCallBack(base + "/map", 0, "", "", "", "", 0, 1, 10));
		// A stopped download to a file keeps its part for a later resume, and no file is made of it.
		File map = new File(activity.getCacheDir(), "stopped.map");
		assertEquals("COMERROR={M8}", stopping.JNI_HTTPDownloadCallBack(base + "/map", 1, map.getPath(), "", "", "", 0, 1, 10));
		assertFalse(map.exists());
		assertTrue(new File(map.getPath() + ".part").exists());
	}

	@Test
	public void postUploadDeleteAndHeadReachTheServer() throws Exception {
		// The form string is sent as the POST body unchanged.
		assertEquals("stored", internet.JNI_PostHTTPStrCallBack(base + "/echo", "track=7&name=Ridge", 5));
		assertTrue(lastRequest.endsWith("\ntrack=7&name=Ridge"));
		assertTrue(lastRequest.startsWith("POST "));

		File track = new File(activity.getCacheDir(), "ridge.gpx");
		Files.write(track.toPath(), "<gpx/>".getBytes());
		// The form string is split on & and = into one multipart part per field. The file part
		// takes its name from the fourth argument and its filename from the path, and the closing
		// boundary ends with two dashes.
		assertEquals("stored", internet.JNI_HTTPFileUploadCallBack(base + "/echo", track.getPath(), "track=7&user=ana", "file", 6));
		assertTrue(lastRequest.startsWith("POST multipart/form-data; boundary=MULTI-PARTS-FORM-DATA-BOUNDARY\n"));
		assertTrue(lastRequest.contains("Content-Disposition: form-data; name=\"track\"\r\n\r\n7\r\n"));
		assertTrue(lastRequest.contains("Content-Disposition: form-data; name=\"user\"\r\n\r\nana\r\n"));
		assertTrue(lastRequest.contains("name=\"file\"; filename=\"ridge.gpx\"\r\nContent-Type: application/octet-stream\r\n\r\n<gpx/>\r\n--MULTI-PARTS-FORM-DATA-BOUNDARY--"));

		// The server answers 204 with no body, yet the callback returns this fixed text.
		assertEquals("Successfully removed", internet.JNI_HTTPDeleteCallBack(base + "/echo", 7));
		assertTrue(lastRequest.startsWith("DELETE "));
		// The comparison is made lower-case so the header name's case does not matter; the header
		// is expected as name:value with no space, ending in CRLF.
		assertTrue(internet.JNI_HTTPHeadCallBack(base + "/echo", 8).toLowerCase().contains("x-map-version:7\r\n"));
	}

	@Test
	public void aTransferIsCancelledFromAnotherThread() throws Exception {
		// A one-element array lets the anonymous thread hand its result back to the test.
		final String[] result = new String[1];
		Thread download = new Thread() {
			public void run() {
				result[0] = internet.JNI_HTTPDownloadCallBack(base + "/slow", 0, "", "", "", "", 0, 99, 10);
			}
		};
		download.start();
		// Waiting until the handler is reached makes the cancel hit a transfer already in flight.
		assertTrue(slowRequestArrived.await(5, TimeUnit.SECONDS));
		// 98 is not the running id; 99 is the id of the download started above.
		internet.JNI_HTTPCancel(98);
		internet.JNI_HTTPCancel(99);
		// The server would answer only after 10 s: the cancelled transfer ends at once, with an error
		// whose detail depends on where the host's HTTP client was stopped.
		download.join(5000);
		assertFalse(download.isAlive());
		assertTrue(result[0], result[0].startsWith("COMERROR={K35}"));
	}

	@Test
	public void internetIsAvailableOnlyWithAConnectedNetwork() throws Exception {
		// Robolectric's default connectivity has an active network; removing it makes the check
		// false.
		assertTrue(internet.JNI_IsInternetAvailable());
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(internet.JNI_IsInternetAvailable());
	}
}
