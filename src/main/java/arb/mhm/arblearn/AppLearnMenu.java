/*
 * Builds and shows a popup menu under an anchor view with four fixed entries. Settings opens
 * ArbSpeechSetting's dialog on the given activity. The other three call moreApps, showAbout and
 * closeAll, which are empty here, so a subclass gives them their action.
 */
package arb.mhm.arblearn;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import arb.mhm.arbactivity.ArbSpeechActivity;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.R;

/**
 * Main menu of the learning apps: settings, more apps, about and close; the app supplies the
 * last three.
 */
public class AppLearnMenu {
    /**
     * Compile-time constants, so the click switch can use them as case labels.
     */
    public static final int menuSetting = 1;
    public static final int menuMoreApps = 2;
    public static final int menuAbout = 3;
    public static final int menuClose = 4;

    public void execute(final ArbSpeechActivity act, View anchor) {
        try {
            PopupMenu popup = new PopupMenu(act, anchor);
            Menu menu = popup.getMenu();
            // The fourth argument is the display order, so the items appear in this sequence
            // whatever their ids.
            menu.add(0, menuSetting, 0, R.string.arb_learn_setting);
            menu.add(0, menuMoreApps, 1, R.string.arb_learn_more_apps);
            menu.add(0, menuAbout, 2, R.string.arb_learn_about);
            menu.add(0, menuClose, 3, R.string.arb_learn_close);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        switch (item.getItemId()) {
                            case menuSetting: ArbSpeechSetting.showSetting(act); break;
                            case menuMoreApps: moreApps(); break;
                            case menuAbout: showAbout(); break;
                            case menuClose: closeAll(); break;
                            // An unknown id returns false so the click is not consumed. A handled
                            // click returns true even when its action throws, which is logged as
                            // "ArbLearn 002".
                            default: return false;
                        }
                    } catch (Exception e) {
                        ArbGlobal.addError("ArbLearn 002", e);
                    }
                    return true;
                }
            });
            popup.show();
        } catch (Exception e) {
            ArbGlobal.addError("ArbLearn 003", e);
        }
    }

    public void moreApps() {
    }

    public void showAbout() {
    }

    public void closeAll() {
    }
}
