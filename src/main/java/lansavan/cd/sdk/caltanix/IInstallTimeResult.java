/*
 * Callback that receives an install time as a single long value.
 */
package lansavan.cd.sdk.caltanix;

public interface IInstallTimeResult {
    void onCheckFinish(long installTime);
}
