/*
 * Holds app-wide state shared by the activities: the translation language code, the passphrase
 * AdapterWords and Page use to decrypt lessons, the running MainApp and the interface strings.
 */
package net.bridanor.storiesleb;

import android.content.Context;

import arb.mhm.arbactivity.ArbLang;
import arb.mhm.arblearn.ArbLearnGlobal;
import arb.mhm.arblearn.ArbSpeechSetting;

public class Global extends ArbLearnGlobal {
    public static String language01 = "";
    public static final String keyPass = "!O*33K7479io";
    static public MainApp act;
    static public ArbLang lang;

    /**
     * One lesson line: the learning-language text with its index, plus the translation, which
     * stays empty until filled in later.
     */
    public static class TRow {
        public String Arabic = "";
        public String Latin;
        public int ID;

        public TRow(int ID, String Latin) {
            this.ID = ID;
            this.Latin = Latin;
        }
    }

    public static void LoadFileLang(Context ctx) {
        lang = new ArbLang(ctx);
        int EnglishID = ctx.getResources().getIdentifier("lang_en", "raw", ctx.getApplicationInfo().packageName);//لملف اللغة الانجليزية
        int ArabicID = ctx.getResources().getIdentifier("lang_ar", "raw", ctx.getApplicationInfo().packageName);//لملف اللغة العربية
        int FrenchID = ctx.getResources().getIdentifier("lang_fr", "raw", ctx.getApplicationInfo().packageName);//لملف اللغة الفرنسية
        // indexLang picks the script conversion: 2 or more gives EngToLat, 1 gives EngToArb, and 0
        // or below gives None.
        if(ArbSpeechSetting.indexLang>=2)
            lang.load(EnglishID, ArabicID, FrenchID, ArbLang.TConvertType.EngToLat);
        else if(ArbSpeechSetting.indexLang==1)
            lang.load(EnglishID, ArabicID, FrenchID, ArbLang.TConvertType.EngToArb);
        else
            lang.load(EnglishID, ArabicID, FrenchID, ArbLang.TConvertType.None);
    }
}
