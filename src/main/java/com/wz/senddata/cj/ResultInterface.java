/*
 * Callback that receives one string result.
 */
package com.wz.senddata.cj;

public interface ResultInterface {
	void result(String value);
}
