package com.syledor.tapatalklonghair.adapter;

import java.util.ArrayList;

/**
 * Receiver of TapatalkEngine replies. callBack gets [methodName, response] on the main thread, or
 * [methodName, error text] when the call failed; updateSubclassDialog gets the connection step
 * 0..3 (connecting, sending, receiving, processing).
 */
public interface CallBackInterface {
	/**
	 * Index 0 holds the method name, so one receiver can tell apart replies to several calls.
	 */
	public void callBack(ArrayList result);

	public void updateSubclassDialog(int status);
}
