/*
 * Contract for work run with success, progress and error hooks.
 */
package com.selleto.gtap.utils;

public interface Task {
	
	void execute() throws Exception;
	
	void onSuccess();
	
	void onProgress(int progress);
	
	void onError(Exception e);
	
	boolean isRunning();
	
	void setRunning(boolean b);

}
