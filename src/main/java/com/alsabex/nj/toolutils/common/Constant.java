package com.alsabex.nj.toolutils.common;

/**
 * 常量基类，应用的常量类继承此类
 */
public class Constant {

}
