/*
 * Converts between text and numbers, booleans, hex, UTF-8 bytes and Base64, with parsers that fall
 * back to a default instead of throwing. The hex helpers feed each other: strToHex_B and byteToHex
 * turn text into lowercase hex, intToHex pads numbers to whole bytes, and strToHexBill joins them
 * into tag, length and value records. getQrBill reads those records back from a Base64 string,
 * using hexToInt for each tag and length byte and hexToStr_B for the values. Some methods report
 * caught exceptions through ArbGlobal.addError, others return a fallback silently.
 */
package arb.mhm.arbstandard;

import android.util.Base64;

import java.math.BigInteger;

public class ArbConvert {

    public static boolean StrToBool(String Text) {return StrToBool(Text, false);}

    /**
     * Trims and lowercases, so " TRUE " is true; empty text gives false rather than Def, and any
     * text other than "1" or "true" gives false through parseBoolean. Def only comes back when an
     * exception is thrown, such as for a null Text.
     */
    public static boolean StrToBool(String Text, boolean Def) {
        try {
            Text = Text.trim();
            Text = Text.toLowerCase();
            if (Text.equals("")) return false;
            else if (Text.equals("0")) return false;
            else if (Text.equals("1")) return true;
            else if (Text.equals("false")) return false;
            else if (Text.equals("true")) return true;
            else if (Boolean.parseBoolean(Text.trim()) == false) return false;
            else return true;
        } catch (Exception ex) {
            return Def;
        }
    }

    /**
     * Ceiling division: for Count 10 and Div 3, res is 3 and 10 > 9, so 4 is returned; 9 and 3
     * give exactly 3. A Div of zero throws ArithmeticException.
     */
    public static int GetCount(int Count, int Div) {
        int res = Count / Div;
        if (Count > (res * Div)) return res + 1;
        else return res;
    }

    public static byte StrToByte(String s) {
        // The int is narrowed by a cast, so "300" gives 44 and unparsable text gives 0.
        return (byte) StrToInt(s, 0);
    }

    public static int StrToInt(String s) {
        return StrToInt(s, 0);
    }

    public static String GetStr(String s) {
        try {
            // A null s throws on equals, which is caught, logged and turned into "".
            if (s.equals("")) return "";
            else return s;
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard030", ex);
            return "";
        }
    }

    /**
     * Null, blank or non-integer text, and values outside the int range, all give Default.
     */
    public static int StrToInt(String s, int Default) {
        try {
            s = s.trim();
            if (s.equals("")) return Default;
            else return Integer.parseInt(s);
        } catch (Exception ex) {
            return Default;
        }
    }

    public static float strToFloat(String Text) {
        return strToFloat(Text, (float) 0);
    }

    public static float strToFloat(String Text, float Default) {
        try {
            Text = Text.trim();
            // Empty text makes parseFloat throw, which also yields Default.
            return Float.parseFloat(Text);
        } catch (Exception ex) {
            return Default;
        }
    }

    public static double StrToDouble(String Text) {
        return StrToDouble(Text, (double) 0);
    }

    public static int BoolToInt(Boolean Value) {
        if (Value) return 1;
        return 0;
    }

    public static String BoolToSql(Boolean Value) {
        if (Value) return "1";
        return "0";
    }

    public static double StrToDouble(String Text, double Default) {
        try {
            Text = Text.trim();
            // Commas are removed before parsing, so "1,234.5" gives 1234.5.
            Text = Text.replace(",", "");
            if (Text.equals("")) return Default;
            else return Double.parseDouble(Text);
        } catch (Exception ex) {
            return Default;
        }
    }

    public static String textToID(String Prefix, String Name) {
        // Example: Prefix "a" and Name "My Item-2" become "a_My Item-2", then "a_my_item_2"; an
        // empty Prefix adds nothing.
        if (!Prefix.equals("")) Name = Prefix + "_" + Name;
        Name = Name.replace("-", "_");
        Name = Name.replace(" ", "_");
        Name = Name.toLowerCase();
        Name = Name.trim();
        return Name;
    }

    public static String trimAll(String Text) {
        try {
            Text = Text.trim();
            if (Text.length() == 0) return Text;
            // drop a leading UTF-8 byte order mark
            byte[] arrayByt = Text.substring(0, 1).getBytes("UTF-8");
            if (arrayByt.length == 3) if ((arrayByt[0] == -17) && (arrayByt[1] == -69) && (arrayByt[2] == -65))
                Text = Text.substring(1, Text.length());
            // Trimmed again because String.trim does not treat the mark as whitespace, so spaces
            // behind it survive the first trim.
            Text = Text.trim();
            return Text;
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard031", e);
            return Text;
        }
    }

    public static int getColorHexTrans(int colorRGB) {
        // Negative values, whose top bit is already set, are returned unchanged.
        if (colorRGB < 0) return colorRGB;
        String hex = "";
        long res = 0;
        try {
            hex = Integer.toHexString(colorRGB);
            while (hex.length() < 6) hex = "0" + hex;
            while (hex.length() < 8) hex = "F" + hex;
            // The highest hex digit becomes C: 0x00FF00 becomes "ff00", pads to "00ff00", then
            // "FF00ff00", then "CF00ff00", returned as 0xCF00FF00. Parsing as long accepts values
            // above Integer.MAX_VALUE, and the int cast keeps the low 32 bits.
            hex = "C" + hex.substring(1, hex.length());
            res = Long.parseLong(hex, 16);
        } catch (Exception ec) {
            ArbGlobal.addError("ArbStandard031", ec);
            return colorRGB;
        }
        return (int) res;
    }

    public static int hexToInt(String Hex) {
        long ln = 0;
        // Only the first two characters are read, so "0aff" gives 10 and a shorter string throws.
        ln = Long.parseLong(Hex.substring(0, 2), 16);
        return (int) ln;
    }

    public static String hexToStr_B(String Hex) throws Exception {
        Hex = Hex.replace("-", "");
        // Dashes are removed first, and an odd trailing character is ignored because len rounds
        // down; the bytes are then decoded as UTF-8, so the two bytes c3 a9 give one character.
        int len = Hex.length() / 2;
        byte[] ByteData = new byte[len];
        for (int i = 0; i < len; i++) ByteData[i] = (byte) Long.parseLong(Hex.substring(i * 2, (i * 2) + 2), 16);
        return new String(ByteData, "UTF-8");
    }

    public static String hexToStr(String s) {
        StringBuilder sb = new StringBuilder();
        char[] hexData = s.toCharArray();
        for (int count = 0; count < hexData.length - 1; count += 2) {
            int firstDigit = Character.digit(hexData[count], 16);
            int lastDigit = Character.digit(hexData[count + 1], 16);
            // Each pair becomes one char directly, without UTF-8 decoding, so "41" gives 'A' and a
            // multi-byte sequence gives one char per byte; a trailing odd digit is skipped by the
            // loop bound.
            int decimal = firstDigit * 16 + lastDigit;
            sb.append((char) decimal);
        }
        return sb.toString();
    }

    public static String base64Encode_Hex(String inp) {
        byte[] b = hexToBytes(inp);
        // Android's DEFAULT flag wraps long output into lines and ends it with a newline.
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    public static String strToHexBill(int ID, String s) {
        ArbClass.THexRes Res = strToHex_B(s.trim());
        s = "";
        // Record layout read back by getQrBill: ID, then the UTF-8 byte count, then the value hex;
        // ID 1 with "AB" gives "01" + "02" + "4142" = "01024142".
        s += intToHex(ID);
        s += intToHex(Res.len);
        s += Res.text;
        s = s.toLowerCase();
        return s;
    }

    public static String intToHex(int i) {
        String hex = Integer.toString(i, 16); // Integer to hex string
        // Left-pads to an even digit count so the result covers whole bytes: 5 gives "05", 256
        // gives "0100".
        if (hex.length() == 1) hex = "0" + hex;
        if (hex.length() == 3) hex = "0" + hex;
        if (hex.length() == 5) hex = "0" + hex;
        if (hex.length() == 7) hex = "0" + hex;
        return hex;
    }

    public static ArbClass.THexRes strToHex_B(String title) {
        byte[] utf8;
        String hex = "";
        ArbClass.THexRes Res = new ArbClass.THexRes();
        try {
            String s = title.trim();
            for (int i = 0; i < s.length(); i++) {
                // Each character is encoded on its own, so len counts UTF-8 bytes rather than
                // characters and "é" adds two. Any exception is swallowed and the partly filled
                // result is returned.
                utf8 = s.substring(i, i + 1).getBytes("UTF-8");
                hex = byteToHex(utf8);
                Res.text += hex.replace("-", "");
                Res.len += utf8.length;
            }
            Res.text = Res.text.toLowerCase();
        } catch (Exception e) {
        }
        return Res;
    }

    public static String strToHex(String title) {
        byte[] utf8;
        try {
            utf8 = title.getBytes("UTF-8");
        } catch (Exception e) {
            return "";
        }
        String hex = byteToHex(utf8);
        // Returns "" only when the encoding call fails.
        return hex.replace("-", "");
    }

    public static String byteToHex(byte[] num) {
        String hex = "";
        char[] hexDigits = new char[2];
        for (int i = 0; i < num.length; i++) {
            // The shift sign-extends a negative byte but the 0xF mask keeps just the high nibble,
            // so byte -1 gives "ff" and 10 gives "0a".
            hexDigits[0] = Character.forDigit((num[i] >> 4) & 0xF, 16);
            hexDigits[1] = Character.forDigit((num[i] & 0xF), 16);
            String temp = new String(hexDigits);
            if (temp.length() == 1) temp = "0" + temp;
            hex += temp;
        }
        return hex;
    }

    public static byte[] hexToBytes(String hexString) {
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        // Expects an even-length string: an odd length makes charAt(i + 1) throw on the last step.
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }


    /**
     * Returns a default TFullQR when Text is empty or any step fails; isEnable is set only once a
     * record has been read, and fields filled before a failure are kept.
     */
    public static ArbClass.TFullQR getQrBill(String Text) {
        ArbClass.TFullQR Res = new ArbClass.TFullQR();
        if (Text.equals("")) return Res;
        String Hex = "";
        int TagID = 0, VerID = 0, Len = 0, Len2 = 0;
        String QR_Text = "", QR_Hex = "", QR_Data = "";
        try {
            byte[] decodedBytes = Base64.decode(Text, 0);
            BigInteger bigInt = new BigInteger(1, decodedBytes);
            // The width of two digits per byte keeps leading zero bytes that BigInteger would
            // drop, so a first byte of 01 still starts the string with "01".
            Hex = String.format("%0" + (decodedBytes.length << 1) + "x", bigInt);
            VerID = ArbConvert.hexToInt(Hex.substring(0, 2)); Len = 0;
            // The first record's tag byte must be 1; otherwise nothing is parsed.
            if (VerID != 1) return Res;
            VerID = 0;
            // records: one byte tag, one byte length, then the value
            while (true) {
                if (Hex.equals("")) break;
                else {
                    VerID++;
                    // VerID is reused as a record counter, so parsing stops and returns what it
                    // has at the 25th record.
                    if (VerID >= 25) return Res;
                }
                TagID = ArbConvert.hexToInt(Hex.substring(0, 2));
                Len = ArbConvert.hexToInt(Hex.substring(2, 4));
                // Len2 is the record size in hex digits, 4 for tag and length plus two per value
                // byte: tag 1 with length 3 gives 10, so "0103414243" yields data "414243" and
                // text "ABC".
                Len2 = (Len * 2) + 4;
                QR_Hex = Hex.substring(0, Len2);
                QR_Data = Hex.substring(4, Len2);
                QR_Text = ArbConvert.hexToStr_B(Hex.substring(4, Len2));
                if (TagID == 1) {
                    Res.companyNameHex = QR_Hex;
                    Res.companyName = QR_Text;
                }
                if (TagID == 2) {
                    Res.taxNumberHex = QR_Hex;
                    Res.taxNumber = QR_Text;
                }
                if (TagID == 3) {
                    Res.datetimeHex = QR_Hex;
                    Res.datetime = QR_Text;
                }
                if (TagID == 4) {
                    Res.totalFinalHex = QR_Hex;
                    Res.totalFinal = ArbConvert.StrToDouble(QR_Text);
                }
                if (TagID == 5) {
                    Res.totalVatHex = QR_Hex;
                    Res.totalVat = ArbConvert.StrToDouble(QR_Text);
                }
                if (TagID == 6) {
                    Res.hashHex = QR_Hex;
                    Res.hash = QR_Text;
                }
                if (TagID == 7) {
                    Res.signatureHex = QR_Hex;
                    // Tags 7 to 9 keep the value as raw hex from QR_Data rather than decoded text;
                    // tags outside 1 to 10 are skipped.
                    Res.signature = QR_Data;
                }
                if (TagID == 8) {
                    Res.keyHex = QR_Hex;
                    Res.key = QR_Data;
                }
                if (TagID == 9) {
                    Res.zatcaHex = QR_Hex;
                    Res.zatca = QR_Data;
                }
                if (TagID == 10) {
                    Res.billGUIDHex = QR_Hex;
                    Res.billGUID = QR_Text;
                }
                // Moves past the record; a length longer than the remaining hex makes substring
                // throw, which ends parsing through the catch.
                Hex = Hex.substring(Len2);
                Res.isEnable = true;
            }

            // A hash with no signature and no bill GUID is taken as the bill GUID, and the hash
            // fields are cleared.
            if ((!Res.hashHex.equals("")) && (Res.signatureHex.equals("")) && (Res.billGUIDHex.equals(""))) {
                Res.billGUIDHex = Res.hashHex; Res.billGUID = Res.hash;
                Res.hashHex = ""; Res.hash = "";
            }

        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard006", ex);
            return Res;
        }
        return Res;
    }

    public static double round(double v, double n) {
        // Rounds to the nearest multiple of n: 7.3 with 0.5 gives 14.6, rounded to 15, times 0.5
        // is 7.5.
        return Math.round(v / n) * n;
    }

}
