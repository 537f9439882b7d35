// Stand-in for the vendor OS API mitara.api.VibratorSmt (OS SDK, not in any registry): plays a
// vendor haptic effect. Here the effect is a short plain vibration. Only the members the tree calls.
package mitara.api;

import android.os.Vibrator;

public class VibratorSmt {
    public static void vibrateEffect(Vibrator vibrator, int effect) {
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(effect > 0 ? effect : 10);
        }
    }
}
