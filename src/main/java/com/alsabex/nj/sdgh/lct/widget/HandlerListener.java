/*
 * Single-method callback that passes a jcg string to its implementer.
 */
package com.alsabex.nj.sdgh.lct.widget;

/**
 * @packName com.alsabex.nj.sdgh.lct.widget
 */
public interface HandlerListener {
    void onHandlerChangeJCG(String jcg);
}
