/*
 * Process-wide holder of the latest call log list. setCallsLogs swaps the reference, so
 * getCallsLogs returns whatever list was last set, or an empty list before that.
 */
package com.lorvitro.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * [功能描述]:保存读取到的通话记录
 */
public class CallsLogUtils {

	private static CallsLogUtils instance;
	private List<CallsLogDB.CallsLog> callsLogs = new ArrayList<CallsLogDB.CallsLog>();

	public static synchronized CallsLogUtils instance() {
		if (instance == null)
			instance = new CallsLogUtils();
		return instance;
	}

	public List<CallsLogDB.CallsLog> getCallsLogs() {
		return callsLogs;
	}

	/**
	 * Keeps the caller's list object itself, so later changes to that list show through here.
	 */
	public void setCallsLogs(List<CallsLogDB.CallsLog> callsLogs) {
		this.callsLogs = callsLogs;
	}
}
