/*
 * Holds a URL, a parameter map and a JSON-parse flag, and runs as a Runnable.
 */
package com.alsabex.nj.toolutils.net;

import java.util.Map;

public class OkHttp implements Runnable {

    private boolean jsonParse = true;

    private String url;
    private Map<String, Object> params;
    

    @Override
    public void run() {

    }
}
