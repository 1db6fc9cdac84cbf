/*
 * Shows one lesson in two modes toggled by the style icon: a word list backed by AdapterWords, or
 * a web view holding the whole lesson as HTML, learning-language lines first and translation lines
 * below. showWords stores the lesson number, title and calling Parts screen in static fields and
 * then starts this activity, whose onCreate reads them, so those fields must be set before the
 * launch. Banner and interstitial ads start in onCreate, and the menu icon becomes a back button.
 */
package net.bridanor.storiesleb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbadmob.ArbBaseAdmob;
import arb.mhm.arbstandard.ArbAES;

public class Page extends ArbBaseAdmob {
    /**
     * Static so showWords can pass data to the activity it starts; it holds the last values set,
     * and the parent screen only until this page is destroyed.
     */
    private static Parts act;//معرف الشاشة الاب
    /**
     * Lesson number used to build resource names such as en_07; it keeps the last value passed to
     * showWords.
     */
    private static int lessonID;
    private static String title;
    /**
     * false shows the word list, true the HTML page; page_click flips it and statePage redraws.
     */
    private boolean isPage = false;

    private ImageView imageStyle;
    private WebView webView;
    private ListView listWords;
    private AdapterWords adapter;

    public static void showWords(Parts act, int lessonID, String title) {
        Page.lessonID = lessonID;
        Page.title = title;
        Page.act = act;
        Intent intent = new Intent(act, Page.class);
        act.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page);

        try {
            startAdmob(TypeApp.adsBannerID, R.id.layoutADS, true);
            startAdmobInterstitial(TypeApp.adsInterstitialID , false , true);

            TextView textTitle = findViewById(R.id.textTitle);
            textTitle.setOnLongClickListener(new ArbCompatActivity.show_mes_dialog());
            textTitle.setText(title);

            //حيث تُفتح اعلانات Admob عند الضغط على هذا الحدث
            LinearLayout layoutMenu = findViewById(R.id.linearMenu);
            layoutMenu.setOnClickListener(new ads_close());
            ImageView imageMenu = findViewById(R.id.imageMenu);
            imageMenu.setImageResource(R.drawable.arb_back);

            // The style toggle is shown on this screen while the language rows are hidden.
            findViewById(R.id.linearStyle).setVisibility(View.VISIBLE);
            imageStyle = findViewById(R.id.imageStyle);
            imageStyle.setOnClickListener(new page_click());

            findViewById(R.id.linearEnglish).setVisibility(View.GONE);
            findViewById(R.id.linearFrench).setVisibility(View.GONE);
            findViewById(R.id.linearArabic).setVisibility(View.GONE);

            listWords = findViewById(R.id.listWords);
            webView = findViewById(R.id.webView);
            // Draws the initial mode, the word list, since isPage starts false.
            statePage();
        } catch (Exception e) {
            Global.addError("Error10: ", e);
        }
    }

    private class page_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                isPage = !isPage;
                statePage();
            } catch (Exception e) {
                Global.addError("Error10: ", e);
            }
        }
    }

    private void statePage() {
        try {
            Global.addMes("Start Page: 00");
            // Each switch to list mode builds a new AdapterWords, so the lesson files are
            // decrypted again every time.
            if (isPage == false) {
                Global.addMes("Start Page: 02");
                imageStyle.setImageResource(R.drawable.page);
                listWords.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);

                adapter = new AdapterWords(this, lessonID, listWords);
                listWords.setAdapter(adapter);
            } else {
                Global.addMes("Start Page: 01");
                imageStyle.setImageResource(R.drawable.list);
                webView.setVisibility(View.VISIBLE);
                listWords.setVisibility(View.GONE);

                String n = Integer.toString(lessonID);
                // Same two-digit padding as AdapterWords: lesson 5 becomes "05".
                if (lessonID <= 9) n = "0" + n;

                Global.addMes("n: "+n);

                Global.addMes("latinID: "+TypeApp.language00+ "_" +n);
                Global.addMes("arabicID: "+Global.language01+ "_" +n);

                int latinID = getResources().getIdentifier(TypeApp.language00+ "_" +n, "raw", getApplicationInfo().packageName);
                int arabicID = getResources().getIdentifier(Global.language01+ "_" +n, "raw", getApplicationInfo().packageName);

                try {
                    int i = 0;
                    // Left-aligned paragraph at 13pt for the learning language; each decrypted
                    // line is appended with <br> until the first empty entry.
                    String txt = "<SPAN style='FONT-SIZE: 13pt'> <P align=left>";
                    String s[] = new String[1000];

                    ArbAES aes = new ArbAES();
                    aes.decryptArray(Global.act, latinID, Global.keyPass, s);

                    while (true) {
                        if (s[i].equals("")) break;
                        txt+=s[i]+"<br>";
                        i++;
                    }

                    // Closes the learning-language paragraph, adds spacing and opens a
                    // right-aligned paragraph that receives the translation lines the same way.
                    txt+="</P><br><br><br><P align=right>";

                    aes.decryptArray(Global.act, arabicID, Global.keyPass, s);
                    i=0;
                    while (true) {
                        if (s[i].equals("")) break;
                        txt+=s[i]+"<br>";
                        i++;
                    }
                    txt+="</P></SPAN>";
                    // No base URL is given, so the markup is loaded as a standalone UTF-8 HTML
                    // string.
                    webView.loadDataWithBaseURL(null, txt, "text/html" , "utf-8", null);
                    // Consuming long clicks and turning off long-click and haptic feedback stops a
                    // long press from starting text selection on the page.
                    webView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return true;
                        }
                    });
                    webView.setLongClickable(false);
                    webView.setHapticFeedbackEnabled(false);
                } catch (Exception e1) {
                    Global.addError("Error10: ", e1);
                }

            }
        } catch (Exception e) {
            Global.addError("Error10: ", e);
        }
    }//statePage

    @Override
    protected void onDestroy() {
        // Drops the static reference to the parent Parts screen so it is not held after this page
        // closes.
        act = null;
        super.onDestroy();
    }

}
