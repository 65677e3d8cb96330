/* Stand-in for the Xiaomi game SDK's offline purchase: product code, count and the app's order id. */
package com.xiaomi.gamecenter.sdk.entry;

public class MiBuyInfoOffline {
    private String productCode;
    private int count;
    private String cpOrderId;

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }
}
