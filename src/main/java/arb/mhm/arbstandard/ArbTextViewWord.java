/*
 * A TextView that, once execute turns on dictionary mode, catches each finger lift. It finds the
 * run of letters around the touched character and shows that word's entry from ArbLang.current as
 * a toast; turning dictionary mode off removes the listener.
 */
package arb.mhm.arbstandard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbactivity.ArbLang;

/**
 * Text view of a word row; in dictionary mode a tapped word shows its entry from the loaded word
 * tables (ArbLang).
 */
public class ArbTextViewWord extends TextView {

    public ArbTextViewWord(Context context) {
        super(context);
    }

    public ArbTextViewWord(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Plain text view unless isDictionary; isShowWord puts the tapped word before its entry. */
    public void execute(final ArbCompatActivity act, boolean isDictionary, final boolean isShowWord) {
        if (!isDictionary) {
            setOnTouchListener(null);
            return;
        }
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // Returning true for every event, ACTION_DOWN included, makes the view go on
                    // receiving the gesture until ACTION_UP. It also keeps the default TextView
                    // touch handling from running.
                    if (event.getAction() != MotionEvent.ACTION_UP || ArbLang.current == null) return true;
                    String word = getWordAt(getOffsetForPosition(event.getX(), event.getY()));
                    String entry = ArbLang.current.getWord(word);
                    // An empty entry means the word is not in the table, so no toast is shown.
                    if (!entry.equals(""))
                        Toast.makeText(act, isShowWord ? word + ": " + entry : entry, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    ArbGlobal.addError("ArbTextViewWord 001", e);
                }
                return true;
            }
        });
    }

    /**
     * For example, in "le chat noir" offset 5 moves start back to 3 and end forward to 7, which
     * gives "chat". At offset 2, the space, it gives "le". An offset with no letter on either side
     * gives "".
     */
    private String getWordAt(int offset) {
        String text = getText().toString();
        if (offset < 0 || offset > text.length()) return "";
        int start = offset, end = offset;
        while (start > 0 && Character.isLetter(text.charAt(start - 1))) start--;
        while (end < text.length() && Character.isLetter(text.charAt(end))) end++;
        return text.substring(start, end);
    }
}
