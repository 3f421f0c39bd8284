/*
 * Static registry of product configuration. Products are keyed by shopItemId, SkuDetails by sku,
 * and a raw config string is kept in memory and persisted to 2.dat. init must run before any other
 * call, since it creates both maps and stores the context used for file paths. destroy clears and
 * nulls the maps, so lookups need another init afterwards. getInAppProductId and getSubProductId
 * split the registered products by isSubProduct.
 */
package lansavan.cd.sdk.pay;

import android.content.Context;

import com.android.billingclient.api.SkuDetails;
import com.plugins.lib.base.FileHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 产品系统，包括保存所有产品配置，产品信息
 */
@SuppressWarnings("ALL")
class ProductSystem {

    /**
     * Written into each developerPayload as "group".
     */
    protected static String groupName = "-1";
    protected static Map<String, Product> mProductMap;
    protected static Map<String, SkuDetails> mSkuDetailsMap;
    private static String config = "";
    private static Context mContext;

    public static void init(Context context) {
        ProductSystem.mProductMap = new HashMap<>();
        ProductSystem.mSkuDetailsMap = new HashMap<>();
        ProductSystem.config = "";
        ProductSystem.mContext = context;
    }

    protected static void updateSkuDetails(List<SkuDetails> list) {
        if (list == null) return;
        for (int i = 0; i < list.size(); i++) {
            SkuDetails skuDetails = list.get(i);
            if (skuDetails != null) {
                // Keyed by sku, so getSkuDetails expects the store product id; a repeated sku
                // replaces the earlier entry.
                mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
            }
        }
    }

    protected static void updateProducts(List<Product> list) {
        if (list == null) return;

        for (int i = 0; i < list.size(); i++) {
            Product product = list.get(i);
            if (product != null) {
                // A repeated shopItemId replaces the earlier product.
                mProductMap.put(product.getShopItemId(), product);
            }
        }
    }

    protected static List<String> getInAppProductId() {
        List<String> result = new ArrayList<>();

        for (Product product : mProductMap.values()) {

            // Includes consumable, non-consumable and any product with an unknown code.
            if (!product.isSubProduct()) {
                result.add(product.getProductId());
            }
        }

        return result;
    }

    protected static List<String> getSubProductId() {
        List<String> result = new ArrayList<>();

        for (Product product : mProductMap.values()) {

            if (product.isSubProduct()) {
                result.add(product.getProductId());
            }
        }

        return result;
    }


    /**
     * 存储配置
     */
    private static void saveConfig() {
        FileHelper.writeFile(mContext.getFilesDir().getPath() + "/2.dat", config);
    }

    static String getConfig() {
        return config;
    }

    static void readConfig() {
        // Replaces the in-memory config with the file content; setConfig goes the other way.
        config = FileHelper.readFile(mContext.getFilesDir().getPath() + "/2.dat");
    }

    static String getGoogleLocalData() {
        JSONArray array = new JSONArray();

        for (Iterator<SkuDetails> iterator = mSkuDetailsMap.values().iterator(); iterator.hasNext(); ) {

            SkuDetails sku = iterator.next();
            try {
                // Entries whose original JSON fails to parse are left out of the array.
                JSONObject child = new JSONObject((sku).getOriginalJson());

                array.put(child);
            } catch (Exception e) {

            }
        }

        return array.toString();
    }

    static void setConfig(String config) {
        ProductSystem.config = config;

        saveConfig();
    }

    protected static String getGroupName() {
        return groupName;
    }

    public static void destroy() {

        if (mProductMap != null) {
            mProductMap.clear();
            mProductMap = null;
        }

        if (mSkuDetailsMap != null) {
            mSkuDetailsMap.clear();
            mSkuDetailsMap = null;
        }
    }

    public static Product getProductFromShopId(String shopItemId) {

        return mProductMap.get(shopItemId);
    }

    public static Product getProductFromProductId(String productId) {
        for (Product product : mProductMap.values()) {
            // productId must be non-null; the scan returns the first product with that id.
            if (productId.equals(product.getProductId())) {
                return product;
            }
        }
        return null;
    }

    public static SkuDetails getSkuDetails(String productId) {
        // The key is the SkuDetails sku that updateSkuDetails stored.
        return mSkuDetailsMap.get(productId);
    }
}
