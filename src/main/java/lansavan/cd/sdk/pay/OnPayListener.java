/*
 * Callback contract for the pay package; subclasses must implement the abstract purchase, cancel,
 * config and product-request callbacks, while the init, owned-products and order-upload hooks
 * default to doing nothing. OrderSystem invokes the upload hooks after posting orders and the
 * owned-products hooks after its owned-order query.
 */
package lansavan.cd.sdk.pay;

import java.util.ArrayList;

/**
 * 支付监听，用来监听购买成功或者失败
 */
public abstract class OnPayListener {
    /**
     * 支付失败
     */
    public abstract void onPayFailed(String msg);

    /**
     * 支付成功
     */
    public abstract void onPaySuccess(String msg);
    /**
     * 支付成功
     */
    public abstract void onPaySuccessNew(String msg, String productName);

    /**
     * 用户取消购买
     */
    public abstract void onPayCancel();

    /**
     * 请求配置服务器成功
     */
    public abstract void onSeverConfigDataSuccess(String data);

    /**
     * 请求配置服务器失败
     */
    public abstract void onSeverConfigDataFailed(String msg, String msgEx);

    public void initSuccess(boolean exceptionNotifyFlg) {
    }


    public abstract void onRequestProducts(ArrayList<String> productIds);

    /**
     * Receives the raw server response body from OrderSystem.requestOwnOrder.
     */
    public void onRequestOwnProducts(String productsData) {

    }

    /**
     * Gets the network failure code and message unchanged.
     */
    public void onRequestOwnProductsFailed(int responseCode, String msg) {

    }

    /**
     * 订单上传成功
     */
    public void onOrderUploaded() {

    }

    /**
     * 订单上传失败
     */
    public void onOrderUploadedFailed() {

    }

    @Deprecated
    public void onQuerySubsProducts(ArrayList<String> products) {

    }
}
