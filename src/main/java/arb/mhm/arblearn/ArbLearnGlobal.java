package arb.mhm.arblearn;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Base of the learning apps' Global: the logs and helpers of ArbGlobal (addMes, addError, ...).
 */
public class ArbLearnGlobal extends ArbGlobal {
}
