/*
 * Shows an image full screen in a dialog, from either a drawable resource or a Bitmap, with a
 * close icon that can be hidden. The dialog is kept in a field so the close_click listener can
 * cancel it, and IsViewClose must be set before Execute to take effect.
 */
package arb.mhm.arbstandard;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import arb.mhm.arbactivity.ArbCompatActivity;

public class ArbDialogImage {


    public void Execute(ArbCompatActivity Parent, int Image) {
        Execute(Parent, Image, null);
    }

    public void Execute(ArbCompatActivity Parent, Bitmap bitmap) {
        Execute(Parent, 0, bitmap);
    }

    public void Execute(ArbCompatActivity Parent, int Image, Bitmap bitmap) {
        // Nothing is shown when neither source is given; a non-zero resource id wins over the
        // bitmap.
        if ((bitmap == null) && (Image == 0)) return;
        try {
            dialog = new Dialog(Parent, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            dialog.setContentView(R.layout.arb_dialog_image);
            dialog.setTitle(Parent.getString(R.string.arb_pictures));

            ImageView im = (ImageView) dialog.findViewById(R.id.imageClose);
            im.setOnClickListener(new close_click());

            if (!IsViewClose) im.setVisibility(View.GONE);

            ArbImageView vi = (ArbImageView) dialog.findViewById(R.id.image_dialog);
            if (Image != 0) vi.setImageResource(Image);
            else vi.setImageBitmap(bitmap);

            // Touching outside also dismisses the dialog, even when the close icon is hidden.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

        } catch (Exception Ex) {
            ArbGlobal.addError("ArbStandard006", Ex);
        }
    }

    private Dialog dialog;

    public boolean IsViewClose = true;

    /**
     * Cancels the dialog most recently created by this object's Execute.
     */
    public class close_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                dialog.cancel();
            } catch (Exception ex) {
                ArbGlobal.addError("ArbStandard006", ex);
            }
        }
    }

}
