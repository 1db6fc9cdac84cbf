package arb.mhm.arbactivity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persisted app settings shared by the author's libraries: the database schema version ArbGlobal
 * checks before rebuilding the tables.
 */
public class ArbLangSetting {
    private static SharedPreferences pref;

    public static void start(Context context) {
        pref = context.getApplicationContext().getSharedPreferences("ArbLangSetting", 0);
    }

    public static String getVersion() {
        return pref == null ? "" : pref.getString("version", "");
    }

    public static void setVersion(String version) {
        if (pref != null) pref.edit().putString("version", version).commit();
    }
}
