/*
 * Loads images into TapAutoLoadingImage views from URLs. Downloaded files are kept on disk under
 * Utils.MD5EncodeString of the URL in folder, and decoded bitmaps are held weakly in imageMap.
 * displayImage tags the view with its URL and queues it for setup if imageMap has the URL, or for
 * download otherwise. Each queue is a stack served by one lazily started worker thread that waits
 * on the stack's monitor. Decoding runs in an AsyncTask, which posts the bitmap to the UI thread
 * only if the view's tag still equals the URL.
 */
package com.selleto.gtap.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.selleto.gtap.TapApp;
import com.selleto.gtap.widget.TapAutoLoadingImage;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class ImageManager {

	/**
	 * Must be the TapApp instance, because downloadImage casts it to TapApp.
	 */
	public Context context;
	private ImageQueue imageQueue = new ImageQueue();
	private ImageQueueForSetup imageQueueForSetup = new ImageQueueForSetup();
	/**
	 * Each worker thread is created once per manager and started by the first queue call that
	 * needs it.
	 */
	private Thread imageLoaderThread = new Thread(new ImageQueueManager());
	private Thread imageSetterThread = new Thread(new ImageQueueManagerForSetup());
	// written by the decoding tasks, read by the UI thread and the setter thread
	public Map<String, WeakReference<Bitmap>> imageMap = Collections.synchronizedMap(new HashMap<String, WeakReference<Bitmap>>());
	private String folder;
	private boolean https = false;

	/**
	 * Pairs a URL with its target view; clean matches views by identity.
	 */
	private class ImageRef {
		public String url;
		public TapAutoLoadingImage thumb;

		public ImageRef(String u, TapAutoLoadingImage b) {
			url = u;
			thumb = b;
		}
	}

	public ImageManager(Context context, String folder) {
		init(context, folder, false);
	}

	public ImageManager(Context context, String folder, boolean https) {
		init(context, folder, https);
	}

	private void init(Context context, String folder, boolean https) {

		// Only the download worker runs below normal priority (NORM_PRIORITY - 1); the setup
		// worker keeps the default.
		this.imageLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);

		this.context = context;
		this.folder = folder;
		this.https = https;

	}

	public void displayImage(String url, Activity activity, TapAutoLoadingImage thumb) {
		// setUpImage compares against this tag, so a view reused for another URL ignores bitmaps
		// decoded for the old one.
		thumb.setTag(url);
		thumb.setParams(getAnimation());

		// A key stays even after its weak bitmap is collected; the setup worker then decodes the
		// file again.
		if (imageMap.containsKey(url))
			queueImageForSetup(url, activity, thumb);
		else {
			queueImage(url, activity, thumb);
			thumb.removeImage();
		}
	}

	private static Animation getAnimation() {
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(100);
		return anim;
	}

	// Queue of images waiting to be downloaded
	private class ImageQueue {

		/**
		 * A Stack, so the most recent request is loaded first.
		 */
		private Stack<ImageRef> imageRefs = new Stack<ImageRef>();

		public void clean(TapAutoLoadingImage thumb) {
			// i advances only when nothing is removed, because remove shifts later items down.
			// Cleaning X from [X, Y, X] removes index 0, keeps Y at 0, then removes the X now at
			// 1, leaving [Y].
			for (int i = 0; i < imageRefs.size();) {
				if (imageRefs.get(i).thumb == thumb)
					imageRefs.remove(i);
				else
					++i;
			}
		}
	}

	private class ImageQueueForSetup {

		private Stack<ImageRef> imageRefs = new Stack<ImageRef>();

		public void clean(TapAutoLoadingImage thumb) {
			try {
				for (int i = 0; i < imageRefs.size();) {

					if (imageRefs.get(i).thumb == thumb)
						imageRefs.remove(i);
					else
						++i;
				}

			} catch (Exception e) {
				Log.e("ImageManager", "ERROR", e);
			}
		}
	}

	public void queueImage(String url, Activity activity, TapAutoLoadingImage thumb) {
		ImageRef p = new ImageRef(url, thumb);

		synchronized (imageQueue.imageRefs) {
			// This ImageView might have been used for other images, so we clear
			// the queue of old tasks before starting, under the lock the worker pops with.
			imageQueue.clean(thumb);
			imageQueue.imageRefs.push(p);
			imageQueue.imageRefs.notifyAll();
		}

		// Start thread if it's not started yet
		if (imageLoaderThread.getState() == Thread.State.NEW)
			imageLoaderThread.start();
	}

	public void queueImageForSetup(String url, Activity activity, TapAutoLoadingImage thumb) {
		ImageRef p = new ImageRef(url, thumb);

		synchronized (imageQueueForSetup.imageRefs) {
			// This ImageView might have been used for other images, so we clear
			// the queue of old tasks before starting, under the lock the worker pops with.
			imageQueueForSetup.clean(thumb);
			imageQueueForSetup.imageRefs.push(p);
			imageQueueForSetup.imageRefs.notifyAll();
		}

		// Start thread if it's not started yet
		if (imageSetterThread.getState() == Thread.State.NEW)
			imageSetterThread.start();
	}

	private class ImageQueueManagerForSetup implements Runnable {

		@Override
		public void run() {
			try {
				// Gives the worker a Looper, which Android requires before a Handler can be
				// created on a thread.
				Looper.prepare();
				while (true) {
					// Thread waits until there are images in the
					// queue to be retrieved
					synchronized (imageQueueForSetup.imageRefs) {
						// A single wait, not a loop; the size test and the isEmpty test under the
						// lock below cover a wake-up that finds the stack empty.
						if (imageQueueForSetup.imageRefs.size() == 0) {
							imageQueueForSetup.imageRefs.wait();
						}
					}

					// When we have images to be loaded
					if (imageQueueForSetup.imageRefs.size() != 0) {
						ImageRef imageToLoad;

						synchronized (imageQueueForSetup.imageRefs) {
							// clean may have emptied the queue since the size test
							if (imageQueueForSetup.imageRefs.isEmpty())
								continue;
							imageToLoad = imageQueueForSetup.imageRefs.pop();
						}

						// A collected bitmap is decoded again from disk via setUpImage; a live one
						// goes straight to thumb.setUpImage from this worker thread.
						if (imageMap.get(imageToLoad.url).get() == null)
							setUpImage(imageToLoad.url, imageToLoad.thumb, true);
						else
							imageToLoad.thumb.setUpImage(imageMap.get(imageToLoad.url).get(), true);

					}
					// interrupted also clears the flag; an interrupt during wait ends the worker
					// through the catch instead.
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
			}
		}
	}

	private class ImageQueueManager implements Runnable {

		@Override
		public void run() {
			try {
				Looper.prepare();
				while (true) {
					// Thread waits until there are images in the
					// queue to be retrieved
					synchronized (imageQueue.imageRefs) {
						if (imageQueue.imageRefs.size() == 0) {
							imageQueue.imageRefs.wait();
						}
					}

					// When we have images to be loaded
					if (imageQueue.imageRefs.size() != 0) {
						ImageRef imageToLoad;

						synchronized (imageQueue.imageRefs) {
							// clean may have emptied the queue since the size test
							if (imageQueue.imageRefs.isEmpty())
								continue;
							imageToLoad = imageQueue.imageRefs.pop();
						}

						// The download runs asynchronously, so the worker pops the next request
						// without waiting for it.
						getBitmap(imageToLoad);
					}
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
			}
		}
	}

	private boolean getBitmap(ImageRef imageToLoad) {

		return downloadImage(imageToLoad);
	}

	private boolean existsThumb(String photo_url) {
		// Same naming scheme as the download below and FileProvider, so a file saved by either is
		// found when the folder matches.
		return Utils.getFile(context, folder, Utils.MD5EncodeString(photo_url)).exists();
	}

	private boolean downloadImage(final ImageRef imageToLoad) {

		if (imageToLoad.url != null && !imageToLoad.url.equals("")) {

			// Controllo prima che ci sia connessione al web
			if (!((TapApp) context).checkConnection()) {
				// Controllo che la foto sia stata salvata nei file
				return notDownloaded(imageToLoad);
			}

			// With a null activity, DownloadTask posts no progress and BackgroundAsyncTask runs
			// these callbacks on its background thread.
			new BackgroundAsyncTask(new DownloadTask(null, imageToLoad.url, Utils.getFile(context, folder, Utils.MD5EncodeString(imageToLoad.url)), https) {
				public void onSuccess() {
					setUpImage(imageToLoad.url, imageToLoad.thumb, true);
				}

				public void onProgress(int percent) {

				}

				public void onError(Exception e) {
					imageToLoad.thumb.setBlank();
				}

			}, null).execute(null);
			return true;

		} else {

			return false;
		}

	}

	protected boolean notDownloaded(final ImageRef imageToLoad) {
		// With neither network nor a copy on disk, the view stays as displayImage left it, without
		// an image.
		if (!existsThumb(imageToLoad.url)) {
			return false;
		} else {
			setUpImage(imageToLoad.url, imageToLoad.thumb, true);
			return true;
		}

	}

	private class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		TapAutoLoadingImage thumb;
		boolean fade;

		public BitmapDisplayer(Bitmap b, TapAutoLoadingImage c, boolean fade) {
			bitmap = b;
			thumb = c;
			this.fade = fade;
		}

		public void run() {

			// setUpImage never passes null here, since it substitutes emptyBitmap.
			if (bitmap != null) {
				this.thumb.setUpImage(bitmap, fade);
			} else {
				this.thumb.removeImage();
			}

		}
	}

	protected void setUpImage(final String urlToLoad, final TapAutoLoadingImage thumb, final Boolean fade) {

		new AsyncTask<Integer, Integer, Integer>() {

			@Override
			protected Integer doInBackground(Integer... params) {

				Bitmap bmp = BitmapFactory.decodeFile(Utils.getFile(context, folder, Utils.MD5EncodeString(urlToLoad)).getAbsolutePath());

				// The 1x1 placeholder still goes into imageMap, so later requests for this URL
				// take the setup queue and are not downloaded again while the entry exists.
				if (bmp == null)
					bmp = emptyBitmap();

				imageMap.put(urlToLoad, new WeakReference<Bitmap>(bmp));

				Object tag = thumb.getTag();

				// If the view was retagged for another URL during decoding, the bitmap is cached
				// but not shown.
				if (tag != null && ((String) tag).equals(urlToLoad)) {

					BitmapDisplayer bmpDisplayer = new BitmapDisplayer(bmp, thumb, fade);

					// The view's context must be an Activity, so that the displayer can be posted
					// to its UI thread.
					Activity a = (Activity) thumb.getContext();
					a.runOnUiThread(bmpDisplayer);

				}

				return null;
			}

		}.execute(0);
	}

	private static Bitmap emptyBitmap() {
		Bitmap.Config conf = Bitmap.Config.ARGB_8888; // see other conf types
		return Bitmap.createBitmap(1, 1, conf);
	}

}
