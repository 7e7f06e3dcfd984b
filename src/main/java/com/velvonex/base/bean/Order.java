package com.velvonex.base.bean;

/**
 * A purchase in the game: the game's own order id, the product, the amount in fen, and the id the
 * SDK's server gave it.
 */
public class Order {
    private String orderId;
    private String productName;
    private int amount;
    private String velvonexOrderId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getVelvonexOrderId() {
        return velvonexOrderId;
    }

    public void setVelvonexOrderId(String velvonexOrderId) {
        this.velvonexOrderId = velvonexOrderId;
    }

    @Override
    public String toString() {
        return "Order{orderId='" + orderId + "', productName='" + productName + "', amount=" + amount
                + ", velvonexOrderId='" + velvonexOrderId + "'}";
    }
}
