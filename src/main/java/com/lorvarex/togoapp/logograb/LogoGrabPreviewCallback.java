package com.lorvarex.togoapp.logograb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;

import com.lorvarex.togoapp.logograb.server.LogoGrabServer;
import com.lorvarex.togoapp.utils.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Will be called by the camera preview class periodically.
 */
public final class LogoGrabPreviewCallback implements Camera.PreviewCallback {
	
	private Rect grabRect;
	private Bitmap mLogoGrab;
	private int mPreview_width;
	private int mPreview_height;
	private int mCamera_height;
	private int mCamera_width;
	
	
	/**
	 * Converts and uploads one preview frame off the UI thread.
	 */
	private class BitmapWorkerTask extends AsyncTask<String,  String, String> {
		
		private byte[] data;
		private Camera camera;
		public BitmapWorkerTask(byte[] data, Camera camera){
			this.data = data;
			this.camera = camera;
		}
	     
		@Override
	    protected void onPreExecute(){
	    	
	    }
	    
		@Override
	    protected String doInBackground(String... unused) {
	    	// mLogoGrab is shared across tasks. SERIAL_EXECUTOR runs only one task at a time, so
	    	// writes never overlap.
	    	mLogoGrab = convertImage(data, camera);
			// send the image
			if(mLogoGrab != null){
				sendImage(mLogoGrab);
			}else{
				DebugLog.e("Bitmap could not be converted");
			}
			// Drops the frame buffer and camera references once the upload is done.
			data = null;
			camera = null;
			return "";
	    }
		
	    @Override
	    protected void onPostExecute(final String result) {	    	
	    	
	    }
	}
	
	private Rect mRectan = null;

	Long lastConverted;
	/**
	 * Constructor.
	 * 
	 * @param rect 
	 * 	the rectangle for the blue frame, 
	 * 	which will contain the key field. 
	 * @param preview_width 
	 * 	the width of the preview displayed on screen.
	 * @param preview_height
	 * 	the height of the preview displayed on screen.
	 */
	public LogoGrabPreviewCallback(Rect rect, int preview_width, int preview_height){
		grabRect = rect;
		mPreview_width = preview_width;
		mPreview_height = preview_height;
	}

	/**
	 * Convertion of the picture to a jpeg image.
	 * If successful, triggers the sending to the server of the picture.
	 * 
	 * This is a pipeline method: any heavy processing here will put at stake
	 * the illusion of continuous preview on the screen.
	 * 
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// should only be called one time
		if(mRectan == null) {
			// The preview size and mRectan are computed from the first frame only; later size
			// changes are not picked up.
			mCamera_height = camera.getParameters().getPreviewSize().height;
			mCamera_width = camera.getParameters().getPreviewSize().width;
			mRectan = previewToCamera(grabRect);
		}
		// Throttle: the first frame is sent at once, then at most one frame per 650 ms. Frames in
		// between are dropped.
		boolean firstTime = false;
		if(lastConverted == null){
			lastConverted = new Date().getTime();
			firstTime = true;
		}
		Long now = new Date().getTime();
		Long elapse = now - lastConverted;
		if (elapse >= 650L || firstTime) {
			
			lastConverted = now;
			BitmapWorkerTask t = new BitmapWorkerTask(data, camera);
			// Tasks queue behind each other. If convert plus send takes longer than 650 ms, the
			// queue grows.
			t.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		}
	}

	/**
	 * NV21 frame to full-size JPEG at quality 50, then decoded and rotated 90 degrees. Returns
	 * null on any failure.
	 */
	private Bitmap convertImage(byte[] data, Camera camera){
		Bitmap image = null;
		ByteArrayOutputStream baos = null;
		byte[] imageBytes = null;
		try {
			baos = new ByteArrayOutputStream();
			YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, 
					mCamera_width, 
					mCamera_height, null);
			yuvImage.compressToJpeg(new Rect(0, 0, 
					mCamera_width, 
					mCamera_height), 50, baos);
			imageBytes = baos.toByteArray();
			baos.close();
			DebugLog.d("first convertion complete");
		} catch (IOException e) {
			DebugLog.e("IOException");
			imageBytes = null;
		}finally{
			if(baos != null)
				try {
					baos.close();
				} catch (IOException e) {
					DebugLog.e("IOException");
					e.printStackTrace();
				}
		}

		// After an IOException imageBytes is null; the resulting NullPointerException yields a
		// null image.
		try{
			image =  BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
		}catch(NullPointerException e){
			DebugLog.e("NullPointerException");
			image = null;
		}
		if (image != null) {
			DebugLog.d("Bitmap convertion complete");
			image = rotateBitmap(image, 90);
		} 
		return image;
	}

	/**
	 * Rotate the image as captured by camera
	 * 
	 * @param bitmap the image to rotate
	 * @param degrees the angle in degree
	 * @return the rotated image
	 */
	private static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		// With 0 degrees or a null bitmap, the input is returned unchanged. Otherwise the input is
		// recycled when a new bitmap is created, so callers must not reuse it.
		if (degrees != 0 && bitmap != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) bitmap.getWidth() / 2,
					(float) bitmap.getHeight() / 2);
			try {
				Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), m, true);
				if (bitmap != b2) {
					bitmap.recycle();
					bitmap = b2;
				}

			} catch (OutOfMemoryError ex) {
				throw ex;
			}
		}return bitmap;
	}

	/***
	 * Convert the rectangle in the Preview referential to the rectangle in the 
	 * Camera referential, in case of this application rotation of 90 degrees 
	 * @param rect
	 * @return the converted rectangle
	 */
	private Rect previewToCamera(Rect rect) {
		Rect rectan = new Rect();
		float left = rect.left;
		float top  = rect.top;
		float right = rect.right;
		float bottom = rect.bottom;
		// Float division avoids integer truncation to zero; only the final cast truncates.
		int mLeft = (int)((left/mPreview_width) * mCamera_height);
		int mTop = (int)((top/mPreview_height) * mCamera_width);
		int mRight = (int)((right/mPreview_width) * mCamera_height);
		int mBottom = (int)((bottom/mPreview_height) * mCamera_width);
		// convert to a square rectangle, two cases
		int width = mRight - mLeft;
		int height = mBottom - mTop;
		// The shorter side is extended to match the longer one, keeping left/top fixed.
		if (width < height) {
			mRight = mLeft + height;
		}
		else {
			mBottom = mTop + width;
		}
		// return the converted rectangle
		rectan.set(mLeft, mTop, mRight, mBottom);
		return rectan;
	}
	
	private void sendImage(Bitmap bitmap) {		
		LogoGrabServer.sendImage(bitmap, mRectan);	
	}
}
