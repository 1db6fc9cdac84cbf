package arb.mhm.arbstandard;

import android.content.Context;
import android.provider.Settings;

/**
 * Identity of the device.
 */
public class ArbSecurity {

    // The device's id (Settings.Secure.ANDROID_ID); "" when it has none
    public static String getInfoID(Context context) {
        try {
            // A null id gives "", like a failed lookup.
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id != null) return id;
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard106", ex, false);
        }
        return "";
    }

}
