package com.alsabex.nj.sdgh.lct.wxapi;

import android.app.Activity;

/**
 * 微信支付结果页（WlzxActivity 只引用此类；完整实现属于支付部分）
 */
public class WXPayEntryActivity extends Activity {
}
