package arb.mhm.arbactivity;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import arb.mhm.arbstandard.ArbGlobal;

import java.util.Locale;

/**
 * Screen that speaks words: after the splash it runs startSetting (creates the TextToSpeech),
 * reloadLanguageReg and showProgram; speakOut reads a text in the voice of typeLang1.
 */
public class ArbSpeechActivity extends ArbCompatActivity {
    public enum SpeechLanguage {French, EnglishUK, EnglishUS}

    public static final long timeSplash = 1500;
    public static final long timeDoubleClose = 2000;

    public SpeechLanguage typeLang1 = SpeechLanguage.EnglishUS;
    public boolean isDoubleClose = false;
    private long timeBack = -timeDoubleClose - 1;
    private TextToSpeech tts;

    /** Shows the splash for timeSplash ms, then sets up and shows the program. */
    public void startTimer() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isFinishing()) return;
                    startSetting();
                    reloadLanguageReg();
                    showProgram();
                } catch (Exception e) {
                    ArbGlobal.addError("ArbSpeech 001", e);
                }
            }
        }, timeSplash);
    }

    public void startSetting() {
        try {
            tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) reloadSpeechLanguage();
                    else ArbGlobal.addMes("TextToSpeech: init failed " + status);
                }
            });
        } catch (Exception e) {
            ArbGlobal.addError("ArbSpeech 002", e);
        }
    }

    /** Subclasses load their language tables here. */
    public void reloadLanguageReg() {
        ArbGlobal.addMes("reloadLanguageReg");
    }

    /** Subclasses show their main content here, once the splash is over. */
    public void showProgram() {
        ArbGlobal.addMes("showProgram");
    }

    /** The English voice setting changed; subclasses set typeLang1 and reload the voice. */
    public void changeSpeakLanguage() {
        ArbGlobal.addMes("changeSpeakLanguage");
    }

    public void reloadSpeechLanguage() {
        try {
            if (tts == null) return;
            Locale locale = Locale.US;
            if (typeLang1 == SpeechLanguage.French) locale = Locale.FRANCE;
            else if (typeLang1 == SpeechLanguage.EnglishUK) locale = Locale.UK;
            int result = tts.setLanguage(locale);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
                ArbGlobal.addMes("TextToSpeech: language not supported " + locale);
        } catch (Exception e) {
            ArbGlobal.addError("ArbSpeech 003", e);
        }
    }

    public void speakOut(String text) {
        try {
            if (tts == null) return;
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "arbSpeak");
        } catch (Exception e) {
            ArbGlobal.addError("ArbSpeech 004", e);
        }
    }

    /** Ends the app: every screen of the task closes. */
    public void closeAll() {
        try {
            finishAffinity();
        } catch (Exception e) {
            ArbGlobal.addError("ArbSpeech 005", e);
        }
    }

    @Override
    public void onBackPressed() {
        // With isDoubleClose the first Back only warns; a second one within timeDoubleClose closes.
        if (!isDoubleClose) {
            super.onBackPressed();
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (now - timeBack > timeDoubleClose) {
            timeBack = now;
            Toast.makeText(this, "Press Back again to close", Toast.LENGTH_SHORT).show();
            return;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        try {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbSpeech 006", e);
        }
        super.onDestroy();
    }
}
