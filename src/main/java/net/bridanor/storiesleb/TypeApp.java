package net.bridanor.storiesleb;

/**
 * Values of this build of the stories app: the learned language (prefix of the lesson resources)
 * and its ad units.
 */
public class TypeApp {
    public static String language00 = "fr";
    /**
     * Empty until StartTypeApp sets them.
     */
    public static String adsBannerID = "";
    public static String adsInterstitialID = "";

    public static void StartTypeApp(MainApp act) {
        // French stories with their Arabic translation
        language00 = "fr";
        adsBannerID = "ca-app-pub-1000000000000000/1000000001";
        adsInterstitialID = "ca-app-pub-1000000000000000/1000000002";
    }
}
