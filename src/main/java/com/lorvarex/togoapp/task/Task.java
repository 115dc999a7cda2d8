/*
 * A unit of work: execute does the work, then ok or ko reports the outcome.
 */
package com.lorvarex.togoapp.task;

public interface Task {
	
	void execute() throws Exception;
	
	void ok();
	
	void ko(Exception e);

}
