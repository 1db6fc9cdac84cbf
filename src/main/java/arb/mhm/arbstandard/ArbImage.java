/*
 * Bitmap helpers for loading, resizing, rotating, saving and releasing images. Loading from a
 * picker result tries a content stream, then the URI path as a file, then a MediaStore lookup.
 * Loading from a file reads its EXIF orientation, optionally shrinks the image, then rotates it
 * upright and recycles the unrotated copy. Exceptions are caught inside each method and become
 * null, an empty string or the input bitmap, so none of them throws to the caller.
 */
package arb.mhm.arbstandard;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ArbImage {

    /**
     * Writes the bitmap as JPEG at quality 85 under the app's internal files directory and returns
     * the file's path. It returns "" for a null or recycled bitmap or a failed write. folderDir is
     * joined to fileName with no separator, so it needs its own trailing "/".
     */
    public static String saveBitmapSystem(Context context, Bitmap bmp, String folderDir, String fileName)    {
        
        if (bmp == null) return "";
        try
        {
            if (bmp.isRecycled()) return "";
        }
        catch (Exception ex0)
        {
            ArbGlobal.addError("ArbStandard075", ex0);
            return "";
        }
        
        try {
        
            String filePath = folderDir + fileName;
            File file = new File(context.getFilesDir(), filePath);

            if (! file.exists() &&! file.getParentFile().exists())    {
                ArbGlobal.addMes("saveBitmap: " + file.getParentFile().getPath());
                file.getParentFile().mkdirs();
            }

            // An existing file is deleted first so the new image replaces it whole.
            if (file.exists()) file.delete();

            FileOutputStream fs = new FileOutputStream(file);
            BufferedOutputStream bs = new BufferedOutputStream(fs);

            bmp.compress(Bitmap.CompressFormat.JPEG, 85, bs);

            bs.flush();
            bs.close();
        
            return file.getPath();
        
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("ArbStandard075", ex);
        }
        
        return "";
        
    }
	public static Bitmap rotateBmp(Bitmap oldImage, int angle, boolean isSmaller) {

        if (oldImage == null)    {
            return null;
        }

		Bitmap newImage = null;
		
		try {
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
            // Rotating by an angle that is not a multiple of 90 enlarges the canvas; with
            // isSmaller the centre is cut back to the original size. For example, 100 by 100
            // rotated 45 degrees becomes about 142 by 142, so the crop starts at 21, 21.
            if (isSmaller)
            {
                newImage = Bitmap.createBitmap(oldImage, 0, 0, oldImage.getWidth(), oldImage.getHeight(), matrix, true);

                if (newImage.getWidth() > oldImage.getWidth() && newImage.getHeight() > oldImage.getHeight())
                {

                    int _XR = (newImage.getWidth() - oldImage.getWidth()) / 2;
                    int _YR = (newImage.getHeight() - oldImage.getHeight()) / 2;

                    Bitmap newImageTmp = Bitmap.createBitmap(newImage, _XR, _YR, oldImage.getWidth(), oldImage.getHeight());

                    // The enlarged copy is recycled once the crop exists.
                    freeBitmap(newImage);
                    newImage = null;

                    newImage = newImageTmp;
                }
                
            }
            else

            {
                newImage = Bitmap.createBitmap(oldImage, 0, 0, oldImage.getWidth(),
                    oldImage.getHeight(), matrix, true);
            }
		} catch(Exception ex) {
			ArbGlobal.addError("ArbStandard035", ex);
			// On failure the input bitmap itself is returned.
			newImage = oldImage;
		}
		
		return newImage;
	}

    public static Bitmap getResizedBitmap(Bitmap bm, float newWidth, float newHeight) {

        Bitmap bitmap = bm;

        try
        {

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // A bitmap already of the requested size is returned as the same object.
            if (bitmap.getWidth() == newWidth)    {
                if (bitmap.getHeight() == newHeight)    {
                    return bitmap;
                }
            }

            // Each axis gets its own factor, so the aspect ratio changes when they differ: 400 by
            // 200 to 100 by 100 uses 0.25 and 0.5.
            float scaleWidth = ((newWidth) / width);
            float scaleHeight = ((newHeight) / height);
            // CREATE A MATRIX FOR THE MANIPULATION
            Matrix matrix = new Matrix();
            // RESIZE THE BIT MAP
            
            matrix.postScale(scaleWidth, scaleHeight);

            // "RECREATE" THE NEW BITMAP
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("ArbStandard023", ex);
            return null;
        }

        return bitmap;
    }
    public static Bitmap getBitmapSdcard(Context context, Intent data) {
        
        Uri selectedImage = null;

        try {
        
            selectedImage = data.getData();

            InputStream in = context.getContentResolver().openInputStream(selectedImage);
            Bitmap selectedImageBitmap = BitmapFactory.decodeStream(in);
            in.close();

            if (selectedImageBitmap != null) {
                ArbGlobal.addMes("getBitmapSdcard: InputStream = OK");
                return selectedImageBitmap;
            }
        
        }
        catch (Exception ex)    {
        
        }

        try {

            String selectedImagePath = data.getData().getPath();

            ArbGlobal.addMes("getBitmapSdcard path: " + selectedImagePath);

            File fileImg = new File(selectedImagePath);
            if (fileImg.exists()) {
                Bitmap selectedImageBitmap = ArbImage.loadBitmap(selectedImagePath);
                if (selectedImageBitmap != null) {
                    ArbGlobal.addMes("getBitmapSdcard: Path = OK");
                    return selectedImageBitmap;
                }
            }

        }
        catch (Exception ex)    {

        }

        try {

            // Last attempt: look up the file path in the MediaStore DATA column.
            selectedImage = data.getData();
            Bitmap selectedImageBitmap = executeLoadImage(selectedImage, context);
            if (selectedImageBitmap != null) {
                ArbGlobal.addMes("getBitmapSdcard: Data = OK");
                return selectedImageBitmap;
            }

        }
        catch (Exception ex)    {

        }

        return null;

    }
    /**
     * Int overload, picked by the int arguments in executeLoadImage; public callers reach the
     * float overloads.
     */
    private static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {

        Bitmap bitmap = bm;

        try
        {

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            // CREATE A MATRIX FOR THE MANIPULATION
            Matrix matrix = new Matrix();
            // RESIZE THE BIT MAP
            matrix.postScale(scaleWidth, scaleHeight);

            // "RECREATE" THE NEW BITMAP
            bitmap = Bitmap.createBitmap(
                    bitmap, 0, 0, width, height, matrix, false);
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("ArbStandard023", ex);
            return null;
        }

        return bitmap;
    }
    private static Bitmap executeLoadImage(Uri filePathUri, Context activity) {

        Bitmap bitmap = null;

        try {

            String[] filePath = { MediaStore.Images.Media.DATA };

            Cursor cursor = activity.getContentResolver().query(filePathUri, filePath, null, null, null );
            String loadedImagePath = "";
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(
                        MediaStore.Images.Media.DATA);
                loadedImagePath = cursor.getString(columnIndex);
            }
            cursor.close();

            // No row, or no path in it, gives null.
            if (loadedImagePath.equals("")) return bitmap;

            bitmap = BitmapFactory.decodeFile(loadedImagePath);

            if (bitmap != null)
            {
                // A width over 600 pixels is divided by the whole number width / 500. A 1200-pixel
                // width gives factor 2 and 600 pixels, while 900 gives factor 1, so the size stays
                // the same.
                if (bitmap.getWidth() > 600)
                {
                    int _pro = bitmap.getWidth() / 500;
                    bitmap = getResizedBitmap(bitmap,  bitmap.getWidth() / _pro ,  bitmap.getHeight() /  _pro);
                }
            }

        } catch (Exception ex) {

        }
        return bitmap;
    }
    public static Bitmap loadBitmap(String url) {
        return loadBitmap(url, 0);
    }
    public static Bitmap loadBitmap(String url, float width) {

        try  {
    
            ExifInterface ei = new ExifInterface(url);
            // Orientations other than the three plain rotations, including flips and a missing tag
            // (-1), leave rotate at 0.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            int rotate = 0;
            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
                case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
                case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
            }
			Bitmap image = BitmapFactory.decodeFile(url);

            // Shrinking comes before rotation, so the rotation works on the smaller image; width 0
            // keeps the decoded size.
            if ( width != 0)
            {
                image = getResizedBitmap(image, width);
            }

            if (rotate == 0) return image;

			Bitmap rImage = rotateBmp(image, rotate, false);
			// The unrotated bitmap is recycled once the rotated copy exists.
			freeBitmap(image);
            
            return rImage;
        }
        catch (Exception ex) {
            ArbGlobal.addError("ArbStandard079", ex);
        }

        return null;

	}
    /**
     * Scales so the longer side equals width, keeping the aspect ratio, e.g. 2000 by 1000 with 500
     * gives 500 by 250; images no larger than width on both sides are returned unchanged.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, float width) {

        Bitmap bitmap = bm;

        try
        {

            // A null bitmap throws here and, like any failure in this method, gives null without
            // logging.
            if (bitmap.getWidth() <= width && bitmap.getHeight() <= width)     {
                return bitmap;
            }

            // The same factor divides both sides, which keeps the aspect ratio.
            if (bitmap.getWidth()  >= bitmap.getHeight() && bitmap.getWidth() > width)    {
                float _pro = bitmap.getWidth() / width;
                bitmap = getResizedBitmap(bitmap,  bitmap.getWidth() / _pro ,  bitmap.getHeight() /  _pro);
            }
            else if (bitmap.getWidth()  < bitmap.getHeight() && bitmap.getHeight() > width)    {
                float _pro = bitmap.getHeight() / width;
                bitmap = getResizedBitmap(bitmap,  bitmap.getWidth() / _pro ,  bitmap.getHeight() /  _pro);
            }
            else    {
                bitmap = getResizedBitmap(bitmap, width, width);
            }

        }
        catch (Exception ex)
        {
            return null;
        }

        return bitmap;
    }
    public static void freeBitmap(Bitmap bitmap)    {

        try
        {
            // Null and already recycled bitmaps are skipped, so a second call on the same bitmap
            // does nothing.
            if (bitmap != null)
            {
			    if (! bitmap.isRecycled())
			    {
				    bitmap.recycle();
			    }
		    }
        }
        catch (Exception ex)
        {

        }
        
    }
    public static Bitmap getDrawable(Context context, int i) {

        try
        {
            // decodeResource gives null when the resource cannot be decoded, and an exception
            // gives null too.
            return BitmapFactory.decodeResource(context.getResources(), i);
        }
        catch (Exception ex)
        {

        }

		return null ;
	}
    
}
