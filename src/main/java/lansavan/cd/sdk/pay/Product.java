/*
 * Describes one purchasable item, built either from explicit values or from a JSON config object
 * with keys name, payId, consumable, shopItemId and price. getJsonObject writes the same keys, so
 * its output can be read back by setJSONMessage. The price shown to the user comes from SkuDetails
 * micros when available, otherwise from the USD price, and the currency falls back to "usd".
 */
package lansavan.cd.sdk.pay;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;

import java.math.BigDecimal;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class Product {
    private String name = "";
    private double price_usd = 0;
    private String productId = "";
    private String consumable = "";//0 消耗型产品， 1不消耗，2订阅
    private String shopItemId = "";
    private String scene = "unknown";
    private static final String TYPE_PRODUCT_CONSUMABLE = "0";
    private static final String TYPE_PRODUCT_NO_CONSUMABLE = "1";
    private static final String TYPE_PRODUCT_SUB = "2";
    /**
     * Divisor for SkuDetails micros: 4990000 / 1000000 = 4.99.
     */
    private static final float coefficient = 1000000;

    public Product(String name, String shopId, String productId, String consumable, double price) {
        this.name = name;
        this.shopItemId = shopId;
        this.productId = productId;
        this.consumable = consumable;
        price_usd = price;

    }

    public Product(JSONObject productJson) {
        setJSONMessage(productJson);
    }

    /**
     * Each key is read in its own try, so a missing or mistyped key keeps the current value
     * without stopping the rest; the JSON key payId fills productId.
     */
    public void setJSONMessage(JSONObject productJson) {
        try {
            name = productJson.getString("name");
        } catch (Exception xe) {

        }
        try {
            productId = productJson.getString("payId");
        } catch (Exception xe) {

        }
        try {
            consumable = productJson.getString("consumable");
        } catch (Exception xe) {

        }
        try {
            shopItemId = productJson.getString("shopItemId");
        } catch (Exception xe) {

        }

        try {
            price_usd = productJson.getDouble("price");
        } catch (Exception xe) {

        }
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getConsumable() {
        return consumable;
    }

    /**
     * True only for code "2".
     */
    public boolean isSubProduct() {
        if (TYPE_PRODUCT_SUB.equals(consumable)) {
            return true;
        }
        return false;
    }

    /**
     * True only for code "0", so "1" and any unknown code are neither consumable nor a
     * subscription.
     */
    public boolean isConsumable() {
        if (TYPE_PRODUCT_CONSUMABLE.equals(consumable)) {
            return true;
        }
        return false;
    }

    public String getShopItemId() {
        return shopItemId;
    }

    public double getPriceUsd() {
        return price_usd;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public Bundle getBaseBundle(SkuDetails detail) {

        Bundle bundle = new Bundle();
        bundle.putString("sdk_product_id", productId);
        bundle.putString("sdk_purchase_scene", scene);
        if (TYPE_PRODUCT_SUB.equals(consumable)) {
            // sdk_purchase_type holds the text "true" only for subscriptions.
            bundle.putString("sdk_purchase_type", "true");
        } else {
            bundle.putString("sdk_purchase_type", "false");
        }
        bundle.putString("sdk_currency_code", getLocalPriceCode(detail));
        bundle.putFloat("sdk_product_price", getLocalPrice(detail));
        bundle.putFloat("sdk_product_price_usd", new BigDecimal(price_usd).floatValue());
        return bundle;
    }

    public float getLocalPrice(SkuDetails detail) {
        if (detail != null) {

            // Zero micros, like a null detail, falls back to the USD price below.
            long price = detail.getPriceAmountMicros();

            if (price != 0)
                return price / coefficient;
        }

        // Example: price_usd 1.99 with no SkuDetails gives 1.99f.
        return new BigDecimal(price_usd).floatValue();
    }

    public String getLocalPriceCode(SkuDetails detail) {

        if (detail != null) {

            String code = detail.getPriceCurrencyCode();

            if (!TextUtils.isEmpty(code)) {
                return code;
            }
        }
        // Lower-case "usd" is returned when there is no detail or its currency code is empty.
        return "usd";
    }

    public String getJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("name", name);
            object.put("payId", productId);
            object.put("consumable", consumable);
            object.put("shopItemId", shopItemId);
            object.put("price", price_usd);
        } catch (Exception e) {
            // A failed put yields null instead of partial JSON.
            return null;
        }
        return object.toString();
    }
}
