/*
 * Starts a WeChat payment and receives its result in one activity. When it is launched with a
 * "url" extra, onCreate parses the query string after "?" into key/value pairs, fills a PayReq
 * from them and sends it through the IWXAPI. When WeChat calls back, handleIntent (from onCreate
 * or onNewIntent) routes the response to onResp. A successful pay response opens PaymentResult,
 * any other pay response shows a message through ActivityUtils.show, and every response finishes
 * the activity.
 */
package com.alsabex.nj.sdgh.lct.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alsabex.nj.sdgh.lct.activity.payment.PaymentResult;
import com.alsabex.nj.toolutils.utils.ActivityUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付：带 url（支付页地址，参数在"?"之后）时向微信发起支付；微信把支付结果也交回这里
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity";
    // APP_ID 替换为你的应用从官方网站申请到的合法appId
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            Map<String, String> params = new HashMap<String, String>();
            // Everything after the first "?" is split on "&", and each pair is split on its first
            // "=" only, so values may contain "=". For example "pay?appid=x&package=Sign=WXPay"
            // yields appid → x and package → Sign=WXPay.
            for (String kv : url.substring(url.indexOf("?") + 1).split("&")) {
                String[] keyValue = kv.split("=", 2);
                params.put(keyValue[0], keyValue[1]);
            }
            //组装微信支付所需要的参数
            PayReq req = new PayReq();
            req.appId = params.get("appid");
            req.partnerId = params.get("partnerid");
            req.prepayId = params.get("prepayid");
            req.nonceStr = params.get("noncestr");
            req.timeStamp = params.get("timestamp");
            req.packageValue = params.get("package");
            req.sign = params.get("sign");
            // The app is registered with WeChat under APP_ID right before the request is sent.
            api.registerApp(APP_ID);
            api.sendReq(req);
        }
        // This also runs on a plain launch, so an intent that WeChat uses to start this activity
        // with a result still reaches onResp.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest intent, the one just handed to
        // handleIntent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp: errCode=" + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                Intent intent = new Intent(this, PaymentResult.class);
                // CLEAR_TOP finishes any activities above an existing PaymentResult instead of
                // stacking a second copy on top of them.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                ActivityUtils.show(this, "您已取消支付");
            }
        }
        finish();
    }
}
