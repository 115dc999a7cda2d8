/*
 * Runs the whole grab pipeline. DetectionState prepares the server, a listener collects every
 * detection answer, and frames of a single colour from Nv21JpegShadow are pushed into
 * ScanFragment's camera preview callback through the camera shadow. A grey frame gives response 0
 * and no navigation. A frame in a brand's colour opens that brand's BrandActivity, and the whole
 * image sent afterwards is answered without opening a second page. Native graphics mode gives real
 * bitmap operations instead of Robolectric's legacy ones.
 */
package com.lorvarex.togoapp.logograb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.lorvarex.togoapp.TestSupport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import host.HostRunner;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Nv21JpegShadow.class)
public class GrabTest {

	@After
	public void noListener() {
		// The listener is a static field, so it is cleared after each test to keep later answers
		// out of this test's list.
		LogoGrab.LOGOGRAB_LISTENER = null;
	}

	@Test
	public void frameOfABrandColourOpensItsBrandPageFromScanAndOtherFramesNothing() throws Exception {
		LogoGrabApp app = (LogoGrabApp) RuntimeEnvironment.getApplication();
		// This uid is checked again later on the stored grab record.
		app.setUid("grab-test-device");
		DetectionState.initialised(app);
		// The listener may be called from a thread other than the test's polling thread, so the
		// list is thread-safe.
		final List<JSONObject> answers = new CopyOnWriteArrayList<JSONObject>();
		LogoGrab.LOGOGRAB_LISTENER = answers::add;

		ActivityController<GrabActivity> controller = Robolectric.buildActivity(GrabActivity.class).setup();
		GrabActivity activity = controller.get();
		ScanFragment scan = (ScanFragment) activity.getSupportFragmentManager().findFragmentByTag("scanFragment");
		// Frames are built at the camera's own preview size, which is what the callback is given.
		Camera.Size size = scan.camera.getParameters().getPreviewSize();

		shadowOf(scan.camera).invokePreviewCallback(Nv21JpegShadow.frame(size.width, size.height, 0x808080));
		TestSupport.waitFor("the answer to a grey frame", () -> answers.size() == 1);
		assertEquals(0, answers.get(0).getInt("response"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// the preview callback sends at most one frame each 650 ms
		Thread.sleep(700);
		// The 700 ms sleep before this frame, just past the 650 ms limit, keeps it from being
		// dropped.
		shadowOf(scan.camera).invokePreviewCallback(Nv21JpegShadow.frame(size.width, size.height, 0x1D4ED8));
		TestSupport.waitFor("the brand page", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(BrandActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(2, started.getIntExtra("logoContentId", 0));
		assertEquals("Bluebird Air", started.getStringExtra("name"));
		assertTrue(started.getBooleanExtra("fromScan", false));
		// answers holds, in order, the grey frame's answer, the brand frame's detection answer and
		// the whole image's answer, so index 1 carries logoContentId 2.
		assertEquals(2, answers.get(1).getInt("logoContentId"));

		// the whole image follows the detection image; its answer opens no second page
		TestSupport.waitFor("the answer to the whole image", () -> answers.size() == 3);
		assertNull(shadowOf(activity).getNextStartedActivity());
		JSONArray grabs = TestSupport.db().getJSONArray("grabs");
		// The newest grab record is the last entry of the grabs array.
		JSONObject grab = grabs.getJSONObject(grabs.length() - 1);
		assertEquals("grab-test-device", grab.getString("deviceId"));
		assertEquals(2, grab.getInt("logoContentId"));

		// Tearing the activity down closes the detection connection.
		controller.pause().stop().destroy();
		// the reader of this connection ends before a later test opens another
		TestSupport.waitFor("the connection to close", () -> DetectionState.get("socket") == null);
	}
}
