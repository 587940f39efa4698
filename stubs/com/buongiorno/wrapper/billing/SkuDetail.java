// Stand-in for the outside com.buongiorno.wrapper billing library, which no registry serves: a
// product or a purchase as the billing test panel lists it.
package com.buongiorno.wrapper.billing;

public class SkuDetail {

    public final String productId;
    public final String type;
    public final String title;

    public SkuDetail(String productId, String type, String title) {
        this.productId = productId;
        this.type = type;
        this.title = title;
    }

    /**
     * The row text of the panel's list.
     */
    @Override
    public String toString() {
        return title + " (" + productId + ", " + type + ")";
    }
}
