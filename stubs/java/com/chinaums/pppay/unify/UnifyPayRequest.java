// Stand-in for the chinaums UnifyPay SDK's UnifyPayRequest (com.chinaums.pppay.unify): the payment request.
package com.chinaums.pppay.unify;

/**
 * A payment request: the channel ("01" WeChat, "02" Alipay) and the order data from the server.
 */
public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
