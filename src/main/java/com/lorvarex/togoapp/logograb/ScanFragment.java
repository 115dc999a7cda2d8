/*
 * Shows the camera preview behind a fixed grab frame, feeds preview frames to a
 * LogoGrabPreviewCallback limited to the frame's rectangle, and opens BrandActivity once when the
 * detection server reports a hit. onResume registers this fragment as the server's listener, opens
 * the connection in a background task and opens the camera; onPause closes both. The preview needs
 * both an open camera and a created surface, and these arrive in either order, so startCamera and
 * surfaceCreated each check for the other. brandOpened is read and written only on the main
 * thread.
 */
package com.lorvarex.togoapp.logograb;

import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.lorvarex.togoapp.AppActivity;
import com.lorvarex.togoapp.logograb.server.LogoGrabServer;
import com.lorvarex.togoapp.logograb.server.ServerThreadListener;
import com.lorvarex.togoapp.task.Task;
import com.lorvarex.togoapp.utils.CustomR;
import com.lorvarex.togoapp.utils.DebugLog;

import java.io.IOException;

import org.json.JSONObject;

/**
 * The camera part of Grab: shows the camera preview with the grab rectangle, hands the preview
 * frames to LogoGrabPreviewCallback and listens to the detection server's answers. A recognised
 * logo opens its brand page.
 */
public class ScanFragment extends Fragment implements ServerThreadListener, SurfaceHolder.Callback {

	private AppActivity activity;
	private ViewGroup view;
	private ViewGroup frame;
	private SurfaceHolder holder;
	private boolean surfaceReady;
	/**
	 * True once a brand page has been started since the last onResume; onResume clears it, so each
	 * return to the scanner can open one more page and further hits meanwhile are ignored.
	 */
	private boolean brandOpened;
	Camera camera;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (AppActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The container is kept because its layout params give the preview size that startCamera
		// centres the grab rectangle in.
		frame = container;
		view = (ViewGroup) inflater.inflate(CustomR.getResourceIdByName(activity.getPackageName(), "layout", "com_logograb_scan"), container, false);
		activity.setSize((ViewGroup) view.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "grabFrame")), 200, 200);
		holder = ((SurfaceView) view.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "cameraPreview"))).getHolder();
		holder.addCallback(this);
		return view;
	}

	/**
	 * Registers for the server's answers, opens the detection connection and starts the camera.
	 * The connection is opened and closed in background tasks, one after the other, since Android
	 * refuses network use on the main thread.
	 */
	@Override
	public void onResume() {
		super.onResume();
		brandOpened = false;
		LogoGrabServer.setServerThreadListener(this);
		activity.execTask(new ConnectionTask(true));
		startCamera();
	}

	/**
	 * Closes the detection connection and releases the camera.
	 */
	@Override
	public void onPause() {
		super.onPause();
		activity.execTask(new ConnectionTask(false));
		stopCamera();
	}

	/**
	 * Static nested class, so a queued task keeps no reference to the fragment after it is paused;
	 * failures only reach the log and ok does nothing.
	 */
	private static class ConnectionTask implements Task {

		private final boolean open;

		ConnectionTask(boolean open) {
			this.open = open;
		}

		@Override
		public void execute() {
			if (open)
				LogoGrabServer.openConnection(true);
			else
				LogoGrabServer.closeConnection(true);
		}

		@Override
		public void ok() {
		}

		@Override
		public void ko(Exception e) {
			DebugLog.e("Detection connection", e);
		}
	}

	/**
	 * Opens the camera and gives it the preview callback with the grab rectangle, both in the
	 * preview's on-screen pixels (the frame GrabActivity sized, the grab frame centred in it).
	 */
	private void startCamera() {
		try {
			// Camera.open throws a RuntimeException when no camera can be opened; camera then
			// stays null, which stopCamera and surfaceCreated treat as no camera.
			camera = Camera.open();
		} catch (RuntimeException e) {
			DebugLog.e("Camera could not be opened", e);
			camera = null;
			return;
		}
		// Turns only the shown preview by 90 degrees; the frames handed to the preview callback
		// are not rotated by this call.
		camera.setDisplayOrientation(90);
		ViewGroup.LayoutParams preview = frame.getLayoutParams();
		ViewGroup.LayoutParams grab = view.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "grabFrame")).getLayoutParams();
		// Centres the grab frame in the preview: for a 720 x 1280 preview and a 200 x 200 grab
		// frame, left = 260 and top = 540, giving the rectangle 260,540 to 460,740.
		int left = (preview.width - grab.width) / 2;
		int top = (preview.height - grab.height) / 2;
		Rect grabRect = new Rect(left, top, left + grab.width, top + grab.height);
		camera.setPreviewCallback(new LogoGrabPreviewCallback(grabRect, preview.width, preview.height));
		// If the surface does not exist yet, surfaceCreated starts the preview later.
		if (surfaceReady)
			startPreview();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			DebugLog.e("Camera preview could not be started", e);
		}
	}

	private void stopCamera() {
		if (camera != null) {
			// The callback is removed before stopping so no frame arrives while the camera is
			// released, and camera is set to null so a later surfaceCreated does not use the
			// released object.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		surfaceReady = true;
		if (camera != null)
			startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// From now on startCamera waits for the next surfaceCreated instead of binding to a
		// destroyed surface.
		surfaceReady = false;
	}

	@Override
	public void onOpenConnection() {
		DebugLog.d("Detection connection opened");
	}

	@Override
	public void onCloseConnection(int responseCount) {
		DebugLog.d("Detection connection closed after " + responseCount + " responses");
	}

	/**
	 * Called on the server's read thread: hands the answer to the host's listener, when it set
	 * one, and opens the brand page of the first recognised logo.
	 */
	@Override
	public void onServerResponse(final JSONObject msg, int ind) {
		if (activity == null)
			return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The host's listener sees every answer, hit or not.
				if (LogoGrab.LOGOGRAB_LISTENER != null)
					LogoGrab.LOGOGRAB_LISTENER.onResponse(msg);
				// optInt gives 0 for a missing "response", so only a positive response that also
				// carries logoContentId counts; isResumed keeps a late answer from opening the
				// page after onPause.
				if (!brandOpened && isResumed() && msg.optInt("response") > 0 && msg.has("logoContentId")) {
					brandOpened = true;
					Intent act = new Intent(activity, BrandActivity.class);
					act.putExtra("logoContentId", msg.optInt("logoContentId"));
					act.putExtra("name", msg.optString("name"));
					act.putExtra("fromScan", true);
					activity.startActivity(act);
				}
			}
		});
	}
}
