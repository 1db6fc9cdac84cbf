package arb.mhm.arbstandard;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Language and country of the device, from the locale of its configuration.
 */
public class ArbInfo {

    private static final List<String> countryFrench = Arrays.asList("FR", "BE", "CH", "LU", "MC");
    private static final List<String> countryArabic = Arrays.asList("AE", "BH", "DJ", "DZ", "EG",
            "IQ", "JO", "KM", "KW", "LB", "LY", "MA", "MR", "OM", "PS", "QA", "SA", "SD", "SO",
            "SY", "TN", "YE");

    private static Locale getLocale(Context context) {
        try {
            Locale locale = context.getResources().getConfiguration().locale;
            // A null locale falls through to the JVM default.
            if (locale != null) return locale;
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard105", ex);
        }
        return Locale.getDefault();
    }

    // French language, or a country where French is the main language
    public static boolean isCountryFrench(Context context) {
        Locale locale = getLocale(context);
        // The country is upper-cased to match the lists; "fr_CA" matches by language, "de_CH" by
        // country.
        return locale.getLanguage().equals("fr") || countryFrench.contains(locale.getCountry().toUpperCase());
    }

    // Arabic language, or a country of the Arab League
    public static boolean isCountryArabic(Context context) {
        Locale locale = getLocale(context);
        // "ar_US" matches by language, "en_AE" by country.
        return locale.getLanguage().equals("ar") || countryArabic.contains(locale.getCountry().toUpperCase());
    }

    // The device shows Arabic text (its language is Arabic)
    public static boolean isAutoArabic(Context context) {
        // Only the language counts here, so "en_AE" is false, unlike isCountryArabic.
        return getLocale(context).getLanguage().equals("ar");
    }

}
