/*
 * Chooses a provider by substring match on the lower-cased maker string. The three groups are
 * checked in a fixed order, and any other maker gets null, which callers must handle.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * Picks the vendor OAID provider for this device's maker (Huawei/Honor, Oppo/OnePlus/Realme,
 * Xiaomi/Redmi); other makers have none.
 */
final class IdProviderFactory {
    private IdProviderFactory() {
    }

    static IdProvider2 create(Context context) {
        // String.valueOf turns a null maker into the text "null", so lower-casing cannot throw;
        // Locale.ROOT keeps the result the same whatever the device language.
        String maker = String.valueOf(Build.MANUFACTURER).toLowerCase(Locale.ROOT);
        if (maker.contains("huawei") || maker.contains("honor")) {
            return new HuaweiOaidProvider();
        }
        if (maker.contains("oppo") || maker.contains("oneplus") || maker.contains("realme")) {
            return new OppoIdProvider();
        }
        if (maker.contains("xiaomi") || maker.contains("redmi")) {
            return new XiaomiIdProvider();
        }
        return null;
    }
}
