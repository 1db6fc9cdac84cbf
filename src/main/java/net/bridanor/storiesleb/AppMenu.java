/*
 * Supplies the app's actions for the shared learning menu: opening the developer's store page,
 * showing the about dialog and closing the app, each through Global.act.
 */
package net.bridanor.storiesleb;

import arb.mhm.arbabout.ArbAbout;
import arb.mhm.arblearn.AppLearnMenu;
import arb.mhm.arbstandard.ArbInternet;

public class AppMenu extends AppLearnMenu {

    @Override
    public void moreApps() {
        String url = "https://play.google.com/store/apps/developer?id=ExampleDeveloper";
        ArbInternet.openURL(Global.act, url);
    }

    @Override
    public void showAbout() {
        new ArbAbout(Global.act, ArbAbout.TAboutInfo.SmartEducation);
    }

    @Override
    public void closeAll() {
        Global.act.closeAll();
    }

}
