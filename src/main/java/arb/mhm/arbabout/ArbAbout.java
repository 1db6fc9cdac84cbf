/*
 * Shows an about dialog as soon as it is built. The title is the app's icon and label, and the
 * message is "Version" with the version name, then the info's publisher. Any failure is logged as
 * "ArbAbout 001" instead of thrown.
 */
package arb.mhm.arbabout;

import android.app.AlertDialog;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * About dialog: the app's icon, name and version, and its publisher.
 */
public class ArbAbout {
    public enum TAboutInfo {
        SmartEducation("Smart Education");

        public final String publisher;

        TAboutInfo(String publisher) {
            this.publisher = publisher;
        }
    }

    public ArbAbout(ArbCompatActivity act, TAboutInfo info) {
        try {
            new AlertDialog.Builder(act)
                    .setIcon(act.getApplicationInfo().icon)
                    .setTitle(act.getApplicationInfo().loadLabel(act.getPackageManager()))
                    .setMessage("Version " + ArbGlobal.getVersionName(act) + "\n" + info.publisher)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } catch (Exception e) {
            ArbGlobal.addError("ArbAbout 001", e);
        }
    }
}
