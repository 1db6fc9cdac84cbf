package arb.mhm.arbstandard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image of arb_dialog_image: the whole picture fitted into the view, keeping its proportions.
 */
public class ArbImageView extends ImageView {

    public ArbImageView(Context context) {
        this(context, null);
    }

    public ArbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The whole image is scaled into the view, keeping its width-to-height ratio.
        setScaleType(ScaleType.FIT_CENTER);
        // The view's bounds follow the image's ratio, so no empty bands are added around it.
        setAdjustViewBounds(true);
    }

}
