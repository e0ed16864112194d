/*
 * Turns a response body string into an object; it may throw fastjson's JSONException.
 */
package com.alsabex.nj.toolutils.net;

import com.alibaba.fastjson.JSONException;

public interface ParseCallback {

    public Object parse(String data) throws JSONException;

}
