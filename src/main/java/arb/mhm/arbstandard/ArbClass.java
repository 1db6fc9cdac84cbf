package arb.mhm.arbstandard;

/**
 * Small value types of the standard helpers.
 */
public class ArbClass {

    // Hex text of a string's UTF-8 bytes and their count (ArbConvert.strToHex_B)
    public static class THexRes {
        /**
         * Empty with count 0 until a conversion fills them.
         */
        public String text = "";
        public int len = 0;
    }

    // Fields of a QR bill (ArbConvert.getQrBill): value and whole record (tag, length, value) in hex
    public static class TFullQR {
        /**
         * False until the fields are filled.
         */
        public boolean isEnable = false;
        public String companyName = "", companyNameHex = "";
        public String taxNumber = "", taxNumberHex = "";
        public String datetime = "", datetimeHex = "";
        public double totalFinal = 0;
        public String totalFinalHex = "";
        public double totalVat = 0;
        public String totalVatHex = "";
        public String hash = "", hashHex = "";
        public String signature = "", signatureHex = "";
        public String key = "", keyHex = "";
        public String zatca = "", zatcaHex = "";
        public String billGUID = "", billGUIDHex = "";
    }

    // One location fix (ArbLocation)
    public static class ArbTLocation {
        /**
         * 0, 0 until a fix is stored.
         */
        public double lat = 0;
        public double lon = 0;
    }

}
