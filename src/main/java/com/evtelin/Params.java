/*
 * Holds the query-string parameter names used when requests are built. DeviceInfo uses them as map
 * keys, buildUrl appends several directly, and splitLongUrl treats a few as list parameters. All
 * are static strings that callers read directly.
 */
package com.evtelin;

public final class Params {

    /**
     * Key "cn" for the connection type.
     */
    public static String connectionType = "cn";

    // identification
    public static String clientId = "idclient";
    public static String appName = "an";
    public static String appTag = "at";
    public static String appVersion = "apvr";
    public static String appCode = "ac";
    /**
     * buildUrl adds the configured secondary site under this key, but only when the params do not
     * already contain it.
     */
    public static String siteId = "s2";

    // page
    public static String site = "s";
    public static String pageName = "p";
    public static String pageId = "pid";
    public static String chapter = "pchap";
    public static String pageIdType = "pidt";
    /**
     * The value under this key is the send time in seconds with a fraction, written by appendTime,
     * such as "1700000000.25".
     */
    public static String timestamp = "na";

    // navigation tags
    public static String localTime = "hl";
    public static String exitTo = "xto";

    // conversion
    public static String xValue = "x";
    public static String form = "f";

    // Events
    public static String mediaClass = "mc";
    public static String np = "np";
    public static String clicks = "clic";
    public static String hitType = "type";
    public static String action = "a";
    public static String measure1 = "m1";
    public static String measure3 = "m3";
    public static String measure4 = "m4";
    public static String measure5 = "m5";
    public static String measure6 = "m6";
    public static String measure7 = "m7";
    public static String measure8 = "m8";

    // action
    public static String amountExclTax = "mtht";
    public static String amountInclTax = "mtttc";

    public static String productCode = "pcd";
    public static String productDetail = "pdt";
    public static String quantity = "qte";
    public static String amount = "mt";

    // cart
    public static String cartId = "idcart";
    public static String command = "cmd";
    public static String roiAmount = "roimt";
    public static String fullPrice = "fp";
    public static String fullPriceExclTax = "fpht";
    public static String tax = "tax";
    public static String productPrice = "mp";
    public static String deliveryLabel = "dl";
    public static String status = "st";

    // transaction
    public static String newCustomer = "newcus";

    // request
    public static String osName = "os";

    /**
     * DeviceInfo fills language, model, brandModel and resolution at construction.
     */
    public static String language = "lng";
    public static String model = "mdl";
    public static String brandModel = "mfmd";
    public static String resolution = "r";

    public static String pageType = "ptype";

    public static String discount = "dsc";
    public static String discountExclTax = "dscht";
    public static String promoCode = "pcode";

    public static String internalType = "INT";
    public static String nativeType = "N";
    public static String textType = "T";
    public static String soundType = "S";
    public static String advertisingType = "A";

    public static String audioMedia = "audio";
    public static String videoMedia = "video";
    public static String animationMedia = "animation";

    public static String internalKind = "int";
    public static String externalKind = "ext";

    /**
     * splitLongUrl treats actionTags, actionCategory and storeCategory as comma-separated lists.
     * When a URL is too long, their values can be cut on the comma into pieces.
     */
    public static String actionTags = "ati";
    public static String actionCategory = "atc";
    public static String publisher = "pub";

    public static String player = "plyr";
    public static String refresh = "rfsh";

    // cart 2
    public static String commandId = "ID_COMMANDC";
    public static String productName = "PRODUCT_NAME";
    public static String quantityField = "QUANTITY";
    public static String priceField = "PRICE";
    public static String priceTaxesField = "PRICE_TAXES";
    public static String taxesField = "TAXES";
    public static String discountField = "DS";
    public static String discountCodeField = "DSCC";
    public static String discountCodeName = "DISCOUNT_CODE";

    // transaction
    public static String order = "o";

    // general infos
    public static String geoY = "gy";
    public static String geoX = "gx";

    public static String storeCategory = "stc";

    // misc
    public static String firstLaunchDate = "fld";
    /**
     * The value is "1" for the first two URLs built since install, counted in shared preferences,
     * and "0" afterwards.
     */
    public static String isFirstLaunch = "lch";
    /**
     * Added only while isFirstLaunch is "1" and a referrer is available.
     */
    public static String referrerStore = "refstore";
    /**
     * Whole days since the previous launch. It is sent only in the first two URLs built by each
     * process.
     */
    public static String daysSinceLastLaunch = "dslu";

}
