package arb.mhm.arblearn;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.R;

/**
 * Screen of one part: its title and the list of its lessons (raw file of extra partID); a tap on a
 * lesson calls showWord, the close icon ends the screen.
 */
public class ArbLearnParts extends ArbCompatActivity {
    public ArbAdapterPartsLearn adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arb_learn_parts);
        try {
            Bundle extras = getIntent().getExtras();
            ((TextView) findViewById(R.id.textTitle)).setText(extras.getString("partTitle"));
            ((ImageView) findViewById(R.id.imageIcon)).setImageResource(extras.getInt("partICO"));
            findViewById(R.id.linearClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            adapter = new ArbAdapterPartsLearn(this, extras.getInt("partID"), extras.getInt("partICO"), extras.getString("partName"));
            ListView listParts = findViewById(R.id.listParts);
            listParts.setAdapter(adapter);
            listParts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    showWord(adapter.row[position], position);
                }
            });
        } catch (Exception e) {
            ArbGlobal.addError("ArbLearn 001", e);
        }
    }

    /** Opens lesson pos of this part; the app says which lesson that is. */
    public void showWord(ArbLearnClass.TPart part, int pos) {
    }
}
