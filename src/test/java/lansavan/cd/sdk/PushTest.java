/*
 * Tests local pushes: OpenPush schedules an alarm, and a notification shows when the alarm fires
 * while the game is in the background. fireAlarms sends every scheduled alarm's PendingIntent and
 * answers how far away the first one was. A tap on the notification relaunches the game, which
 * must then report a local-push entry with the push's arguments.
 */
package lansavan.cd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

public class PushTest extends GameTestBase {
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Fires every scheduled alarm, as if their time had come; answers how many seconds away the first was. */
    private long fireAlarms() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The first alarm is read before firing, because sending removes alarms. It answers -1
        // when none is scheduled; dividing by 1000.0 and rounding turns, say, 4998 ms into 5.
        long first = alarms.peekNextScheduledAlarm() == null ? -1
                : Math.round((alarms.peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis()) / 1000.0);
        // Loops until none remain, so an alarm scheduled while others fire is sent too.
        while (alarms.peekNextScheduledAlarm() != null) {
            alarms.getNextScheduledAlarm().operation.send();
        }
        idle();
        return first;
    }

    @Test
    public void aPushShowsWhenDueOutsideTheGameAndItsTapLaunchesAsALocalPush() throws Exception {
        launch();
        sdk().OpenPush("Daily gift", "Your gift is ready", 5f, "daily");
        // Pausing and stopping puts the game in the background; a 5f delay gives an alarm 5 s
        // away.
        controller.pause().stop();
        assertEquals(5, fireAlarms());
        Notification shown = notifications().get(0);
        assertEquals("Daily gift", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your gift is ready", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        shown.contentIntent.send();
        idle();
        Intent launch = shadowOf(app).getNextStartedActivity();
        // The launch intent from the tap goes back in through newIntent. Enter type 0 and the
        // fourth OpenPush argument "daily" must then be reported.
        controller.newIntent(launch).restart().resume();
        assertEquals(0, sdk().GetEnterType());
        assertEquals("daily", sdk().GetEnterArgs());
    }

    @Test
    public void aClosedPushIsNeverShownAndNoneShowsWhileTheGameIsInFront() throws Exception {
        launch();
        sdk().OpenPush("A", "a", 1f);
        sdk().ClosePush();
        controller.pause().stop();
        // After ClosePush no alarm remains, so the answer is -1.
        assertEquals(-1, fireAlarms());
        controller.restart().resume();
        controller.get().OpenPush("B", "b");
        sdk().OpenPush("C", "c", 1f, "c");
        // The nearest alarm is 1 s away, but the game is in front, so nothing shows.
        assertEquals(1, fireAlarms());
        assertTrue(notifications().isEmpty());
    }
}
