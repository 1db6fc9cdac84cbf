/*
 * Robolectric tests that drive MainApp, Parts and Page through their real layouts and check what
 * each screen shows and starts. launch builds MainApp and moves the main looper's clock past the
 * splash time. openPage taps a part and then a lesson, building each next activity from the intent
 * the previous one started, so extras pass as in a real launch. Results are read from Robolectric
 * shadows (dialogs, popup menu, toasts, text-to-speech, WebView) and from static fields of library
 * classes. Tests that switch on ArbDeveloper.isViewMes or isAds switch it off again right after
 * the step that needs it.
 */
package net.bridanor.storiesleb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import arb.mhm.arbactivity.ArbSpeechActivity;
import arb.mhm.arbadmob.ArbAdmob;
import arb.mhm.arblearn.AppLearnMenu;
import arb.mhm.arblearn.ArbAdapterPartsLearn;
import arb.mhm.arblearn.ArbSpeechSetting;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainAppTest {

    /**
     * Runs the tasks already due on the main looper without moving its clock, so work posted by a
     * click or by setup happens before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches MainApp and lets the splash timer run out. */
    private static MainApp launch() {
        // setup() takes the activity through its start-up lifecycle. The splash is checked right
        // away to show that it is still up until the timer below fires.
        MainApp main = Robolectric.buildActivity(MainApp.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.include_splash).getVisibility());
        // Advances the looper clock by exactly timeSplash milliseconds, which runs the delayed
        // task that swaps the splash for the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ArbSpeechActivity.timeSplash));
        return main;
    }

    /** Taps part `part` on the main screen, then lesson `pos` on the Parts screen. */
    private static Page openPage(MainApp main, int part, int pos) {
        ((ListView) main.findViewById(R.id.listParts)).performItemClick(null, part, part);
        // getNextStartedActivity removes and returns the intent the click started, so each call
        // sees only the newest launch.
        Parts parts = Robolectric.buildActivity(Parts.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((ListView) parts.findViewById(R.id.listParts)).performItemClick(null, pos, pos);
        // Page is built from the intent Parts started, so it gets the same extras the Parts screen
        // put on it.
        Page page = Robolectric.buildActivity(Page.class, shadowOf(parts).getNextStartedActivity()).setup().get();
        // Lets work that Page posted during setup finish before the caller inspects its views.
        idle();
        return page;
    }

    @Test
    public void start() {
        MainApp main = launch();
        assertEquals(View.GONE, main.findViewById(R.id.include_splash).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.include_main).getVisibility());

        TextView title = main.findViewById(R.id.textTitle);
        ListView list = main.findViewById(R.id.listParts);
        ArbAdapterPartsLearn adapter = (ArbAdapterPartsLearn) list.getAdapter();
        // Rows are built straight from the adapter with getView, so the check does not depend on
        // which rows the ListView has laid out.
        assertEquals(2, adapter.getCount());
        StringBuilder screen = new StringBuilder(title.getText()).append('\n');
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            ImageView icon = row.findViewById(arb.mhm.arbstandard.R.id.imageView);
            // getCreatedFromResId gives the resource the drawable was loaded from, so every row
            // must use the ico drawable.
            assertEquals(R.drawable.ico, shadowOf(icon.getDrawable()).getCreatedFromResId());
            screen.append(((TextView) row.findViewById(arb.mhm.arbstandard.R.id.textName)).getText()).append('\n');
        }
        // Prints the collected screen text to the test output, which makes a failed comparison on
        // the next line easier to read.
        System.out.print(screen);
        assertEquals("Stories FR-AR\nPartie 1 : À la maison\nPartie 2 : En ville\n", screen.toString());

        // the message log opens on a long press only while isViewMes is on
        assertFalse(title.performLongClick());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The flag is static and is switched off again right after the press, so later tests see
        // the default.
        ArbDeveloper.isViewMes = true;
        assertTrue(title.performLongClick());
        ArbDeveloper.isViewMes = false;
        // The second press must have opened an alert dialog whose message includes the
        // "showProgram" log entry.
        String log = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(log, log.contains("showProgram"));
    }

    @Test
    public void parts() {
        MainApp main = launch();
        ((ListView) main.findViewById(R.id.listParts)).performItemClick(null, 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Parts.class.getName(), intent.getComponent().getClassName());
        // Each extra is read with a default of 0 or null, so a missing extra fails. For example, a
        // missing partPos would give 0, not 1.
        assertEquals(R.raw.parts_fr_1, intent.getIntExtra("partID", 0));
        assertEquals(R.drawable.ico, intent.getIntExtra("partICO", 0));
        assertEquals("parts_fr_1", intent.getStringExtra("partName"));
        assertEquals(1, intent.getIntExtra("partPos", 0));
        assertEquals("Partie 2 : En ville", intent.getStringExtra("partTitle"));

        Parts parts = Robolectric.buildActivity(Parts.class, intent).setup().get();
        assertEquals("Partie 2 : En ville", ((TextView) parts.findViewById(R.id.textTitle)).getText().toString());
        // The close button must show the arb_back drawable.
        assertEquals(R.drawable.arb_back, shadowOf(((ImageView) parts.findViewById(R.id.imageClose)).getDrawable()).getCreatedFromResId());
        ListView lessons = parts.findViewById(R.id.listParts);
        assertEquals(2, lessons.getAdapter().getCount());
        // Tapping the second lesson must start Page.
        lessons.performItemClick(null, 1, 1);
        assertEquals(Page.class.getName(), shadowOf(parts).getNextStartedActivity().getComponent().getClassName());

        parts.findViewById(R.id.linearClose).performClick();
        assertTrue(parts.isFinishing());
    }

    @Test
    public void lesson() throws Exception {
        // part 1 (offset 21), lesson 1: fr_22 with ar_22
        Page page = openPage(launch(), 1, 1);
        assertEquals("Un jour de pluie", ((TextView) page.findViewById(R.id.textTitle)).getText().toString());
        ListView list = page.findViewById(R.id.listWords);
        AdapterWords words = (AdapterWords) list.getAdapter();
        // The rows are read from the adapter's public Row array, which holds the French (Latin)
        // and Arabic text of each sentence.
        assertEquals(3, words.getCount());
        assertEquals("Il pleut ce matin.", words.Row[0].Latin);
        assertEquals("إنها تمطر هذا الصباح.", words.Row[0].Arabic);
        assertEquals("Elle rentre à la maison.", words.Row[2].Latin);

        WebView web = page.findViewById(R.id.webView);
        // imageStyle switches between the sentence list and the WebView. The first tap shows the
        // WebView and loads both texts into it as HTML, each line ending in <br>.
        page.findViewById(R.id.imageStyle).performClick();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Sara prend son parapluie.<br>") && html.contains("تأخذ سارة مظلتها.<br>"));

        // A second tap switches back, so the control toggles instead of opening the WebView again.
        page.findViewById(R.id.imageStyle).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, web.getVisibility());

        // a destroyed page lets go of its parent screen
        Parts parent = Robolectric.buildActivity(Parts.class).get();
        // parent is only built, not set up, which is enough to capture the intent that showWords
        // starts.
        Page.showWords(parent, 22, "Un jour de pluie");
        Robolectric.buildActivity(Page.class, shadowOf(parent).getNextStartedActivity()).setup().destroy();
        // act is read through reflection as a static field; get(null) works only because it is
        // static. Null after destroy means Page released its parent.
        Field parentField = Page.class.getDeclaredField("act");
        parentField.setAccessible(true);
        assertNull(parentField.get(null));
    }

    @Test
    public void speech() {
        Page page = openPage(launch(), 0, 0);
        ListView list = page.findViewById(R.id.listWords);
        AdapterWords words = (AdapterWords) list.getAdapter();
        // Tapping the speaker on the second row must speak that row's French text with a French
        // voice.
        words.getView(1, null, list).findViewById(R.id.imageSpeaker).performClick();

        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("Le chat est noir.", tts.getLastSpokenText());
        assertEquals(Locale.FRANCE, tts.getCurrentLanguage());
        // Row views are built again after the tap, so their colour comes from the adapter's own
        // state rather than from the view that was tapped: green for the row last spoken, black
        // for the others.
        TextView row1 = words.getView(1, null, list).findViewById(R.id.textLatin);
        TextView row0 = words.getView(0, null, list).findViewById(R.id.textLatin);
        assertEquals(0xFF226D07, row1.getCurrentTextColor());
        assertEquals(0xFF000000, row0.getCurrentTextColor());
    }

    @Test
    public void menu() {
        MainApp main = launch();
        main.findViewById(R.id.linearMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        // The main menu must hold exactly four items. They are triggered through the listener
        // taken from the shadow rather than by tapping the popup.
        assertEquals(4, menu.size());
        PopupMenu.OnMenuItemClickListener click = shadowOf(popup).getOnMenuItemClickListener();

        click.onMenuItemClick(menu.findItem(AppLearnMenu.menuSetting));
        // The settings dialog is recognised by its radioSize control.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.radioSize));

        click.onMenuItemClick(menu.findItem(AppLearnMenu.menuMoreApps));
        // More apps must start a view intent for the developer's store page.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleDeveloper", store.getDataString());

        click.onMenuItemClick(menu.findItem(AppLearnMenu.menuAbout));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        // The About dialog must carry the app name as its title and the version string in its
        // message.
        assertEquals("Stories FR-AR", shadowOf(about).getTitle().toString());
        String text = shadowOf(about).getMessage().toString();
        assertTrue(text, text.contains("23.1.1.18") && text.contains("Smart Education"));

        assertFalse(main.isFinishing());
        // Close must finish MainApp.
        click.onMenuItemClick(menu.findItem(AppLearnMenu.menuClose));
        assertTrue(main.isFinishing());
    }

    @Test
    public void settings() {
        MainApp main = launch();
        // indexRunApp counts starts, so a single launch in this test gives 1.
        assertEquals(1, ArbGlobal.indexRunApp);
        Dialog dialog = ArbSpeechSetting.showSetting(main);
        // the French app hides the English voice
        assertEquals(View.GONE, dialog.findViewById(R.id.linearSpeech).getVisibility());
        // Choosing the large size makes getSizeText return the platform's TextAppearance_Large
        // style.
        dialog.findViewById(R.id.radioLarge).performClick();
        assertEquals(android.R.style.TextAppearance_Large, ArbSpeechSetting.getSizeText());

        // This flag stays on for the rest of the test, so the next dialog shows the English voice
        // choice.
        ArbSpeechSetting.isViewEnglishSpeech = true;
        dialog = ArbSpeechSetting.showSetting(main);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.linearSpeech).getVisibility());
        // Choosing the UK voice must update MainApp's typeLang1 and switch the text-to-speech
        // language to Locale.UK.
        dialog.findViewById(R.id.radioUK).performClick();
        assertEquals(ArbSpeechActivity.SpeechLanguage.EnglishUK, main.typeLang1);
        assertEquals(Locale.UK, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
        main.findViewById(R.id.imageFrench).performClick();

        // the next start reads the stored values back and counts the run
        ArbSpeechSetting.indexSize = 1;
        ArbSpeechSetting.isSpeakUK = false;
        ArbSpeechSetting.indexLang = 0;
        launch();
        assertEquals(2, ArbSpeechSetting.indexSize);
        assertTrue(ArbSpeechSetting.isSpeakUK);
        assertEquals(2, ArbSpeechSetting.indexLang);
        assertEquals(2, ArbGlobal.indexRunApp);
    }

    @Test
    public void adsAndBack() {
        MainApp main = launch();
        Page page = openPage(main, 0, 1);
        LinearLayout ads = page.findViewById(R.id.layoutADS);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // The banner is the first child of layoutADS and must use the app's own banner unit id.
        assertEquals(TypeApp.adsBannerID, ((AdView) ads.getChildAt(0)).getAdUnitId());
        assertTrue(page.isLoadInterstitial());

        // closing the page shows the interstitial first, then the page finishes
        page.findViewById(R.id.linearMenu).performClick();
        // Runs the tasks the full-screen ad posts after it shows. After them the ad dialog is
        // still on screen and the page is already finishing.
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(page.isFinishing());

        // developer option isAds swaps in the demo unit ids
        ArbDeveloper.isAds = true;
        // isAds is on only while page2 is built, so its banner gets the demo unit id.
        Page page2 = openPage(main, 0, 0);
        ArbDeveloper.isAds = false;
        LinearLayout ads2 = page2.findViewById(R.id.layoutADS);
        assertEquals(ArbAdmob.adsDemoID, ((AdView) ads2.getChildAt(0)).getAdUnitId());
        page2.onBackPressed();
        // Back on a page finishes it once the posted work has run.
        idle();
        assertTrue(page2.isFinishing());

        // main screen: the first Back only warns
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // The first Back only shows this toast. The second Back, with no time passing in between,
        // closes the app.
        assertEquals("Press Back again to close", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
