package com.vallaria.support.listener;

/**
 * 支付回调的存放处, McSdk.setPayListner 设置, GooglePay 回调
 */
public class ListenerContainer {
    /**
     * A single slot: setting a new listener replaces the old one.
     */
    public static OnPayListenter sOnPayListenter;
}
