/*
 * Wraps the product details list from a query; the constructor keeps the given list, not a copy.
 */
package lansavan.cd.sdk.pay.result;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

public class SkuQueryResult {
    public List<ProductDetails> SkuDetailList;

    public SkuQueryResult(List<ProductDetails> skuDetailList) {
        SkuDetailList = skuDetailList;
    }
}
