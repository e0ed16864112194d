/*
 * One compile-time constant holding the base URL, with scheme and port.
 */
package com.alsabex.nj.sdgh.lct.common;

public class ManagerUrl {

    public final static String url = "http://172.16.12.71:80";//开发系
}
