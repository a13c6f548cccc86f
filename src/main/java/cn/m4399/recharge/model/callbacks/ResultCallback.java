/*
 * Receives a finished PayResult in a single onResult call.
 */
package cn.m4399.recharge.model.callbacks;

import cn.m4399.recharge.model.PayResult;

public interface ResultCallback {
    public void onResult(PayResult result);
}
