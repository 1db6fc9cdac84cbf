/*
 * Formats and shifts dates held as "yyyy-MM-dd" text with an optional time after a space, and
 * wraps Calendar arithmetic for Date values. incDay, incMonth and getDayOfDate share one parse:
 * the first dash must sit at index 4, the month is made zero-based for Calendar, and anything from
 * the first space on is kept as time text. Malformed text is mostly answered with the input
 * unchanged or 0, after logging through ArbGlobal.addError.
 */
package arb.mhm.arbstandard;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ArbDateTime {

    public static String intToTime(long Seconds) {
        int h = 0, m = 0, s = 0;
        String Res = "";
        // Whole hours and minutes are peeled off by repeated subtraction: 3725 gives 1 hour, then
        // 125 gives 2 minutes, leaving 5, so "01:02:05"; 65 gives "01:05" because the hour part is
        // only written when non-zero.
        while (true) {
            if (Seconds >= 3600) {
                Seconds -= 3600;
                h++;
            } else break;
        }
        while (true) {
            if (Seconds >= 60) {
                Seconds -= 60;
                m++;
            } else break;
        }
        s = (int) Seconds;
        try {
            if (h > 0) {
                if (h < 10) Res += "0";
                Res += Integer.toString(h);
                Res += ":";
            }
            if (m < 10) Res += "0";
            Res += Integer.toString(m);
            Res += ":";
            if (s < 10) Res += "0";
            Res += Integer.toString(s);
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard005", ex);
        }
        return Res;
    }

    public static String getDateNowMySQL() {
        String Res = "";
        try {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            Res += Integer.toString(year);
            // Calendar.MONTH is zero-based, so it is raised before printing; one-digit months and
            // days get a leading zero.
            month++;
            if (Integer.toString(month).length() == 1) Res += "-0" + Integer.toString(month);
            else Res += "-" + Integer.toString(month);
            if (Integer.toString(day).length() == 1) Res += "-0" + Integer.toString(day);
            else Res += "-" + Integer.toString(day);
        } catch (Exception Ex) {
            ArbGlobal.addError("ArbStandard005", Ex);
        }
        // The time is fixed at midnight, and the suffix is added even when an exception left the
        // date part empty.
        return Res + " 00:00:00.0";
    }

    public static String getDateTimeNowMySQL() {
        String Res = "";
        try {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            Res += Integer.toString(year);
            month++;
            if (Integer.toString(month).length() == 1) Res += "-0" + Integer.toString(month);
            else Res += "-" + Integer.toString(month);
            if (Integer.toString(day).length() == 1) Res += "-0" + Integer.toString(day);
            else Res += "-" + Integer.toString(day);
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            // The time comes from the same Calendar as the date, so both describe one instant; on
            // error the whole result is "".
            Res += " " + formatter.format(calendar.getTime());
        } catch (Exception Ex) {
            ArbGlobal.addError("ArbStandard005", Ex);
            Res = "";
        }
        return Res;
    }

    public static String incDay(String Date, int incDay) {
        String Source = Date;
        int p = 0;
        int Year = 0, Month = 0, Day = 0, temp = 0;
        String TimeText = "";
        try {
            p = Date.indexOf("-");
            // Text whose first dash is not at index 4 is returned as it is.
            if (p != 4) return Date;
            Year = ArbConvert.StrToInt(Date.substring(0, p));
            temp = p + 1;
            Date = Date.substring(temp, Date.length());
            p = Date.indexOf("-");
            Month = ArbConvert.StrToInt(Date.substring(0, p)) - 1;
            Date = Date.substring(p + 1, Date.length());
            p = Date.indexOf(" ");
            if (p > 0) {
                Day = ArbConvert.StrToInt(Date.substring(0, p));
                temp = p + 1;
                // temp - 1 equals p, so TimeText keeps the leading space and is appended after the
                // day unchanged.
                TimeText = Date.substring(temp - 1, Date.length());
            } else {
                Day = ArbConvert.StrToInt(Date);
                TimeText = "";
            }

            Calendar calendar = Calendar.getInstance();
            // The Calendar keeps the current time of day, but only its date fields are read back;
            // add carries over months and years, so the last day of a month plus one becomes day
            // 01 of the next.
            calendar.set(Year, Month, Day);
            calendar.add(Calendar.DAY_OF_MONTH, incDay);
            Year = calendar.get(Calendar.YEAR);
            Month = calendar.get(Calendar.MONTH);
            Day = calendar.get(Calendar.DAY_OF_MONTH);
            String Res = Integer.toString(Day);
            Res += TimeText;
            // Padding is prepended after TimeText was appended, so it still lands before the day
            // digits.
            if (Day <= 9) Res = "0" + Res;
            Res = "-" + Res;

            Month++;
            Res = Integer.toString(Month) + Res;
            if (Month <= 9) Res = "0" + Res;
            Res = "-" + Res;

            Res = Integer.toString(Year) + Res;
            Date = Res;
        } catch (Exception Ex) {
            ArbGlobal.addError("ArbStandard005", Ex);
            // Any failure, such as a missing second dash, returns the original text.
            Date = Source;
        }
        return Date;
    }

    public static String incMonth(String Date, int incMonth) {
        String Source = Date;
        int p = 0;
        int Year = 0, Month = 0, Day = 0, temp = 0;
        String TimeText = "";
        try {
            p = Date.indexOf("-");
            if (p != 4) return Date;
            Year = ArbConvert.StrToInt(Date.substring(0, p));
            temp = p + 1;
            Date = Date.substring(temp, Date.length());
            p = Date.indexOf("-");
            Month = ArbConvert.StrToInt(Date.substring(0, p)) - 1;
            Date = Date.substring(p + 1, Date.length());
            p = Date.indexOf(" ");
            if (p > 0) {
                Day = ArbConvert.StrToInt(Date.substring(0, p));
                temp = p + 1;
                TimeText = Date.substring(temp - 1, Date.length());
            } else {
                Day = ArbConvert.StrToInt(Date);
                TimeText = "";
            }

            // the month only moves when it stays within the same year
            if ((Month + incMonth <= 11) && (Month + incMonth >= 0)) Month += incMonth;
            // the day is kept within the new month, so the 31st moved to February gives its last day
            Day = Math.min(Day, new GregorianCalendar(Year, Month, 1).getActualMaximum(Calendar.DAY_OF_MONTH));

            String Res = Integer.toString(Day);
            Res += TimeText;
            if (Day <= 9) Res = "0" + Res;
            Res = "-" + Res;

            Month++;
            Res = Integer.toString(Month) + Res;
            if (Month <= 9) Res = "0" + Res;
            Res = "-" + Res;

            // Year is passed through as parsed, since the month step above does not cross a year
            // boundary; month index 10 plus 3 would leave the month unchanged.
            Res = Integer.toString(Year) + Res;
            Date = Res;
        } catch (Exception Ex) {
            ArbGlobal.addError("ArbStandard005", Ex);
            Date = Source;
        }
        return Date;
    }

    public static int getDay(Date dt) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        // DAY_OF_YEAR, so 1 to 366 rather than the day of the month.
        return cal.get(Calendar.DAY_OF_YEAR);
    }

    public static int getYear(Date dt) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        return cal.get(Calendar.YEAR);
    }

    public static Date strToDate(String Text) {
        String format = "yyyy-MM-dd";
        try {
            // Locale.US keeps digit parsing independent of device language; parse reads only the
            // leading date, so trailing time text is ignored.
            Date date = new SimpleDateFormat(format, Locale.US).parse(Text);
            return date;
        } catch (Exception Ex) {
            ArbGlobal.addError("ArbStandard005", Ex);
            // Unparsable text gives the current date and time rather than null.
            Date date = new Date();
            return date;
        }
    }

    public static Date addDay(Date Date, int incDay) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(Date);
        cal.add(Calendar.DAY_OF_YEAR, incDay);
        return cal.getTime();
    }

    public static Date addMonth(Date Date, int incMonth) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(Date);
        // Calendar.add clamps the day to the target month's length and carries into the year, so
        // day 31 moved one month into a 30-day month lands on day 30.
        cal.add(Calendar.MONTH, incMonth);
        return cal.getTime();
    }

    public static Date addYear(Date Date, int incYear) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(Date);
        cal.add(Calendar.YEAR, incYear);
        return cal.getTime();
    }

    public static int getDayOfDate(String Date) {
        int p = 0;
        int Year = 0, Month = 0, Day = 0, temp = 0;
        String TimeText = "";
        int Res = 0;
        try {
            p = Date.indexOf("-");
            if (p != 4) return Res;
            Year = ArbConvert.StrToInt(Date.substring(0, p));
            temp = p + 1;
            Date = Date.substring(temp, Date.length());
            p = Date.indexOf("-");
            Month = ArbConvert.StrToInt(Date.substring(0, p)) - 1;
            Date = Date.substring(p + 1, Date.length());
            p = Date.indexOf(" ");
            if (p > 0) {
                Day = ArbConvert.StrToInt(Date.substring(0, p));
                temp = p + 1;
                TimeText = Date.substring(temp - 1, Date.length());
            } else {
                Day = ArbConvert.StrToInt(Date);
                TimeText = "";
            }
            // A rough day count for comparisons: every year counts 365 days and every month 30,
            // with Month zero-based; year 10, month 3, day 5 gives 3650 + 60 + 5 = 3715, so
            // differences only approximate real day gaps.
            Res = Year * 365;
            Res += (Month) * 30;
            Res += Day;
        } catch (Exception Ex) {
            ArbGlobal.addError("ArbStandard005", Ex);
        }
        return Res;
    }

    public static int getYear(String Date) {
        int Res = 0;
        try {
            int p = Date.indexOf("-");
            // Returns 0 unless the first dash is at index 4.
            if (p != 4) return Res;
            return ArbConvert.StrToInt(Date.substring(0, p));
        } catch (Exception Ex) {
            ArbGlobal.addError("ArbStandard005", Ex);
        }
        return Res;
    }

    public static int TimeToInt(String Time) {
        String s = "";
        try {
            // Removing colons turns "12:30:05" into 123005, so zero-padded times compare in order
            // as numbers; non-numeric text gives 0 through StrToInt, and the catch only sees a
            // null Time.
            s = Time.replace(":", "");
            return ArbConvert.StrToInt(s);
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard005", ex);
            return 0;
        }
    }

}
