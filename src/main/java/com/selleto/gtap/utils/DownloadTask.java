/*
 * Downloads one URL by HTTP GET into a caller's OutputStream or into a File, as a Task run by
 * BackgroundAsyncTask; execute takes the stream path only when the OutputStream constructor has
 * set out. Both paths copy the body in 1024-byte chunks and post percentages to the activity's UI
 * thread when the length is known. Both throw when the status isn't 200 or there is no entity, so
 * the runner reports the failure. The file path can also be cancelled, and it deletes a partial
 * file on failure.
 */
package com.selleto.gtap.utils;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.security.KeyStore;
import java.util.concurrent.CancellationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class DownloadTask implements Task {

	private Activity activity;
	private String url;
	private OutputStream out;
	private File file;
	/**
	 * Only executeForFile reads this; the OutputStream path always builds its client with
	 * Utils.getNewHttpClient.
	 */
	private boolean https = false;

	/**
	 * Cancel flag: executeForFile sets it true on entry, and once it is false the copy loop
	 * deletes the file and throws CancellationException before writing the next chunk.
	 */
	public boolean running;

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public DownloadTask(Activity activity, String url, File file) {
		this.activity = activity;
		this.url = url;
		this.file = file;
		https = false;
	}

	public DownloadTask(Activity activity, String url, File file, boolean https) {
		this.activity = activity;
		this.url = url;
		this.file = file;
		this.https = https;
	}

	public DownloadTask(Activity activity, String url, OutputStream out) {
		this.activity = activity;
		this.url = url;
		this.out = out;
	}

	public abstract void onError(Exception e);

	public abstract void onSuccess();

	public abstract void onProgress(int percent);

	/**
	 * These are fields rather than locals so the progress Runnables posted to the UI thread can
	 * read them; each Runnable sees the counts current when it runs, not when it was posted.
	 */
	int size;
	int bytesWritten;
	/**
	 * Set only after the whole body is copied; it stays false for a non-200 status or a null
	 * entity, and the final check turns that into an exception.
	 */
	boolean ok;

	public void execute() throws Exception {
		if (out == null) {
			executeForFile();
		} else {
			executeForOutputStream();
		}
	}

	public void executeForOutputStream() throws Exception {
		ok = false;
		try {
			HttpClient client = Utils.getNewHttpClient();
			HttpGet httpGet = new HttpGet();
			httpGet.setURI(new URI(url));
			HttpResponse response = client.execute(httpGet);
			int httpStatusCode = response.getStatusLine().getStatusCode();
			if (httpStatusCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					// getContentLength is negative when the length is unknown, which turns off
					// progress reporting below.
					size = (int) entity.getContentLength();
					bytesWritten = 0;
					try {
						InputStream in = response.getEntity().getContent();
						byte[] buffer = new byte[1024];
						int i;
						while ((i = in.read(buffer)) != -1) {
							out.write(buffer, 0, i);
							bytesWritten += i;
							if (activity != null && size > 0) {
								activity.runOnUiThread(new Runnable() {
									public void run() {
										try {
											// Example: 51200 of 204800 bytes gives 51200 * 100 /
											// 204800 = 25; the 100L keeps the product in long,
											// where int would overflow past about 21 MB.
											onProgress((int) (bytesWritten * 100L / size));
										} catch (Exception e) {
											// An exception from onProgress is reported to onError
											// on the UI thread and does not stop the copy.
											onError(e);
										}
									}

								});
							} 
						}
						ok = true;
						in.close();
					} catch (Exception e) {
						// a failed read is reported as an unsuccessful download
						throw e;
					} finally {
						entity.consumeContent();
					}
				}
			}
		} catch (final Exception e) {
			// the BackgroundAsyncTask that runs this task calls onError, once
			throw e;
		}
		if (!ok)
			throw new Exception("download failed: no content with status OK");
	}

	public void executeForFile() throws Exception {
		ok = false;
		try {

			running = true;
			DefaultHttpClient client = null;

			if (https) {
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				// Loading with null initialises an empty KeyStore, which must happen before it is
				// used or handed to TapSSLSocketFactory.
				trustStore.load(null, null);
				client = HttpRequestManager.getNewHttpClient(new TapSSLSocketFactory(trustStore));
			} else client = new DefaultHttpClient();

			HttpGet httpGet = new HttpGet();
			httpGet.setURI(new URI(url));
			HttpResponse response = client.execute(httpGet);
			int httpStatusCode = response.getStatusLine().getStatusCode();
			if (httpStatusCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					size = (int) entity.getContentLength();
					bytesWritten = 0;
					FileOutputStream out = null;
					try {
						InputStream in = response.getEntity().getContent();
						out = new FileOutputStream(file);
						byte[] buffer = new byte[1024];
						int i;
						while ((i = in.read(buffer)) != -1) {
							if (!isRunning()) {
								out.close();
								in.close();
								file.delete();
								Log.d("DownloadTask", "cancellato download");
								// The handler below catches this, logs it and rethrows it, so the
								// runner's onError receives the CancellationException.
								throw new CancellationException("download cancelled");
							}
							out.write(buffer, 0, i);
							bytesWritten += i;

							if (activity != null && size > 0) {
								activity.runOnUiThread(new Runnable() {
									public void run() {
										onProgress((int) (bytesWritten * 100L / size));
									}
								});
							}
						}
						ok = true;
						out.close();
						in.close();

					} catch (Exception e) {
						Log.e("DownloadTask", "ERROR", e);
						// a partial file is not left to pass for the download
						if (out != null) {
							out.close();
							file.delete();
						}
						throw e;
					} finally {
						entity.consumeContent();
					}
				}
			}
		} catch (final Exception e) {
			// the BackgroundAsyncTask that runs this task calls onError, once
			throw e;
		}
		if (!ok)
			throw new Exception("download failed: no content with status OK");
	}

}
