/*
 * Callback that receives an integer result from a storage request.
 */
package lansavan.cd.sdk.storage.dao;

public interface OnStorageListener {
    void onStorageResult(int result);
}
