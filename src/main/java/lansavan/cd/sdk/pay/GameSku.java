/*
 * Holds two hard-coded product ID lists, one for one-time purchases and one for subscriptions,
 * plus the ProductDetails lists that callers pass in from a Google Play Billing query. Callers
 * must run the two setters first. Until then, getAllSkuList returns an empty list and
 * getTargetSkuDetail returns null.
 */
package lansavan.cd.sdk.pay;

import androidx.annotation.NonNull;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.List;

public class GameSku {
    //当前游戏 sku 列表
    private List<ProductDetails> mInAppSkuList;
    private List<ProductDetails> mSubSkuList;
    /**
     * These plain ID lists are filled only by the constructor and are kept apart from the queried
     * details above.
     */
    private   List<String> mDefaultInAppList;
    private   List<String> mDefaultSubList;

    public GameSku() {
        //游戏内的非订阅商品列表
        if (mDefaultInAppList == null) {
            // These are one-time purchase IDs, kept in insertion order, for example the hint and
            // bucket packs in sizes 1, 2, 4 and 6.
            mDefaultInAppList = new ArrayList<>();
            mDefaultInAppList.add("com.norsalix.art.coloring.by.number_unlimitedhints");
            mDefaultInAppList.add("tap_color_new_user_pack_2");

            mDefaultInAppList.add("tap_color_video_token_1");
            mDefaultInAppList.add("tap_color_video_token_2");
            mDefaultInAppList.add("tap_color_video_token_4");
            mDefaultInAppList.add("tap_color_video_token_6");

            mDefaultInAppList.add("tap_color_hint_1");
            mDefaultInAppList.add("tap_color_hint_2");
            mDefaultInAppList.add("tap_color_hint_4");
            mDefaultInAppList.add("tap_color_hint_6");

            mDefaultInAppList.add("tap_color_bucket_1");
            mDefaultInAppList.add("tap_color_bucket_2");
            mDefaultInAppList.add("tap_color_bucket_4");
            mDefaultInAppList.add("tap_color_bucket_6");

            mDefaultInAppList.add("tap_color_discount1");
            mDefaultInAppList.add("tap_color_discount2");
            mDefaultInAppList.add("tap_color_vip_package4");
        }

        /*游戏内的订阅商品列表*/
        if (mDefaultSubList == null) {
            // These are subscription IDs; an ID's list decides which product type it belongs to.
            mDefaultSubList = new ArrayList<>();
            mDefaultSubList.add("com.norsalix.art.coloring.by.number_auto_sub_weekly");
            mDefaultSubList.add("com.norsalix.art.coloring.by.number_auto_sub_monthly");

            mDefaultSubList.add("tap_color_limited_offer_for_beginner_weekly");
            mDefaultSubList.add("tap_color_limited_offer_for_beginner_monthly");
            mDefaultSubList.add("tap_color_limited_offer_weekly");
            mDefaultSubList.add("tap_color_limited_offer_monthly");

            mDefaultSubList.add("tap_color_weekly_premium");
            mDefaultSubList.add("tap_color_monthly_premium");
            mDefaultSubList.add("tap_color_yearly_premium");
            mDefaultSubList.add("tap_color_discounted_weekly_premium");
        }

    }

    public void setInAppSku(@NonNull List<ProductDetails> skuDetailsList) {
        // Keeps the caller's list reference itself, so later changes to that list show up in
        // lookups here.
        this.mInAppSkuList = skuDetailsList;
    }

    public void setSubSku(@NonNull List<ProductDetails> subsSkuList) {
        this.mSubSkuList = subsSkuList;
    }

    /**
     * 获取当前 sku 列表
     */
    public List<ProductDetails> getAllSkuList() {
        // Builds a fresh list on each call, with in-app entries first and then subscriptions. A
        // null or empty source is skipped, so the result is never null.
        List<ProductDetails> targetSkuDetail = new ArrayList<>();
        if(mInAppSkuList != null && mInAppSkuList.size() > 0){
            targetSkuDetail.addAll(mInAppSkuList);
        }
        if(mSubSkuList != null && mSubSkuList.size() > 0){
            targetSkuDetail.addAll(mSubSkuList);
        }
        return targetSkuDetail;
    }

    public ProductDetails getTargetSkuDetail(String targetSku){
        // Scans linearly with in-app details first, so if an ID appears in both lists the in-app
        // entry wins. A null targetSku never matches and yields null.
        if(mInAppSkuList != null && mInAppSkuList.size() > 0){
            for (int i = 0; i < mInAppSkuList.size(); i++) {
                ProductDetails skuDetails = mInAppSkuList.get(i);
                if(skuDetails.getProductId().equals(targetSku))return skuDetails;
            }
        }

        if(mSubSkuList != null && mSubSkuList.size() > 0){
            for (int i = 0; i < mSubSkuList.size(); i++) {
                ProductDetails skuDetails = mSubSkuList.get(i);
                if(skuDetails.getProductId().equals(targetSku))return skuDetails;
            }
        }
        return null;
    }

}
