package arb.mhm.arbactivity;

import android.content.Context;

import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;
import java.util.List;

/**
 * Word tables lang_en, lang_ar and lang_fr: line i of each table is the same word in English,
 * Arabic and French. The conversion type says what an English word is looked up as.
 */
public class ArbLang {
    public enum TConvertType {None, EngToArb, EngToLat}

    /** The tables loaded last; the word views look their entries up here. */
    public static ArbLang current;

    public TConvertType convertType = TConvertType.None;
    private final Context context;
    private List<String> english = new ArrayList<>();
    private List<String> arabic = new ArrayList<>();
    private List<String> french = new ArrayList<>();

    public ArbLang(Context context) {
        this.context = context;
    }

    /** Loads the tables; a resource id of 0 (table not shipped) leaves that table empty. */
    public void load(int englishID, int arabicID, int frenchID, TConvertType convertType) {
        this.convertType = convertType;
        english = read(englishID);
        arabic = read(arabicID);
        french = read(frenchID);
        current = this;
    }

    private List<String> read(int id) {
        List<String> list = new ArrayList<>();
        if (id == 0) return list;
        try {
            for (String line : ArbFile.getFileText(context, id).split("\n"))
                list.add(line.trim());
        } catch (Exception e) {
            ArbGlobal.addError("ArbLang 001", e);
        }
        return list;
    }

    /** The entry of an English word for the conversion type, "" when none. */
    public String getWord(String word) {
        int i = 0;
        while (i < english.size() && !english.get(i).equalsIgnoreCase(word.trim())) i++;
        if (i == english.size()) return "";
        List<String> target = convertType == TConvertType.EngToArb ? arabic
                : convertType == TConvertType.EngToLat ? french : null;
        if (target == null || i >= target.size()) return "";
        return target.get(i);
    }
}
