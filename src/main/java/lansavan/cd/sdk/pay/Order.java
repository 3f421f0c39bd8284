/*
 * Holds one purchase as its JSON object plus cached purchaseTime, status and uploaded; each setter
 * also writes its value into the JSON, so the array persisted by OrderSystem keeps these fields.
 */
package lansavan.cd.sdk.pay;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 支付数据实体类
 */
class Order {

    //复合的json
    JSONObject purchaseData;
    String purchaseTime = "";
    int status = 0;     //1-consumed，0-owned，2-uploaded
    boolean uploaded = false;

    /**
     * Throws if purchaseTime is absent; setStatus and setUploaded write into purchaseData, so this
     * call must come first.
     */
    Order setPurchaseData(JSONObject purchaseData) throws JSONException {
        this.purchaseData = purchaseData;
        purchaseTime = purchaseData.getString("purchaseTime");
        return this;
    }

    Order setStatus(int status) throws JSONException {
        this.status = status;
        purchaseData.put("status", status);
        return this;
    }

    Order setUploaded(boolean uploaded) throws JSONException {
        this.uploaded = uploaded;
        purchaseData.put("uploaded", uploaded);
        return this;
    }


}
