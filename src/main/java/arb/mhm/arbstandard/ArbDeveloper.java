/*
 * Holds developer switches in static fields, read from and written to the private
 * "DeveloperOption" preferences, and decides whether this device is a developer device by matching
 * its ArbSecurity info ID against the lines of a raw resource table. Until reloadDeveloperOption
 * runs, each flag is false.
 */
package arb.mhm.arbstandard;

import android.content.Context;
import android.content.SharedPreferences;

import arb.mhm.arbactivity.ArbCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ArbDeveloper {

    public static void reloadDeveloperOption(ArbCompatActivity Parent) {
        try {
            // The table lookup sets isSql first so it serves as the default when no stored
            // isSqlDeveloper value exists; every other flag keeps its current value as its
            // default.
            ArbDeveloper.isSql = isDeveloperApp(Parent);
            SharedPreferences pref = Parent.getSharedPreferences("DeveloperOption", 0);
            ArbDeveloper.isViewMes = pref.getBoolean("isViewMes", ArbDeveloper.isViewMes);
            ArbDeveloper.isApp = pref.getBoolean("isAppDeveloper", ArbDeveloper.isApp);
            ArbDeveloper.isDraw = pref.getBoolean("isDrawDeveloper", ArbDeveloper.isDraw);
            ArbDeveloper.isAds = pref.getBoolean("isAdsDeveloper", ArbDeveloper.isAds);
            ArbDeveloper.isOther = pref.getBoolean("isOtherDeveloper", ArbDeveloper.isOther);
            ArbDeveloper.isMes = pref.getBoolean("isMesDeveloper", ArbDeveloper.isMes);
            ArbDeveloper.isSql = pref.getBoolean("isSqlDeveloper", ArbDeveloper.isSql);
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard001", ex);
        }
    }

    public static void writeDeveloperOption(ArbCompatActivity Parent) {
        try {
            SharedPreferences pref = Parent.getSharedPreferences("DeveloperOption", 0);
            SharedPreferences.Editor edit = pref.edit();

            edit.putBoolean("isViewMes", ArbDeveloper.isViewMes);
            edit.putBoolean("isAppDeveloper", ArbDeveloper.isApp);
            edit.putBoolean("isDrawDeveloper", ArbDeveloper.isDraw);
            edit.putBoolean("isAdsDeveloper", ArbDeveloper.isAds);
            edit.putBoolean("isOtherDeveloper", ArbDeveloper.isOther);
            edit.putBoolean("isMesDeveloper", ArbDeveloper.isMes);
            edit.putBoolean("isSqlDeveloper", ArbDeveloper.isSql);

            // commit writes synchronously on the calling thread.
            edit.commit();
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard001", ex);
        }
    }

    public static boolean isDeveloperApp(Context Parent, String InfoID) {
        String ID = ArbSecurity.getInfoID(Parent);
        // A matching InfoID passes at once; otherwise the raw table decides.
        if (ID.equals(InfoID)) return true;
        return isDeveloperApp(Parent);
    }

    public static boolean isDeveloperApp(Context Parent) {
        try {
            String ID = ArbSecurity.getInfoID(Parent);
            InputStream in = Parent.getResources().openRawResource(R.raw.arb_id_table);
            BufferedReader buffReader = new BufferedReader(new InputStreamReader(in));
            String lineStr;
            while ((lineStr = buffReader.readLine()) != null) if (ID.equals(lineStr)) break;
            in.close();
            buffReader.close();
            return lineStr != null;
        } catch (IOException ex) {
            // A read failure is reported as a message and counts as not a developer device.
            ArbGlobal.addMes("ArbStandard015");
        }
        return false;
    }


    public static boolean isViewMes = false;
    public static boolean isApp = false;
    public static boolean isDraw = false;
    public static boolean isAds = false;
    public static boolean isOther = false;
    public static boolean isMes = false;
    public static boolean isSql = false;

}
