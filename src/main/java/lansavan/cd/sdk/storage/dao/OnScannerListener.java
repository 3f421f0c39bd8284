/*
 * Callback that receives an integer result from a scan.
 */
package lansavan.cd.sdk.storage.dao;

public interface OnScannerListener {
    void onScanResult(int result);
}
