// Stand-in for Google Play in-app billing v3 (the store is not reachable here): SkuDetails, a product as the store lists it.
package tv.zenbetix.voicistars.billing.util;

public class SkuDetails {

    private final String sku;
    private final String price;
    private final String priceCurrencyCode;
    private final String title;

    SkuDetails(String sku, String price, String priceCurrencyCode, String title) {
        this.sku = sku;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.title = title;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }
}
