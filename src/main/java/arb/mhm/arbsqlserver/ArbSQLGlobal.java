package arb.mhm.arbsqlserver;

import arb.mhm.arbstandard.ArbAES;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * SQL-server helpers layered over ArbGlobal.
 */
public class ArbSQLGlobal extends ArbGlobal {
    //-------------------------------------------------------------------]
    final static public String nullGUID="00000000-0000-0000-0000-000000000000";
    //-------------------------------------------------------------------]
    /**
     * Decrypt String By AES.
     * @param text
     * @return Decrypted String.
     */
    public static String decrypt(String text) {
        // Any failure returns an empty string, which callers cannot tell apart from an empty
        // result.
        try {
            ArbAES aes = new ArbAES();
            return aes.decrypt(text, "gter695ssreev");
        } catch (Exception ignored) {

        }
        return "";
    }
    //-------------------------------------------------------------------]
    /**
     * Encrypt String By AES.
     * @param text
     * @return Encrypted String.
     */
    public static String encrypt(String text) {
        try {
            ArbAES aes = new ArbAES();
            return aes.encrypt(text, "gter695ssreev");
        } catch (Exception ignored) {

        }
        return "";
    }
    //-------------------------------------------------------------------]
    /**
     * Currect Any String for put in SQL Statments.
     * @param data
     * @return currect String
     */
    public static String currectString(String data){
        return ArbGlobal.currectString(data);
    }
    //-------------------------------------------------------------------]
    /**
     * Restore Currect String to normal.
     * @param data
     * @return normal String.
     */
    public static String restoreCurrect(String data){
        return ArbGlobal.restoreCurrect(data);
    }
    //-------------------------------------------------------------------]
    /**
     * Create new GUID String With 36 Length.
     * @return GUID String.
     */
    public static String newGuid() {
        UUID uuid1= UUID.randomUUID();
        if(uuid1.equals(ArbSQLGlobal.nullGUID)){
            uuid1= UUID.randomUUID();
        }
        // Upper-cased 36-character form, with hyphens at positions 8, 13, 18 and 23.
        return uuid1.toString().toUpperCase();
    }
    //-------------------------------------------------------------------]
    /**
     * Return Date Now with yyyy-MM-dd HH:mm:ss.
     * @return Date Now.
     */
    public static String getDateTimeNow() {
        try {
            Date myDate = new Date();
            // Locale.US keeps the digits ASCII whatever the device locale is.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            return sdf.format(myDate);
        }
        catch (Exception ignored) {

        }
        return "";
    }
    //-------------------------------------------------------------------]
    /**
     * Return Date Now with yyyy-MM-dd 00:00:00.
     * @return Date Now.
     */
    public static String getDateNow() {
        try {
            Date myDate = new Date();
            // Digits are not pattern letters, so "00:00:00" is copied literally and the time part
            // is always midnight.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.US);
            return sdf.format(myDate);
        }
        catch (Exception ignored) {

        }
        return "";
    }
    //-------------------------------------------------------------------]
    /**
     * Check String is GUID or Not.
     * @param code
     * @return boolean.
     */
    public static boolean isValueGUID(String code) {
        // Only the length and a hyphen after position 0 are checked. The characters are not
        // checked to be hex, so any 36-character string with such a hyphen passes.
        if(code.length()!=36)
            return false;
        return code.indexOf("-")>0;
    }
    //-------------------------------------------------------------------]
    /**
     * Check String is Int or Not.
     * @param code
     * @return boolean.
     */
    public static boolean isValueInt(String code) {
        // Two different defaults are tried so that text that really parses to -1 or to 0 still
        // counts as an int. Only text that yields each default under that default is rejected.
        return ArbConvert.StrToInt(code, -1) != -1 || ArbConvert.StrToInt(code, 0) != 0;
    }
}
