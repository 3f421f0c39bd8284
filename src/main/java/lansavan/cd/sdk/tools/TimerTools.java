package lansavan.cd.sdk.tools;

import java.util.Timer;
import java.util.TimerTask;

import lansavan.cd.sdk.base.OnCallBackListener;

/**
 * Calls the listener once a second, on a background timer thread, for the life of the process.
 */
public class TimerTools {
    public static void startTimer(final OnCallBackListener listener) {
        new Timer("TimerTools", true).scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                listener.onCallBack("");
            }
        }, 1000, 1000);
    }
}
