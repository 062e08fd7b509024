/*
 * Holds the two identifiers of a server-created order; both are set once in the constructor and
 * have no setters.
 */
package com.vallaria.support.bean;

/**
 * 服务器创建的订单: orderNum 来自 outTradeNo, orderId 来自 lk
 */
public class OrderResult {
    private String orderNum;
    private String orderId;

    public OrderResult(String orderNum, String orderId) {
        this.orderNum = orderNum;
        this.orderId = orderId;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getOrderId() {
        return orderId;
    }
}
