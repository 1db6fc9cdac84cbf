package arb.mhm.arblearn;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbAdapterParts;

/**
 * List of the parts (or a part's lessons) read from a raw text file, one name a line, each with the
 * given icon; row[i] is the entry of list position i.
 */
public class ArbAdapterPartsLearn extends ArbAdapterParts {
    public ArbLearnClass.TPart[] row;

    public ArbAdapterPartsLearn(ArbCompatActivity activity, int rawId, int iconId, String name) {
        super(activity, rawId);
        DefImageID = iconId;
        DefColorText = 0xFF000000;
        IsRight = false;
        PartFav = name;
        Execute();
        row = new ArbLearnClass.TPart[RowCount];
        for (int i = 0; i < RowCount; i++) row[i] = new ArbLearnClass.TPart(Row[i].Name);
    }
}
