/*
 * Lists a lesson line by line: the constructor decrypts the learning-language text and its
 * translation from raw resources into TRow slots, and getView binds them to recycled box_words
 * rows. Tapping a speaker icon speaks that row through Global.act and records it as selected, and
 * the redraw colours it green.
 */
package net.bridanor.storiesleb;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbadmob.ArbBaseAdmob;
import arb.mhm.arblearn.ArbSpeechSetting;
import arb.mhm.arbstandard.ArbAES;
import arb.mhm.arbstandard.ArbTextViewWord;

public class AdapterWords extends BaseAdapter {
    public Global.TRow[] Row;
    private ArbBaseAdmob act;
    private int RowCount;

    public AdapterWords(ArbBaseAdmob act, int lessonID, ListView list) {
        RowCount = 0;
        Row = new Global.TRow[3500];

        this.act = act;

        String value = Integer.toString(lessonID);
        // Pads to two digits, so lesson 7 gives resource names such as en_07 while lesson 12 stays
        // 12.
        if (lessonID <= 9) value = "0" + value;

        int latinID = act.getResources().getIdentifier(TypeApp.language00 + "_" + value, "raw", act.getApplicationInfo().packageName);
        int arabicID = act.getResources().getIdentifier(Global.language01 + "_" + value, "raw", act.getApplicationInfo().packageName);
        // getIdentifier returns 0 for an unknown name; with no learning-language file the list
        // stays empty, as RowCount is still 0.
        if (latinID == 0) return;

        try {
            int i;
            String s[] = new String[1000];

            ArbAES aes = new ArbAES();
            aes.decryptArray(Global.act, latinID, Global.keyPass, s);
            for (i = 0; true; i++) {
                // An empty entry ends the decrypted lines, so RowCount equals the number of lines
                // before the first blank.
                if (s[i].equals("")) break;
                Row[i] = new Global.TRow(i, s[i]);
            }

            RowCount = i;//رقم أخر صف تم تسجيله

            // The buffer is reused and lines are paired by index: line i of the translation
            // becomes the Arabic text of row i.
            aes.decryptArray(Global.act, arabicID, Global.keyPass, s);
            for (i = 0; true; i++) {
                if (s[i].equals("")) break;
                Row[i].Arabic = s[i];
            }

        } catch (Exception e) {
            Global.addError("Error00: ", e);
        }
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public int getCount() {
        return RowCount;
    }

    @Override
    public Object getItem(int pos) {
        return pos;
    }

    private int selectRow = -1;

    @Override
    public View getView(int pos, View ro, ViewGroup arg2) {
        WordView v;
        try {
            LayoutInflater inflater = act.getLayoutInflater();
            // New rows are inflated and their children cached in the tag; recycled rows take the
            // cached WordView back.
            if (ro == null) {
                v = new WordView();
                ro = inflater.inflate(R.layout.box_words, null);

                v.textLatin = ro.findViewById(R.id.textLatin);
                v.textArabic = ro.findViewById(R.id.textArabic);

                v.imageSpeaker = ro.findViewById(R.id.imageSpeaker);
                v.imageSpeaker.setOnClickListener(new speaker_click());

                boolean isDictionary = false;
                // The dictionary mode of the word view is used only for English text with Arabic
                // translation.
                if(TypeApp.language00.equals("en") && Global.language01.equals("ar")){
                    isDictionary = ArbSpeechSetting.isVocabularyDictionary;
                }
                v.textLatin.execute(act, isDictionary, true);
                ro.setTag(v);
            } else {
                v = (WordView) ro.getTag();
            }

            if (Row[pos] != null) {
                v.imageSpeaker.setTag(pos);
                v.textLatin.setText(Row[pos].Latin);
                v.textArabic.setText(Row[pos].Arabic);
                v.textLatin.setTextAppearance(act, ArbSpeechSetting.getSizeText());
                v.textArabic.setTextAppearance(act, ArbSpeechSetting.getSizeText());
            } else {
                v.textLatin.setText("");
                v.textArabic.setText("");
            }

            // Colour is reset on every bind because a recycled view could still carry the green of
            // an earlier row.
            if (selectRow == pos)
                v.textLatin.setTextColor(0xFF226D07);
            else
                v.textLatin.setTextColor(0xFF000000);

        } catch (Exception e) {
            Global.addError("Error00: ", e);
        }
        return ro;
    }

    private class WordView {
        ImageView imageSpeaker;
        ArbTextViewWord textLatin;
        TextView textArabic;
    }

    private class speaker_click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                int pos = (Integer) view.getTag();
                Global.act.speakOut(Row[pos].Latin);
                selectRow = pos;
                // Redraws the list so the tapped row turns green and the previous one turns black.
                notifyDataSetChanged();
            } catch (Exception e) {
                Global.addError("Error00: ", e);
            }
        }
    }
}
