/*
 * Keeps the learning apps' settings in static fields, loaded from and saved to the
 * "ArbSpeechSetting" shared preferences, and offers a dialog to change them. reload must run first
 * because it opens the store that saveRegistry and startApp write through. Without it, those calls
 * fail on a null store and only log the error. Each change in the dialog is saved at once, and a
 * voice change also calls the activity's changeSpeakLanguage. Only indexLang, indexSize, isSpeakUK
 * and isVocabularyDictionary are stored; the isView flags keep their in-code values.
 */
package arb.mhm.arblearn;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioGroup;

import arb.mhm.arbactivity.ArbSpeechActivity;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.R;

/**
 * Settings of the learning apps, kept in the "ArbSpeechSetting" preferences: translation language,
 * text size of the word rows, English voice (UK or US) and the run count.
 */
public class ArbSpeechSetting {
    /**
     * Translation language index; a stored value wins over the defaultLang passed to reload.
     */
    public static int indexLang = 0;
    /** 0 small, 1 medium, 2 large. */
    public static int indexSize = 1;
    public static boolean isSpeakUK = false;
    /**
     * Not stored; false hides the voice section of the settings dialog.
     */
    public static boolean isViewEnglishSpeech = true;
    public static boolean isViewAutoUpdate = true;
    public static boolean isViewExtra = true;
    public static boolean isVocabularyDictionary = false;

    private static SharedPreferences pref;

    /** Reads the stored settings; defaultLang is the translation language until one is chosen. */
    public static void reload(Context context, int defaultLang) {
        try {
            pref = context.getApplicationContext().getSharedPreferences("ArbSpeechSetting", 0);
            indexLang = pref.getInt("indexLang", defaultLang);
            // The current field value is the default, so a key never saved keeps the start value
            // (size 1, US voice).
            indexSize = pref.getInt("indexSize", indexSize);
            isSpeakUK = pref.getBoolean("isSpeakUK", isSpeakUK);
            isVocabularyDictionary = pref.getBoolean("isVocabularyDictionary", isVocabularyDictionary);
        } catch (Exception e) {
            ArbGlobal.addError("ArbSetting 001", e);
        }
    }

    public static void saveRegistry() {
        try {
            // commit writes synchronously, so the values are stored when this returns.
            pref.edit().putInt("indexLang", indexLang)
                    .putInt("indexSize", indexSize)
                    .putBoolean("isSpeakUK", isSpeakUK)
                    .putBoolean("isVocabularyDictionary", isVocabularyDictionary)
                    .commit();
        } catch (Exception e) {
            ArbGlobal.addError("ArbSetting 002", e);
        }
    }

    /** Counts this run of the app into ArbGlobal.indexRunApp. */
    public static void startApp() {
        try {
            // A stored count of 4 becomes 5 and is written back; on the first run the missing key
            // gives 0, so the count becomes 1.
            ArbGlobal.indexRunApp = pref.getInt("indexRunApp", 0) + 1;
            pref.edit().putInt("indexRunApp", ArbGlobal.indexRunApp).commit();
        } catch (Exception e) {
            ArbGlobal.addError("ArbSetting 003", e);
        }
    }

    /** Text appearance of the word rows. */
    public static int getSizeText() {
        return ArbGlobal.getSizeText(indexSize);
    }

    /** Settings dialog: text size and, while isViewEnglishSpeech, the English voice. */
    public static Dialog showSetting(final ArbSpeechActivity act) {
        final Dialog dialog = new Dialog(act);
        try {
            dialog.setContentView(R.layout.arb_speech_setting);
            dialog.setTitle(R.string.arb_learn_setting);

            RadioGroup radioSize = dialog.findViewById(R.id.radioSize);
            // Any value other than 0 or 2 checks the medium button.
            radioSize.check(indexSize == 0 ? R.id.radioSmall : indexSize == 2 ? R.id.radioLarge : R.id.radioMedium);
            radioSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int id) {
                    // Any other checked id, including the medium button, maps back to 1.
                    indexSize = id == R.id.radioSmall ? 0 : id == R.id.radioLarge ? 2 : 1;
                    saveRegistry();
                }
            });

            dialog.findViewById(R.id.linearSpeech).setVisibility(isViewEnglishSpeech ? View.VISIBLE : View.GONE);
            RadioGroup radioSpeech = dialog.findViewById(R.id.radioSpeech);
            radioSpeech.check(isSpeakUK ? R.id.radioUK : R.id.radioUS);
            radioSpeech.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int id) {
                    isSpeakUK = id == R.id.radioUK;
                    saveRegistry();
                    // Saved before the activity is told, so the new value is already stored when
                    // it reacts.
                    act.changeSpeakLanguage();
                }
            });
            dialog.show();
        } catch (Exception e) {
            ArbGlobal.addError("ArbSetting 004", e);
        }
        // The dialog is returned even when setup failed part way, in which case it may never have
        // been shown.
        return dialog;
    }
}
