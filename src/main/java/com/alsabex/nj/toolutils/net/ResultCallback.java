/*
 * Receives a request's outcome: onSuccess with the data, or onFail with a message.
 */
package com.alsabex.nj.toolutils.net;

import com.alibaba.fastjson.JSONException;

public interface ResultCallback {

    public void onSuccess(Object data) throws JSONException;

    public void onFail(String msg);

}
