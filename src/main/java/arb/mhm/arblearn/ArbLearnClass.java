package arb.mhm.arblearn;

/**
 * Records of the learning screens.
 */
public class ArbLearnClass {
    /** One row of a parts or lessons list. */
    public static class TPart {
        public String latinName;

        public TPart(String latinName) {
            this.latinName = latinName;
        }
    }
}
