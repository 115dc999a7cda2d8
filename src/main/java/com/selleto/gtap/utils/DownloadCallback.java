/*
 * Download listener: state queries, start, finish and error events, and updates for total size and
 * bytes downloaded.
 */
package com.selleto.gtap.utils;

public interface DownloadCallback {

	boolean isActive();

	boolean isCanceledOperation();

	void onFinish();

	void onError();

	void onSizeReceived(long size);

	void onProgressChange(long downloadedSize);

	void onPreExecute();

}
