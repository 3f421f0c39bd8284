/*
 * Callback that receives the boolean outcome of a document update.
 */
package lansavan.cd.sdk.firestore.dao;

public interface OnUpdateDocListener {
    void onUpdateDoc(boolean result);
}
