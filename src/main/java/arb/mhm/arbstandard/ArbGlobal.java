/*
 * Process-wide static state and helpers: the shared database connection, several in-memory text
 * logs, toast messages, app version and current-date strings, and small text, view and thread
 * utilities. openConnection must run before code uses con. On the first run, or after the dataBase
 * name changes, it builds the tables and loads example data. Each log (messageMain, messageSQL,
 * messageError, messageProcess, messageDraw) grows by appended lines and is reset to "Restart"
 * once longer than ArbConst.maxMessage. addError feeds messageMain, messageError, the Android log
 * and the error file through ArbError in one call.
 */
package arb.mhm.arbstandard;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbactivity.ArbLangSetting;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ArbGlobal {
	
	/**
	 * Database name given to ArbDbSQL and also used as the schema version tag; a value different
	 * from the stored version makes openConnection rebuild the tables.
	 */
	public static String dataBase = "Data03";
	/**
	 * Set by openConnection; null until it runs.
	 */
	public static ArbDbSQL con = null;
	public static String messageMain = "Hi";
	public static String messageProcess = "Process";
	public static String messageDraw = "Draw";
	public static String messageError = "";
	public static String messageSQL = "SQL";
	public static int indexOpenCloseCursor = 0;
	public static int indexRunApp = 0;
	
    public static boolean openConnection(final ArbCompatActivity activity)    {
        
        try {
            
            con = new ArbDbSQL(activity, ArbGlobal.dataBase, true);
            
            if (con.open())    {
            
                String version = ArbGlobal.dataBase;
                // Compares the stored version with the database name, so the setup below runs once
                // per name. The version is saved last, so if a step fails midway the next launch
                // runs the setup again.
                if (! ArbLangSetting.getVersion().equals(version))    {

                    ArbGlobal.showMesC(activity, R.string.arb_start_setting);
                    con.executeFile(R.raw.arb_tables, ArbSQLClass.ConvertFile.None);
                    
                    // getRawID returning 0 is taken to mean there is no raw resource named "db",
                    // and then no example data is loaded.
                    int res = ArbFile.getRawID(activity, "db");

                    if (res != 0)    {
                        con.exampleDB(res);
                    }

                    ArbLangSetting.setVersion(version);
                    
                }

                return true;

            }
            
            // open() failed; con still holds the unopened object.
            return false;
            
        }
        catch (Exception ex)    {
            
            addError("ArbActivity 001", ex);
            return false;
            
        }
        
    }
    public static synchronized void addMes(String mes) {
        // Each log is reset once it passes the maximum length, keeping memory bounded; older
        // entries are lost. The logs are written under the class lock, so threads lose no entry.
        if (messageMain.length() > ArbConst.maxMessage) {
            messageMain = "Restart";
        }
        messageMain = messageMain + "\n" + mes;
    }
    public static synchronized void addSQL(String mes) {
        if (messageSQL.length() > ArbConst.maxMessage) {
            messageSQL = "Restart";
        }
        messageSQL = messageSQL + "\n" + mes;
    }
    public static void addError(String ID, Exception ex) {
    
        addError(ID, ex, true, "");
    
    }
    public static void addError(String ID, Exception ex, String mes)    {
        addError(ID, ex, true, mes);
    }
    public static void addError(String ID, Exception ex, boolean isFile) {

        addError(ID, ex, isFile, "");
    }
    /**
     * Central error sink: writes the ID and message to messageMain, the extra text as its own
     * line, the ID and message to messageError, the Android debug log and, when isFile is true,
     * the error file. Any exception inside is swallowed, so reporting an error never throws to the
     * caller. The nested addMes calls take the same class lock again, which Java allows because
     * its monitors are reentrant.
     */
    public static synchronized void addError(String ID, Exception ex, boolean isFile, String mes) {
        try {
            addMes("Error:" + ID + ": " + ex.getMessage());
            if (!mes.equals("")) {
                addMes(mes);
            }
            if (messageError.length() > ArbConst.maxMessage) {
                messageError = "Restart";
            }
            messageError = messageError + "\n" + ID;
            messageError = messageError + "\n" + ex.getMessage();
            Log.d("Error:" + ID + ": ", ex.getMessage());
            if (isFile)
            {
                ArbError.addErrorFile("Error:" + ID + ": " + ex.getMessage(), mes);
            }
        }
        catch (Exception h) {
            // Ignore
        }

    }
    public static synchronized void addProcess(String mes) {
        if (messageProcess.length() > ArbConst.maxMessage) {
            messageProcess = "Restart";
        }
        messageProcess = messageProcess + "\n" + mes;
    }
    public static void addDraw(String mes) {
        if (messageDraw.length() > ArbConst.maxMessage) {
            messageDraw = "Restart";
        }
        messageDraw = messageDraw + "\n" + mes;
    }
    /**
     * Prefixes the message with its part name, e.g. part "Sync" and message "done" give "Sync:
     * done".
     */
    public static void addProcess(String part, String mes) {
        addProcess(part + ": " + mes);
    }
    public static void showMesC(final Context activity, final String mes) {

        try
        {
 
            // Toasts are shown only from the main thread; on any other thread the call returns
            // without showing anything, which is what showMes avoids by posting instead.
            if (Looper.myLooper() != Looper.getMainLooper()) return; // Thread

            Toast toast = Toast.makeText(activity, mes, Toast.LENGTH_SHORT);

            toast.show();
        }
        catch (Exception ex)
        {
            addError("ArbStandard016", ex);
        }

    }
    public static void showMesC(final Context activity, final int mes) {

        try
        {
            
            if (Looper.myLooper() != Looper.getMainLooper()) return; // Thread
            
            Toast toast = Toast.makeText(activity, mes, Toast.LENGTH_SHORT);
            toast.show();
            
        }
        catch (Exception ex)
        {
            
            addError("ArbStandard004", ex);
            
        }
        
    }
	public static void showMes(final ArbCompatActivity activity, final String mes) {
		// Posts the toast to the UI thread, so this overload can be called from any thread; the
		// toast appears after the UI work already queued.
		activity.runOnUiThread
                (
                        new Runnable() {
                            public void run() {
                                try
                                {

                                    Toast toast = Toast.makeText(activity, mes, Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                                catch (Exception ex)
                                {
                                    addError("ArbStandard048", ex);
                                }

                            }
                        });

	}
    public static void showMes(final ArbCompatActivity activity, final int mes) {

        activity.runOnUiThread
                (
                        new Runnable() {
                            public void run() {
                                try
                                {

                                    Toast toast = Toast.makeText(activity, mes, Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                                catch (Exception ex)
                                {
                                    addError("ArbStandard049", ex);
                                }

                            }
                        });

    }
	public static int getVersionCode(ArbCompatActivity activity) {
		int versionCode = 0;

		try {
			PackageInfo packageInfo = activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), 0);
			// versionCode stays 0 when the package lookup fails.
			versionCode = packageInfo.versionCode;
		} catch (Exception ex) {
			addError("ArbStandard050", ex);
		}

		return versionCode;
	}
    public static String getVersionName(ArbCompatActivity activity) {
        // Returned as it is when the package lookup fails.
        String versionName = "1.0.0.1";

        try {
            PackageInfo packageInfo = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception ex) {
            addError("ArbStandard051", ex);
        }

        return versionName;
    }
	public static String getDateNowUS() {

        Date date = new Date();
        // Locale.US keeps ASCII digits whatever language the device uses.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}
    public static String getDateTimeNowUS() {
        
        Date date = new Date();
        // Seconds are always written as 00, so the value is exact only to the minute.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:00", Locale.US).format(date);
    }
    public static String getTimeNowUS() {
        
        Date date = new Date();
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(date);
    }
	public static String correctWordEnglish(String word) {
		// Capitalizes the first character and lowercases the rest; an empty word makes substring
		// throw.
		String Result = word
				.substring(0, 1).toUpperCase()
                + word.substring(1, word.length()).toLowerCase();
        
        // Only the first dot is examined. When the two characters after it trim to one, as " w" in
        // "hello. world", the text ". w" becomes ". W", giving "Hello. World".
        if (Result.indexOf(".") > 0 && Result.indexOf(".") + 3 < Result.length()
                && Result.substring(Result.indexOf(".") + 1, Result.indexOf(".") + 3).trim().length() == 1)
        {
            String _Text1 = Result.substring(Result.indexOf("."), Result.indexOf(".") + 3);
            String _Text2 = _Text1.substring(0, 2) + _Text1.substring(2, _Text1.length()).toUpperCase();
            Result = Result.replace(_Text1, _Text2);
            
        }
        else if (Result.indexOf(".") > 0 && Result.indexOf(".") + 3 < Result.length()
                && Result.substring(Result.indexOf(".") + 1, Result.indexOf(".") + 3).trim().length() == 2)
        {
            // Two non-space characters follow the dot, e.g. "hi.there": ".t" becomes ". T", giving
            // "Hi. There". replace changes every copy of that text, not only the first.
            String _Text1 = Result.substring(Result.indexOf("."), Result.indexOf(".") + 2);
            String _Text2 = _Text1.substring(0, 1) + " " + _Text1.substring(1, _Text1.length()).toUpperCase();
            Result = Result.replace(_Text1, _Text2);
            
        }
        // Spaces before punctuation are removed only when the text has a dot after its first
        // character.
        if (Result.indexOf(".") > 0) {
            Result = Result.replace(" .", ".")
                    .replace(" ,", ",")
                    .replace(" ?", "?")
                    .replace(" !", "!");
        }
		
		return Result;
	}
    public static String correctWordSpeak(String word) {
        String Result = word;

        // Replaces punctuation, underscores and hyphens with spaces so they are not read aloud.
        // The spaced forms go first, so " ." yields one space instead of two.
        Result = Result.replace(" .", " ")
                .replace(" ,", " ").replace(" ?", " ")
                .replace(" !", " ").replace(" _", " ")
                .replace(" -", " ")
                .replace(".", " ").replace(",", " ")
                .replace("?", " ").replace("!", " ").replace("_", " ")
                .replace("-", " ");

        return Result;
    }
    
    public static String getEditText(final ArbCompatActivity activity, int idEdit)  {
    
        // findViewById returns null for an id not in the current layout, so a wrong id throws
        // NullPointerException here, and a view of another type throws ClassCastException; the
        // other view helpers below behave the same way.
        EditText ed = (EditText) activity.findViewById(idEdit);
        return  ed.getText().toString();
        
    }
    public static void setEditText(final ArbCompatActivity activity, int idEdit, String str)  {
    
        EditText ed = (EditText) activity.findViewById(idEdit);
        ed.setText(str);
        
    }
    public static boolean getCheckBox(final ArbCompatActivity activity, int idEdit)  {
    
        CheckBox ed = (CheckBox) activity.findViewById(idEdit);
        return  ed.isChecked();
        
    }
    public static void setCheckBox(final ArbCompatActivity activity, int idEdit, boolean isCshek)  {
    
        CheckBox ed = (CheckBox) activity.findViewById(idEdit);
        ed.setChecked(isCshek);
        
    }
    public static void setTextView(final ArbCompatActivity activity, int idEdit, String str)  {
    
        TextView ed = (TextView) activity.findViewById(idEdit);
        ed.setText(str);
        
    }
    public static void about(final ArbCompatActivity activity, int layout) {
    	final Dialog dialog = new Dialog(activity);
        dialog.setContentView(layout);
        dialog.setTitle("About");
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    
    public static String getMemory() {
        
        Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memInfo);
        
        int totalPss = memInfo.getTotalPss();        // in KB
        int totalPrivateDirty = memInfo.getTotalPrivateDirty(); // in KB
        int totalSharedDirty = memInfo.getTotalSharedDirty();   // in KB
        
        // 1024 KB make one MB, e.g. 2048 KB is shown as "2.00 MB".
        String memoryString = String.format(
                "App Memory: Pss=%.2f MB, Private=%.2f MB, Shared=%.2f MB",
                totalPss / 1024.0,               // Convert KB to MB
                totalPrivateDirty / 1024.0,      // Convert KB to MB
                totalSharedDirty / 1024.0        // Convert KB to MB
        );

        return memoryString;
        
    }
    public static int encodeNumber(int number, int counter)
    {
    
        // Packs a counter into the thousands: encodeNumber(42, 3) is 3042. The pair comes back
        // intact only while number stays between 0 and 999.
        return number +(counter * 1000);
    
    }
    public static int decodeNumber(int number, boolean isCounter)
    {
    
        // With 3042, isCounter true gives 3 and false gives 42.
        return isCounter? Math.abs(number / 1000) :number % 1000;
    
    }
    public static boolean isTab(ArbCompatActivity activity) {

        try
        {

            // Reads the is_tablet boolean resource; if that lookup throws, the error is logged and
            // a non-zero isTab dimension counts as a tablet instead.
            return  activity.getResources().getBoolean(R.bool.is_tablet);
        }
        catch (Exception ex)
        {
            addError("ArbStandard052", ex);
        }

        return ((int) activity.getResources().getDimension(R.dimen.isTab) != 0);
        
    }
    public static String currectString(String imageString)    {
    
        try
        {
            
            if (imageString.trim().equals("")) return imageString;

            // Swaps separator characters for two-character codes so the text can sit inside
            // comma-, semicolon- or line-separated data, and restoreCurrect swaps them back. Text
            // that already holds "__", "_-", "_^" or "-^" comes back altered after the round trip.
            return imageString.replace(",", "__")
                    .replace("\n", "_-")
                    .replace(";", "_^").replace("?", "-^");
            
        }
        catch (Exception ex)
        {
            addError("ArbStandard053", ex);
        }
        
        return imageString;
        
    }
    public static String getDeleteCompositionAr(String text)    {
        // Strips the Arabic diacritic marks in the range U+064B to U+0652, leaving the base
        // letters.
        return text.replace("\u064e", "").replace("\u064b", "")
                .replace("\u064f", "").replace("\u064c", "")
                .replace("\u0650", "").replace("\u064d", "")
                .replace("\u0652", "").replace("\u0651", "");
    }
    public static int getSizeText(int i) {

        // 0 selects small text, 2 large, and any other value medium.
        return (i == 0 ? android.R.style.TextAppearance_Small : ( i == 2 ? android.R.style.TextAppearance_Large : android.R.style.TextAppearance_Medium ));
        
    }
    public static String restoreCurrect(String imageString)    {
    
        try
        {
            
            if (imageString.trim().equals("")) return imageString;
            
            // Undoes the codes of currectString; blank input is returned as it is.
            return imageString.replace("__", ",")
                    .replace("_-", "\n")
                    .replace("_^", ";").replace("-^", "?");
            
        }
        catch (Exception ex)
        {
            addError("ArbStandard059", ex);
        }
        
        return imageString;
        
    }
    public static String restoreCurrectSQL(String imageString)    {

        try
        {

            // Doubles single quotes so the text can sit inside a quoted SQL literal, e.g. "it's"
            // becomes "it''s".
            return imageString.replace("'", "''");

        }
        catch (Exception ex)
        {
            addError("ArbStandard059", ex);
        }

        return imageString;

    }
    public static String currectString64(String imageString)    {
        
        try
        {
            
            if (imageString.trim().equals("")) return imageString;

            // Base64.DEFAULT output holds only letters, digits, "+", "/", "=" and line breaks, so
            // in practice only line breaks and "+" get codes. None of the codes occur in Base64
            // output, which lets restoreCurrect64 undo them exactly, and the outer currectString
            // call finds nothing left to replace.
            String str = Base64.encodeToString(imageString.getBytes("UTF-8"), Base64.DEFAULT);
            
            return currectString(str.replace(",", "__")
                    .replace("\n", "_-")
                    .replace(";", "_^").replace("+", "_!").replace("?", "-^"));
            
        }
        catch (Exception ex)
        {
            addError("ArbStandard053", ex);
        }
        
        return imageString;
        
    }
    public static String restoreCurrect64(String imageString)
    {
        
        String stringTmp = imageString;
        
        try
        {
            
            if (imageString.trim().equals("")) return imageString;
            
            stringTmp = imageString.replace("__", ",");
            stringTmp = stringTmp.replace("_-", "\n");
            stringTmp = stringTmp.replace("_^", ";");
            stringTmp = stringTmp.replace("_!", "+");
            stringTmp = stringTmp.replace("-^", "?");
        
            // The codes are undone first, because Base64.decode would not accept them.
            byte[] data = Base64.decode(stringTmp, Base64.DEFAULT);
        
            return new String(data, "UTF-8");
        
        }
        catch (Exception ex)
        {
            // On failure the raw input and the partly restored text are logged between separator
            // lines, and the original input is returned unchanged.
            addMes("----------------------------------");
            addError("ArbStandard058", ex);
            addMes("");
            addMes(imageString);
            addMes("");
            addMes(stringTmp);
            addMes("");
        }
        
        return imageString;
        
    }
    public static boolean isRunThread()    {
        
        try
        {
            
            // Any thread other than the main one counts as a worker thread; a thread with no
            // Looper gets null here and so counts as well.
            if (Looper.myLooper() != Looper.getMainLooper())     {
                return true;
            }
            
        }
        catch (Exception ex)
        {
            addError("ArbStandard055", ex);
        }
        
        return false;
        
    }
    public static void sleepThread(long mSec)    {
        sleepThread(mSec, "");
    }
    public static void sleepThread(long mSec, String caller)    {

        // A zero delay returns at once.
        if (mSec == 0) return;

        try
        {
            
            if (ArbGlobal.isRunThread())    {
                // Worker threads really sleep.
                Thread.sleep(mSec);
            }
            else
            {
    
                // Each main-thread request is logged when ArbConst.isMesSleepThread is set.
                if (ArbConst.isMesSleepThread) {
                    addMes("sleepThread: Not_" + caller + "_" + Long.toString(mSec));
                    addProcess("sleepThread: Not_" + caller + "_" + Long.toString(mSec));  
                }
                
                // Busy-wait on the main thread instead of blocking it with Thread.sleep
                String mes = "";
                // Spends time in proportion to mSec times ArbConst.sleepThread by formatting
                // numbers. Clearing mes every sleepThread * 20 steps keeps the string short. The
                // main thread is busy the whole time, so the UI does not respond meanwhile.
                for (double i = 0; i < mSec * ArbConst.sleepThread; i++)    {
                    if (i % (ArbConst.sleepThread * 20) == 0) mes = "";
                    mes += Double.toString(i);
                }
                
            }
            
        }
        catch (Exception ex)
        {
            addError("ArbStandard055", ex);
        }
        
    }
}
