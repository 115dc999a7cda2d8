/*
 * Drives LogoGrabServer's static API directly. Before each test, DetectionState puts the server in
 * the initialised, disconnected state. After each test, the test waits until isProcessing is false
 * and only then closes the connection, so a send still in flight cannot carry into the next test.
 * The tests cover sendImage's guards, the fields and scaling of the packets that the backend's
 * Detection receives, answers split across TCP reads or packed into one read from a local
 * ServerSocket, and opening without sockets.
 */
package com.lorvarex.togoapp.logograb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.lorvarex.togoapp.TestSupport;
import com.lorvarex.togoapp.logograb.server.LogoGrabServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.Detection;
import host.HostRunner;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogoGrabServerTest {

	private LogoGrabApp app;

	@Before
	public void initialised() throws Exception {
		app = (LogoGrabApp) RuntimeEnvironment.getApplication();
		app.setUid("server-test-device");
		DetectionState.initialised(app);
	}

	@After
	public void close() throws Exception {
		TestSupport.waitFor("the end of the cycle", () -> !(Boolean) DetectionState.get("isProcessing"));
		LogoGrabServer.closeConnection(true);
	}

	@Test
	public void sendImageRefusesWhatItCannotSend() throws Exception {
		Bitmap image = image(300, 400, 0xFF808080);
		// A 100 × 80 box inside a 300 × 400 image is the accepted case, and each refusal below
		// changes one thing.
		Rect box = new Rect(50, 60, 150, 140);

		// A valid image and box are still refused before openConnection.
		assertFalse("no connection", LogoGrabServer.sendImage(image, box));
		assertTrue(LogoGrabServer.openConnection(true));
		// mInit is cleared for one call and then restored, so every later check tests only its own
		// guard.
		DetectionState.set("mInit", false);
		assertFalse("not initialised", LogoGrabServer.sendImage(image, box));
		DetectionState.set("mInit", true);

		assertFalse("null bitmap", LogoGrabServer.sendImage(null, box));
		assertFalse("no box", LogoGrabServer.sendImage(image, null));
		// The box must lie within the image: a right edge of 301 past the width of 300, a top of
		// -1, and a box of zero area are all refused.
		assertFalse("box past the right", LogoGrabServer.sendImage(image, new Rect(250, 60, 301, 140)));
		assertFalse("box above the top", LogoGrabServer.sendImage(image, new Rect(50, -1, 150, 140)));
		assertFalse("empty box", LogoGrabServer.sendImage(image, new Rect(50, 60, 50, 60)));
		// A 10 × 10 image is refused even though the box lies inside it.
		assertFalse("image too small", LogoGrabServer.sendImage(image(10, 10, 0xFF808080), new Rect(0, 0, 5, 5)));

		assertTrue(LogoGrabServer.sendImage(image, box));
		// The accepted send leaves isProcessing true, so a second send is refused while it runs,
		// and the @After wait lets it finish.
		assertFalse("already processing", LogoGrabServer.sendImage(image, box));
	}

	@Test
	public void theStandInReadsThePacketFieldsAsWritten() throws Exception {
		// developer_id and connection_id get different values, so the packet shows that each lands
		// in its own field.
		DetectionState.set("developer_id", 7);
		DetectionState.set("connection_id", 9);
		app.setLatitude(52.5);
		app.setLongitude(13.25);
		// lastPacket is cleared so the poll sees only this test's packet.
		Detection.running.lastPacket = null;
		assertTrue(LogoGrabServer.openConnection(true));
		// red of a seeded brand: the detection image is recognised and the whole image follows
		assertTrue(LogoGrabServer.sendImage(image(300, 400, 0xFFD62828), new Rect(50, 60, 150, 140)));

		TestSupport.waitFor("the detection packet", () -> Detection.running.lastPacket != null);
		JSONObject detection = new JSONObject(Detection.running.lastPacket);
		assertEquals("server-test-device", detection.getString("uid"));
		assertEquals("127.0.0.1", detection.getString("ip"));
		assertEquals(0, detection.getInt("countryId"));
		assertEquals(7, detection.getInt("developerId"));
		assertEquals(9, detection.getInt("connectionId"));
		assertEquals(52.5, detection.getDouble("latitude"), 0);
		assertEquals(13.25, detection.getDouble("longitude"), 0);
		assertEquals(0, detection.getInt("imageType"));
		// imageMaxHeight 240 over the box's 100 px: the image is scaled by 2.4, the box with it
		assertEquals(new Rect(120, 144, 360, 336), box(detection));
		// The detection image is the box cut out after scaling: 100 × 80 px times 2.4 gives 240 ×
		// 192, and the box corners 50, 60, 150 and 140 become 120, 144, 360 and 336.
		assertEquals(240, detection.getInt("width"));
		assertEquals(192, detection.getInt("height"));

		// The poll waits on the raw text because the detection packet, imageType 0, is replaced in
		// lastPacket by the whole image's packet, imageType 1.
		TestSupport.waitFor("the context packet", () -> Detection.running.lastPacket.contains("\"imageType\":1"));
		JSONObject context = new JSONObject(Detection.running.lastPacket);
		assertEquals(new Rect(120, 144, 360, 336), box(context));
		// The whole image is 300 × 400 times 2.4, giving 720 × 960, and it carries the same scaled
		// box as the detection packet.
		assertEquals(720, context.getInt("width"));
		assertEquals(960, context.getInt("height"));
	}

	@Test
	public void readsEachAnswerAsItArrivesAndClosesWhenTheServerDoes() throws Exception {
		// A loopback server on a free port with a backlog of 1; host and port are redirected so
		// openConnection connects here.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			DetectionState.set("host", server.getInetAddress().getHostAddress());
			DetectionState.set("port", server.getLocalPort());
			assertTrue(LogoGrabServer.openConnection(true));
			try (Socket peer = server.accept()) {
				OutputStream out = peer.getOutputStream();
				// One answer is written in two halves with a 300 ms pause between them, so the
				// reader must hold the partial JSON until the rest arrives.
				out.write("{\"resp".getBytes(StandardCharsets.UTF_8));
				Thread.sleep(300);
				out.write("onse\":0}".getBytes(StandardCharsets.UTF_8));
				TestSupport.waitFor("an answer in two reads", () -> LogoGrabServer.getResponsesReceived() == 1);
				// Two answers in one write must be counted separately, taking the total from 1 to
				// 3.
				out.write("{\"response\":0}{\"response\":0}".getBytes(StandardCharsets.UTF_8));
				TestSupport.waitFor("two answers in one read", () -> LogoGrabServer.getResponsesReceived() == 3);
			}
			// Closing the peer ends the stream, and the client then marks itself disconnected
			// without being told to.
			TestSupport.waitFor("the close after the server's", () -> !(Boolean) DetectionState.get("isConnected"));
		}
	}

	@Test
	public void openingWithoutSocketsStartsNoReaderThatCrashes() throws Exception {
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// The default handler is replaced to catch exceptions from any thread the open starts, and
		// the finally block restores it for other tests.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			assertTrue(LogoGrabServer.openConnection(false));
			// The pause gives any thread started by the open time to throw before the list is
			// checked.
			Thread.sleep(500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertEquals(Collections.emptyList(), crashes);
	}

	private static Bitmap image(int width, int height, int argb) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// eraseColor fills every pixel, so the image is one colour and that colour alone decides
		// the detection answer.
		bitmap.eraseColor(argb);
		return bitmap;
	}

	private static Rect box(JSONObject packet) throws Exception {
		return new Rect(packet.getInt("left"), packet.getInt("top"), packet.getInt("right"), packet.getInt("bottom"));
	}
}
