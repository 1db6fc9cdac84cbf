package arb.mhm.arbstandard;

/**
 * Constants shared by the standard helpers.
 */
public class ArbConst {

    // Length (characters) after which an in-memory log of ArbGlobal is restarted
    public static final int maxMessage = 20000;

    // Busy-loop rounds per millisecond when ArbGlobal.sleepThread runs on the main thread
    public static final int sleepThread = 100;

    // Log each sleepThread call that had to busy-wait on the main thread
    public static final boolean isMesSleepThread = false;

}
