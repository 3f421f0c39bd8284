package lansavan.cd.sdk.vibrator;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * makeVibrator(activity, milliseconds, amplitude, count, legacyMilliseconds): from Android O on a
 * device with amplitude control, count one-shot buzzes of milliseconds at the amplitude (1 to 255);
 * elsewhere, where the strength can't be set, one plain buzz of legacyMilliseconds.
 */
public class VibratorCenter {
    public void makeVibrator(Activity activity, int milliseconds, int amplitude, int count, int legacyMilliseconds) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && vibrator.hasAmplitudeControl()) {
            int strength = Math.max(1, Math.min(255, amplitude));
            long[] timings = new long[count * 2];
            int[] amplitudes = new int[count * 2];
            for (int i = 0; i < count; i++) {
                timings[i * 2] = i == 0 ? 0 : milliseconds;
                timings[i * 2 + 1] = milliseconds;
                amplitudes[i * 2 + 1] = strength;
            }
            vibrator.vibrate(VibrationEffect.createWaveform(timings, amplitudes, -1));
        } else {
            vibrator.vibrate(legacyMilliseconds);
        }
    }
}
