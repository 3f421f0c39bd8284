/*
 * Lifecycle contract for an ad implementation, which init binds to an activity and an IAdState
 * listener.
 */
package lansavan.cd.sdk.admob;

import android.app.Activity;
import android.content.Context;

public interface IAdBehaviour {
    void init(Activity activity, IAdState listener);
    // 加载广告
    void loadAd();

    void loadAd(Context activity);

    // 广告是否加载完成并就绪
    boolean isReady();

    // 显示广告
    void show();

    void hide();

    void destroy();
}
