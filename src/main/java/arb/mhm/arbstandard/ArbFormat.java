/*
 * Turns numbers or numeric strings into short display text for prices and quantities. Every Price
 * and Qty overload ends in Price(double, boolean). That method either rounds with String.format to
 * FormatNumCount decimals when IsFormatNumSystem is set, or else cuts the Double.toString text
 * after FormatNumCount decimals without rounding. Both paths then strip trailing zeros and a bare
 * dot, and turn zero into an empty string unless asked to keep it. The two static fields are
 * shared by all callers, so changing them changes every later result; time and date cut
 * fixed-position parts out of date-time strings.
 */
package arb.mhm.arbstandard;

import java.text.NumberFormat;

public class ArbFormat {
    
    public static boolean IsFormatNumSystem = false;
    /**
     * Decimals kept by Price; a negative value is reset to 0 on the next Price call.
     */
    public static int FormatNumCount = 2;

    public static String Price (String num)    {
        return Price(ArbConvert.StrToDouble(num));
    }
    public static String Price (String num, double div)    {
        return Price(ArbConvert.StrToDouble(num), div);
    }
    public static String Qty (String num)    {
        return Qty(ArbConvert.StrToDouble(num));
    }
    public static String Qty (double num)    {
        return Price(num);
    }
    public static String Price (double num, double div)    {
        
        // A zero divisor is treated as 1, so Price(10, 0) gives "10" instead of dividing by zero.
        if (div == 0) div = 1;
        
        return ArbFormat.Price(num / div);
        
    }
    public static String Price (double num)    {
        return Price(num, false);
    }
    /**
     * isZreo decides whether a zero result is shown as "0" (true) or as an empty string (false,
     * the value Price(double) passes).
     */
    public static String Price (double num, boolean isZreo)    {
    
        if (FormatNumCount < 0) FormatNumCount = 0;
        int x = FormatNumCount;
        
        try
        {
            
            String a = "0";
            if (IsFormatNumSystem)
            {
                a = String.format("%." + Integer.toString(x) + "f", num);
            }
            else
            {
    
                a = Double.toString(num);
                
                int _StrPosE = a.indexOf("E");
                // Very large or tiny values print in E notation, e.g. "1.0E7"; NumberFormat
                // without grouping rewrites them as plain digits.
                if (_StrPosE > 0)
                {
    
                    NumberFormat nf = NumberFormat.getInstance();
                    nf.setGroupingUsed(false);
                    a = nf.format(num);
                    
                }
                if (a.indexOf(".") > 0)
                {
                    int _StrPos = a.indexOf(".");
                    // This truncates rather than rounds: with two decimals, "3.14159" has its dot
                    // at 1, and 1 < 7 - 3, so it is cut to "3.14".
                    if (_StrPos > 0 && _StrPos < a.length() - (x + 1)) a = a.substring(0, _StrPos + (x + 1));
                }
                
            }
            if (a.indexOf(".") > 0 && a.indexOf(".0") == a.length() - (1 + 1)) a = a.replace(".0", "");
            if (a.indexOf(".") > 0 && a.indexOf(".00") == a.length() - (2 + 1)) a = a.replace(".00", "");
            if (a.indexOf(".") > 0 && a.indexOf(".000") == a.length() - (3 + 1)) a = a.replace(".000", "");
            
            if (a.indexOf(".") > 0)
            {
                int _PosDot = a.indexOf(".");
                boolean _ZeroUses = true;
                // Scans from the end back to the dot, dropping zeros until the first non-zero
                // digit, so "2.50" becomes "2.5".
                for (int _iZ = a.length() - 1; _iZ > _PosDot; _iZ--)
                {
                
                    if (_ZeroUses)
                    {
                    
                        if (a.substring(_iZ, _iZ + 1).equals("0"))
                        {
                            a = a.substring(0, _iZ);
                        }
                        else
                        {
                            a = a.substring(0, _iZ + 1);
                            _ZeroUses = false;
                        }
                        
                    }
                    
                }
                // Only zeros, or no digit, follow the dot, so the dot goes too: "3." becomes "3".
                if (_ZeroUses) a = a.substring(0, _PosDot);
            }
            // Truncating a small negative such as -0.001 leaves "-0.00", which the steps above
            // reduce to "-0"; it is shown as "0".
            if (a.equals("-0")) a = "0";

            if (a.equals("0") && ! isZreo) a = "";
            
            return a;
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("ArbStandard010", ex);
            // Any exception is logged and the value is shown as "0".
            return "0";
        }
        

    }
    public static String priceNone(double num)    {
        return Double.toString(num);
    }
    public static String qtyNone(double num)    {
        return Double.toString(num);
    }
    /**
     * Takes characters 11 to 16 of a "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm" string, giving
     * "HH:mm"; shorter input is returned unchanged.
     */
    public static String time(String date)    {
    
        try {
        
            // A blank string returns ""; a null makes trim throw, the exception is swallowed and
            // null is returned.
            if (date.trim().equals("")) return "";
            
            if (date.length() >= 16) {
                date = date.substring(11, 16);
            }
            
        }
        catch (Exception ex)    {
        
        }
        
        return date;
        
    }
    public static String date(String date)    {
    
        try {
        
            if (date.trim().equals("")) return "";
            
            // Keeps the first ten characters, the "yyyy-MM-dd" part of a date-time string; shorter
            // input is returned as it is.
            if (date.length() > 10) {
                date = date.substring(0, 10);
            }
            
        }
        catch (Exception ex)    {
        
        }
        
        return date;
        
    }
}
