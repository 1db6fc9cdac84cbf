// Stand-in for androidx.core.content.ContextCompat (AndroidX core library, not served here):
// only the member the project calls, handing on to the Android framework.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) throw new IllegalArgumentException("permission must be non-null");
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

}
