/*
 * Abstract Task base whose success, progress and error callbacks do nothing unless overridden; the
 * running flag is only stored here, set and read by callers.
 */
package com.selleto.gtap.utils;

/**
 * Task for delayed work: subclasses give only execute(); the result callbacks do nothing and the
 * running flag is kept here.
 */
public abstract class DelayedTask implements Task {

	private boolean running;

	public void onSuccess() {
	}

	public void onProgress(int progress) {
	}

	public void onError(Exception e) {
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean b) {
		running = b;
	}
}
