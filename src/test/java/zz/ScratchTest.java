package zz;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import net.bridanor.storiesleb.*;
@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test public void t() {
        System.out.println("A"); Robolectric.buildActivity(android.app.Activity.class).create(); System.out.println("A0"); arb.mhm.arbstandard.ArbSecurity.getInfoID(RuntimeEnvironment.getApplication()); System.out.println("A00"); android.content.Context cx = RuntimeEnvironment.getApplication(); android.view.LayoutInflater.from(cx).inflate(R.layout.main, null); System.out.println("L1"); android.view.LayoutInflater.from(cx).inflate(R.layout.page, null); System.out.println("L2"); arb.mhm.arbstandard.ArbDeveloper.isDeveloperApp(cx); System.out.println("L3"); android.view.LayoutInflater.from(cx).inflate(arb.mhm.arbstandard.R.layout.arb_box_parts, null); System.out.println("L4"); android.view.LayoutInflater.from(cx).inflate(R.layout.arb_speech_setting, null); System.out.println("L5"); new android.widget.ListView(cx); System.out.println("L6");
        org.robolectric.android.controller.ActivityController<MainApp> c = Robolectric.buildActivity(MainApp.class);
        System.out.println("A1");
        c.create();
        System.out.println("B");
        c.start().resume().visible();
        System.out.println("C");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        System.out.println("D");
    }
}
