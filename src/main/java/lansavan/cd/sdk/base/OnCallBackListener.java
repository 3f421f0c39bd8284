/*
 * Callback carrying one string; the timer passes an empty one.
 */
package lansavan.cd.sdk.base;

public interface OnCallBackListener {
    void onCallBack(String value);
}
