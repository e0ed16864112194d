package com.alsabex.nj.sdgh.lct.entiy;

/**
 * 地点（SelectQQD 只声明了该类型的列表）
 */
public class TPlace {
}
