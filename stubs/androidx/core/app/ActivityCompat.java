// Stand-in for androidx.core.app.ActivityCompat (AndroidX core library, not served here):
// only the member the project calls, handing on to the Android framework.
package androidx.core.app;

import android.app.Activity;
import android.os.Build;

public class ActivityCompat {

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= 23) return activity.shouldShowRequestPermissionRationale(permission);
        return false;
    }

}
