/*
 * Keeps one process-wide table of purchases, keyed by their purchaseTime string and persisted as a
 * JSON array in l.dat under the app files directory. init loads the table. addNewOrder and
 * shouldConsume insert new purchases as owned and not uploaded, and consumedOrder marks one
 * consumed. postOrder sends every order not yet uploaded and marks them uploaded only once the
 * server answers with success. Each change rewrites the file through saveOrder, which needs init
 * to have set path first. requestOwnOrder separately sends order ids to the server and hands the
 * reply to the pay listener.
 */
package lansavan.cd.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerLib;
import com.plugins.lib.base.FileHelper;
import com.plugins.lib.base.NetWorkHelper;
import com.plugins.lib.base.NetWorkListener;
import com.plugins.lib.base.SharedPreferencesUtils;
import com.plugins.lib.base.Tools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lansavan.cd.sdk.analytics.AnalyticsCenter;

/*
 * 订单系统，包括新增、消费、上传、存储、加载订单
 */
@SuppressWarnings("ALL")
class OrderSystem {

    static final int STATUS_OWNED = 0;
    static final int STATUS_CONSUMED = 1;
    private final static int STATUS_UPLOADED = 2;
    /**
     * Blocks overlapping owned-order requests; it is reset only inside the two network callbacks.
     */
    private static boolean requestOwning = false;
    /**
     * Keys are purchaseTime strings, so lookups by any other id miss.
     */
    static Hashtable<String, Order> mTable = new Hashtable<>();
    private static String path = "";

    /**
     * 初始化
     *
     * @param context
     */
    static void init(Context context) {
        path = context.getFilesDir().getPath();
        // If the file content does not parse as a JSON array, the outer catch leaves the table
        // empty.
        String data = FileHelper.readFile(path + "/" + "l.dat");
        // Clearing first makes a repeated init replace the table instead of merging into it.
        mTable.clear();
        try {
            JSONArray arr = new JSONArray(data);
            for (int i = 0, l = arr.length(); i < l; i++) {
                // The per-entry catch skips a malformed entry without dropping the rest.
                try {
                    JSONObject jo = arr.getJSONObject(i);
                    Order oo = new Order().setPurchaseData(jo).setStatus(jo.getInt("status"));
                    if (jo.has("uploaded")) {
                        oo.setUploaded(jo.getBoolean("uploaded"));
                    } else {
                        // An entry stored with status 2 and no uploaded key is rewritten as status
                        // 1 with uploaded true, so it is not sent again.
                        if (oo.status == STATUS_UPLOADED) {
                            oo.setStatus(STATUS_CONSUMED).setUploaded(true);
                        }
                    }
                    // When two entries share a purchaseTime, the later one replaces the earlier.
                    mTable.put(oo.purchaseTime, oo);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Collects every order whose uploaded flag is false; when none qualifies, no request is made.
     */
    synchronized static void postOrder(Context context) {
        ArrayList<Order> needUploadList = new ArrayList<>();
        for (Order order : mTable.values()) {
            if (!order.uploaded) {
                needUploadList.add(order);
            }
        }
        if (needUploadList.size() > 0) {
            postOrders(context, needUploadList);
        }
    }

    /**
     * 上传订单
     *
     * @param context
     */
    final protected static synchronized void postOrders(Context context, final ArrayList<Order> tempList) {
        // The body is {orders:[each purchaseData], _cloudApiVersion:4, taDistinctId, afUserId, and
        // accountId only when a user id is set}; if building a field throws, the later fields are
        // left out but the request is still sent.
        if (tempList.size() > 0) {
            JSONObject jo = new JSONObject();
            JSONArray jarr = new JSONArray();
            for (int i = 0; i < tempList.size(); i++) {
                JSONObject order = tempList.get(i).purchaseData;
                jarr.put(order);
            }

            try {
                jo.put("orders", jarr);
                jo.put("_cloudApiVersion", 4);
                String did = AnalyticsCenter.getUserDistinctId(context);
                jo.put("taDistinctId", did);
                jo.put("afUserId", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
                if (!TextUtils.isEmpty(Tools.getUserId(context))) {
                    jo.put("accountId", Tools.getUserId(context));
                }
            } catch (Exception e) {

            }

            // The target comes from NetWorkHelper.log1 on one of two fixed strings, chosen by
            // GooglePay.mUseCnServer. On failure the orders keep uploaded false, so the next
            // postOrder sends them again.
            NetWorkHelper.makeHttpPostRequest(context, NetWorkHelper.log1(GooglePay.mUseCnServer ? "bnrjQH6ghTwVYYwOJZxlB1rhrWzHNzvyYbeW2Yn2ZCjFAtaeXDOloTH37xqj9hjcT0aFcUnfnr+N9P0b" : "gXOFIWoPm5vgE7NQlTX4rmamDyIoLOmiuw+JfuIeyCNYi3+cJdYh6uhicPz9NKYs2vGHAinEzMk="), jo, new NetWorkListener() {

                @Override
                public void onRequestSuccess(String resp) {
                    // Marks the same Order objects that were sent, then saves.
                    uploadedOrders(tempList);

                    if (GooglePay.getPayListener() != null) {
                        GooglePay.getPayListener().onOrderUploaded();
                    }
                }

                @Override
                public void onRequestFailed(int code, String code_msg) {

                    if (GooglePay.getPayListener() != null) {
                        GooglePay.getPayListener().onOrderUploadedFailed();
                    }

                }
            });
        }
    }


    /**
     * 添加订单
     *
     * @param line 订单
     */
    synchronized static Order addNewOrder(String line) {
        // Returns the new Order only when its purchaseTime is not yet in the table, saving it at
        // once; a duplicate, unparsable line or missing purchaseTime gives null.
        try {
            JSONObject jo = new JSONObject(line);
            Order oo = new Order().setPurchaseData(jo).setStatus(STATUS_OWNED).setUploaded(false);
            if (!mTable.containsKey(oo.purchaseTime)) {
                mTable.put(oo.purchaseTime, oo);
                saveOrder();
                return oo;
            }
            return null;
        } catch (Exception e) {
            return null;
        }

    }


    /**
     * 标记已经上传的订单
     */
    synchronized private static void uploadedOrders(ArrayList<Order> uploadedOrders) {
        // Null entries are skipped, and the file is written once after all flags are set.
        for (int i = 0; i < uploadedOrders.size(); i++) {
            Order oo = uploadedOrders.get(i);
            if (oo != null) {
                try {
                    oo.setUploaded(true);
                } catch (Exception e) {
                }
            }
        }
        saveOrder();
    }

    /**
     * 消耗订单
     */
    synchronized static void consumedOrder(Context context, String orderId, boolean success) {
        // orderId is looked up among purchaseTime keys; an unknown key changes nothing and writes
        // nothing.
        Order oo = mTable.get(orderId);
        if (oo != null) {
            try {
                oo.setStatus(STATUS_CONSUMED);
            } catch (Exception e) {
            }
            saveOrder();
        }
    }


    /**
     * 判断是否需要消耗订单
     */
    synchronized static boolean shouldConsume(String line) {
        // Returns true only for a known order already consumed. An unknown purchase is stored as
        // owned and yields false, and a known owned one also yields false. Example: a line whose
        // purchaseTime is "12345" and whose stored status is 1 gives true.
        try {
            JSONObject jo = new JSONObject(line);
            String purchaseTime = jo.getString("purchaseTime");
            Order oo = mTable.get(purchaseTime);
            if (oo != null) {
                if (oo.status == STATUS_CONSUMED) {
                    return true;
                }
            } else {
                addNewOrder(line);
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 判断是否含有订单
     */
    static boolean inspect(String orderId) {
        // Null or empty input gives false without touching the table.
        if (TextUtils.isEmpty(orderId)) return false;
        return mTable.containsKey(orderId);
    }

    /**
     * 存储订单
     */
    protected static void saveOrder() {
        // Rewrites the whole file from the table; a write failure is swallowed and the table in
        // memory stays as it is.
        try {
            JSONArray ss = new JSONArray();
            for (Order oo : mTable.values()) {
                ss.put(oo.purchaseData);
            }
            FileHelper.writeFile(path + "/" + "l.dat", ss.toString());
        } catch (Exception xe) {
        }

    }

    static String tostring() {
        String re = "";
        for (Order oo : mTable.values()) {
            // Concatenates the JSON texts with no separator between them.
            re += oo.purchaseData.toString();
        }
        return re;
    }

    /**
     * token must be non-null. Every order whose purchaseToken matches gets acknowledged set to
     * true. Orders without a token log and are skipped, and the file is saved even when nothing
     * matched.
     */
    public static void restAcknowledged(String token) {
        for (Order oo : mTable.values()) {
            try {
                if (token.equals(oo.purchaseData.getString("purchaseToken"))) {
                    oo.purchaseData.put("acknowledged", true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        saveOrder();

    }

    public static Order getOrder(long purchaseTime) {

        // Builds the same string form the table uses as its key, e.g. 12345 becomes "12345".
        return mTable.get("" + purchaseTime);
    }

    protected static int getPayCount(Context context) {
        SharedPreferencesUtils getShare = new SharedPreferencesUtils(context, "user");
        // Reads sdk_purchase_count from the "user" preferences, with 0 as the default.
        int count = (int) getShare.get("sdk_purchase_count", 0);
        return count;
    }


    /**
     * Returns line unchanged if product is null or anything throws. Otherwise it stores
     * developerPayload as a JSON string with product fields, group, purchase time, USD revenue,
     * local price and currency. Example: priceUsd 0.99 with 990000 SkuDetails micros in EUR gives
     * itemRevenue 0.99, itemPrice 0.99 and currency EUR.
     */
    protected static String addDevelopPayloadMessage(Product product, String line, SkuDetails detail) {

        if (product == null) {
            return line;
        } else {

            try {
                JSONObject json = new JSONObject(line);
                long time = json.getLong("purchaseTime");
                JSONObject realModel = new JSONObject();

                realModel.put("shopItemId", product.getShopItemId());
                realModel.put("name", product.getName());
                realModel.put("consumable", product.getConsumable());
                realModel.put("group", ProductSystem.getGroupName());
                realModel.put("time", time);

                BigDecimal price_usd_bg = new BigDecimal(product.getPriceUsd());
                float usd_price = price_usd_bg.floatValue();
                realModel.put("itemRevenue", Float.valueOf(usd_price));

                float price = new BigDecimal(product.getLocalPrice(detail)).floatValue();
                realModel.put("itemPrice", Float.valueOf(price));

                realModel.put("productId", product.getProductId());
                realModel.put("currency", product.getLocalPriceCode(detail));


                json.put("developerPayload", realModel.toString());
                return json.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return line;
    }

    static void requestOwnOrder(Activity activity, String[] googleProducts) {
        // Returns at once while an earlier request is still waiting for a callback.
        if (requestOwning) {
            return;
        }

        requestOwning = true;
        // Each sendPayEvent step code marks how far the request got.
        GooglePay.sendPayEvent("request_own", "1");
        JSONObject param = new JSONObject();
        ArrayList<String> products = GooglePay.getOwnedProducts();
        ArrayList<String> orderIdList = new ArrayList<>();
        JSONArray arr = new JSONArray();
        if (products.size() > 0) {
            GooglePay.sendPayEvent("request_own", "2");
            for (int i = 0; i < products.size(); i++) {
                String product = products.get(i);
                try {
                    // Owned entries that fail to parse or lack orderId are skipped.
                    JSONObject json = new JSONObject(product);
                    String orderId = json.getString("orderId");
                    arr.put(orderId);
                    orderIdList.add(orderId);
                } catch (Exception e) {
                }
            }
        } else {
            GooglePay.sendPayEvent("request_own", "2.1");
        }

        if (googleProducts != null && googleProducts.length > 0) {
            GooglePay.sendPayEvent("request_own", "3");

            for (String product : googleProducts) {
                // Adds only ids not already taken from the owned purchases. Example: owned [A]
                // with googleProducts [A, B] gives [A, B].
                if (!orderIdList.contains(product))
                    arr.put(product);
            }
        } else {
            GooglePay.sendPayEvent("request_own", "3.1");
        }

        GooglePay.sendPayEvent("request_own", "4");

        try {
            param.put("taDistinctId", AnalyticsCenter.getUserDistinctId(activity));
        } catch (Exception e) {
            GooglePay.sendPayEvent("request_own", "4.1");
        }

        try {
            param.put("accountId", AnalyticsCenter.getUserId(activity));
        } catch (Exception e) {
            GooglePay.sendPayEvent("request_own", "4.2");
        }

        try {
            param.put("orderIds", arr);
        } catch (Exception e) {
            GooglePay.sendPayEvent("request_own", "4.3");
        }
        // The target comes from NetWorkHelper.log1 on one of two fixed strings, chosen by
        // GooglePay.mUseCnServer. Both callbacks clear requestOwning before notifying the
        // listener.
        NetWorkHelper.makeHttpPostRequest(activity, NetWorkHelper.log1(GooglePay.mUseCnServer ? "G92ynuQI8VPxTwp4ivY3y0hWjE9GbflfkQFsTKUjljL1DsjYLfNOGmxlkb4JpRi8wu6zdNAPVNvVYzrPQAPHtjey1ac=" : "Da8ODzvePNL8ik7BQhcEF9QOOuHaDejsrWGdElNJjKOq+mods6o1CQfhXSMDgGUZ8aiPP/vZ18oZ6Poo7tCO5g=="), param, new NetWorkListener() {

            @Override
            public void onRequestSuccess(String response) {
                requestOwning = false;
                GooglePay.sendPayEvent("request_own", "5");
                if (GooglePay.getPayListener() != null) {
                    GooglePay.getPayListener().onRequestOwnProducts(response);
                }
            }

            @Override
            public void onRequestFailed(int responseCode, String msg) {
                requestOwning = false;
                GooglePay.sendPayEvent("request_own", "5.1:" + responseCode);
                if (GooglePay.getPayListener() != null) {
                    GooglePay.getPayListener().onRequestOwnProductsFailed(responseCode, msg);
                }
            }

        });
    }
}
