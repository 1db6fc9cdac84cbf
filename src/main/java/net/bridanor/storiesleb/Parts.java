/*
 * Opens a lesson page when an entry of a part is chosen, turning its position within the part into
 * a global lesson number by adding an offset chosen from the partPos extra.
 */
package net.bridanor.storiesleb;

import android.os.Bundle;
import android.widget.ImageView;

import arb.mhm.arblearn.ArbLearnClass;
import arb.mhm.arblearn.ArbLearnParts;

public class Parts extends ArbLearnParts {
    private int partPos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            partPos = getIntent().getExtras().getInt("partPos");
            ImageView imageClose = findViewById(R.id.imageClose);
            imageClose.setImageResource(R.drawable.arb_back);
        } catch (Exception e) {
            Global.addError("Error10: ", e);
        }
    }

    @Override
    public void showWord(ArbLearnClass.TPart part, int pos) {
        try {
            int r = 0;
            // Offsets per part: part 1 adds 21 and part 5 adds 98, while part 0 or any unlisted
            // part adds none; e.g. partPos 3 with pos 2 gives lesson 51.
            if(partPos==5) r = 98;
            else if(partPos==4) r = 83;
            else if(partPos==3) r = 49;
            else if(partPos==2) r = 34;
            else if(partPos==1) r = 21;

            Page.showWords(this, pos + r, part.latinName);
        } catch (Exception e) {
            Global.addError("Error10: ", e);
        }
    }
}
