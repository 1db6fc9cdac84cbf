/*
 * Runs the main screen: onCreate registers the activity as Global.act and starts TypeApp, and
 * showProgram swaps the splash for the main layout, wires the menu and language icons, and builds
 * the list of parts from the levels resource. Choosing a part opens Parts with the part's resource
 * id, name, position and title as extras. Speech language is chosen in startSetting and
 * changeSpeakLanguage, and reloadLanguageReg rebuilds the interface strings.
 */
package net.bridanor.storiesleb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbactivity.ArbSpeechActivity;
import arb.mhm.arbads.ArbMoreOnline;
import arb.mhm.arblearn.ArbAdapterPartsLearn;
import arb.mhm.arblearn.ArbSpeechSetting;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbFile;

public class MainApp extends ArbSpeechActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        try {
            ArbDeveloper.reloadDeveloperOption(this);
            // Set first in the try block, since AdapterWords, Page and AppMenu go through this
            // reference for decryption, speech and menu actions.
            Global.act = this;

            TypeApp.StartTypeApp(this);

            startTimer();
            findViewById(R.id.textTitle).setOnLongClickListener(new ArbCompatActivity.show_mes_dialog());
        } catch (Exception e) {
            Global.addError("Error00: ", e);
        }
    }

    @Override
    public void startSetting() {
        super.startSetting();

        ArbSpeechSetting.reload(this, 1);
        ArbSpeechSetting.isViewAutoUpdate = false;
        ArbSpeechSetting.isViewExtra = false;

        // French learning text gets French speech and hides the English speech option; any other
        // language uses UK or US English according to isSpeakUK.
        if (TypeApp.language00.equals("fr")) {
            typeLang1 = SpeechLanguage.French;
            ArbSpeechSetting.isViewEnglishSpeech = false;
        } else if (ArbSpeechSetting.isSpeakUK)
            typeLang1 = SpeechLanguage.EnglishUK;
        else
            typeLang1 = SpeechLanguage.EnglishUS;
        reloadSpeechLanguage();
    }

    @Override
    public void reloadLanguageReg(){
        super.reloadLanguageReg();
        // Runs after the base class so lang is rebuilt with the conversion matching the current
        // indexLang.
        Global.LoadFileLang(this);
    }

    @Override
    public void showProgram() {
        super.showProgram();
        try {
            isDoubleClose = true;

            findViewById(R.id.include_splash).setVisibility(View.GONE);
            findViewById(R.id.include_main).setVisibility(View.VISIBLE);

            LinearLayout layoutMenu = findViewById(R.id.linearMenu);
            layoutMenu.setOnClickListener(new menu_click());

            ArbSpeechSetting.startApp();

            if(ArbMoreOnline.isShowAds()) {
                new ArbMoreOnline(this, "dev_new");
            }

            // Tags follow the indexLang numbering, 0 English, 1 Arabic, 2 French, which
            // language_click maps back to language01 and indexLang.
            ImageView imageEnglish = findViewById(R.id.imageEnglish);
            imageEnglish.setTag(0);
            imageEnglish.setOnClickListener(new language_click());

            ImageView imageFrench = findViewById(R.id.imageFrench);
            imageFrench.setTag(2);
            imageFrench.setOnClickListener(new language_click());

            ImageView imageArabic = findViewById(R.id.imageArabic);
            imageArabic.setTag(1);
            imageArabic.setOnClickListener(new language_click());

            // Any indexLang other than 0 or 1 is treated as French.
            if(ArbSpeechSetting.indexLang==0)
                Global.language01 = "en";
            else if(ArbSpeechSetting.indexLang==1)
                Global.language01 = "ar";
            else
                Global.language01 = "fr";

            reloadLanguage2();
        } catch (Exception e) {
            Global.addError("Error00: ", e);
        }
    }

    public void reloadLanguage2() {
        try{
            Global.language01 = "ar";

            // The language choice rows are hidden on this screen; the parts list is then rebuilt
            // from the levels resource named after language01.
            findViewById(R.id.linearEnglish).setVisibility(View.GONE);
            findViewById(R.id.linearFrench).setVisibility(View.GONE);
            findViewById(R.id.linearArabic).setVisibility(View.GONE);

            setParts();
        }
        catch(Exception e){
            Global.addError("Error00: ",e);
        }
    }

    private void setParts() {
        try {
            ListView listParts = findViewById(R.id.listParts);
            // The resource name depends on the translation language, e.g. "levels_ar" when
            // language01 is "ar"; the same string is passed to the adapter.
            String s = "levels_" + Global.language01;

            int id = getResources().getIdentifier(s, "raw", getApplicationInfo().packageName);
            ArbAdapterPartsLearn adapter = new ArbAdapterPartsLearn(this, id, R.drawable.ico, s);
            listParts.setAdapter(adapter);

            //عند الضغط على ايقونة أحد الأجزاء
            listParts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                    try {
                        // Part resources are keyed by learning language and list position, so
                        // tapping position 3 with language00 "en" looks up "parts_en_3".
                        String txt = "parts_" + TypeApp.language00 + "_" + Integer.toString(position);
                        int id = ArbFile.getRawID(MainApp.this, txt);
                        Intent i = new Intent(MainApp.this, Parts.class);
                        i.putExtra("partID", id);
                        i.putExtra("partICO", R.drawable.ico);
                        i.putExtra("partName", txt);
                        // Parts reads partPos to offset lesson numbers; the title comes from the
                        // adapter row at the same position.
                        i.putExtra("partPos", position);
                        i.putExtra("partTitle", adapter.row[position].latinName);
                        startActivity(i);
                    } catch (Exception e) {
                        Global.addError("Error00: ", e);
                    }
                }
            });
        } catch (Exception e) {
            Global.addError("Error00: ", e);
        }
    }

    private class menu_click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AppMenu menu = new AppMenu();
            menu.execute(MainApp.this, view);
        }
    }

    private class language_click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                // The tag was set in showProgram; an unknown tag leaves language01 unchanged.
                int tag = (Integer) view.getTag();
                if (tag == 0)Global.language01 = "en";
                if (tag == 1)Global.language01 = "ar";
                if (tag == 2)Global.language01 = "fr";

                // Derives indexLang from language01 and saves it so the choice persists, then
                // rebuilds the parts list.
                if (Global.language01.equals("en")) {
                    ArbSpeechSetting.indexLang = 0;
                } else if (Global.language01.equals("ar")) {
                    ArbSpeechSetting.indexLang = 1;
                } else {
                    ArbSpeechSetting.indexLang = 2;
                }
                ArbSpeechSetting.saveRegistry();
                reloadLanguage2();
            } catch (Exception e) {
                Global.addError("Error00: ", e);
            }
        }
    }//language_click

    @Override
    public void changeSpeakLanguage() {
        super.changeSpeakLanguage();
        try{
            // Chooses UK or US English from isSpeakUK, then applies it with reloadSpeechLanguage.
            if (ArbSpeechSetting.isSpeakUK)
                typeLang1 = SpeechLanguage.EnglishUK;
            else
                typeLang1 = SpeechLanguage.EnglishUS;
            reloadSpeechLanguage();
        }
        catch(Exception e){
            Global.addError("Error00: ",e);
        }
    }
}
