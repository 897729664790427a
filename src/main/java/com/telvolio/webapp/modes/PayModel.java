/*
 * Immutable payment request from a page: the payment type, the order data handed as is to the
 * payment flow, and the JS function that receives the result. BrowserUtils.pay compares paytype
 * with "ALIPAY" exactly and case-sensitively.
 */
package com.telvolio.webapp.modes;

/**
 * JS发起支付的数据
 */
public class PayModel {
    private String paytype;//WEIXIN 或 ALIPAY
    private String orderData;//订单数据
    private String callbackMethod;//支付完成后的回调

    public PayModel(String paytype, String orderData, String callbackMethod) {
        this.paytype = paytype;
        this.orderData = orderData;
        this.callbackMethod = callbackMethod;
    }

    public String getPaytype() {
        return paytype;
    }

    public String getOrderData() {
        return orderData;
    }

    public String getCallbackMethod() {
        return callbackMethod;
    }
}
