/*
 * A plain mutable holder for one order. DefaultMcSdk.pay reads each field and passes them in
 * declaration order to PayRequestController.createOrder, and it passes productId again as the Play
 * SKU once the order exists.
 */
package com.vallaria.overseasdk.entrance.bean;

/**
 * 支付参数, 对应服务器创建订单的字段
 */
public class PayParam {
    /**
     * No range check is made here; the value goes to createOrder unchanged.
     */
    private int amount;
    private String productDesc;
    private String productDetail;
    private String server;
    private String roleId;
    private String productId;
    /**
     * An optional field: when it is never set, null is what createOrder receives.
     */
    private String remark;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductDetail() {
        return productDetail;
    }

    public void setProductDetail(String productDetail) {
        this.productDetail = productDetail;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
