/*
 * Queues analytics events from any thread and forwards them to AnalyticsCenter from a single loop
 * in run(). addEvent appends under mLock. run wakes about every 10 ms, sends every queued event in
 * order and clears the list while still holding the lock, so no event added meanwhile is lost.
 * sendEvent chooses the AnalyticsCenter method by event type.
 */
package lansavan.cd.sdk.analytics;

import java.util.ArrayList;
import java.util.List;

public class EventTask implements Runnable {

    /**
     * Shared between producers calling addEvent and the run loop; every access goes through mLock.
     */
    private List<EventDefine> mTaskQueue;
    private AnalyticsCenter mAnalyticsCenter;
    private Object mLock = new Object();

    public EventTask(AnalyticsCenter analyticsCenter){
        mAnalyticsCenter = analyticsCenter;

        if (mTaskQueue == null){
            mTaskQueue = new ArrayList<>();
        }
    }

    /**
     * A null event is queued like any other and later skipped by sendEvent.
     */
    public void addEvent(EventDefine event){

        if (mTaskQueue != null){
            synchronized (mLock){
                mTaskQueue.add(event);
            }
        }
    }

    @Override
    public void run() {
        while (true){
            try {

                if (mTaskQueue != null){
                    synchronized (mLock){
                        // The size is read under the same lock that covers the clear below, so
                        // every event that is counted gets sent before it is removed.
                        int count = mTaskQueue.size();

                        if (count > 0){
                            for (int i=0;i< count;i++){
                                sendEvent(mTaskQueue.get(i));
                            }

                            mTaskQueue.clear();
                        }
                    }

                }

                // The sleep sets the polling interval; an interrupt is only printed and the loop
                // keeps running.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An event missing any field that its type needs is dropped without notice, and types not
     * listed in the switch send nothing; PROPERTY_EVENT casts EventExtraInfo to int.
     */
    private void sendEvent(EventDefine event){

        if (event != null && event.Type != null && mAnalyticsCenter != null){

            switch (event.Type){

                case NORMAL_EVENT:

                    if (event.EventKey != null && event.EventValue != null){
                        mAnalyticsCenter.SendAnalyticsEventForTask(event.EventKey,event.EventValue);
                    }

                    break;
                case PROPERTY_EVENT:

                    if (event.EventKey != null && event.EventValue != null && event.EventExtraInfo != null){
                        mAnalyticsCenter.SendPropertyForTask(event.EventKey,event.EventValue,(int)event.EventExtraInfo);
                    }

                    break;
                case LAUNCH_EVENT:

                    if (event.EventKey != null){
                        mAnalyticsCenter.SendLaunchEventForTask(event.EventKey);
                    }

                    break;
            }
        }
    }
}
