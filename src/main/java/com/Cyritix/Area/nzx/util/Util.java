/*
 * Static helpers shared by the app for formatting and parsing stock figures, dates and times,
 * converting sizes, and reading device and network state. The formatter fields are created once
 * when the class loads and are reused by every caller. The static block switches the currency
 * formatter to NZD before any method can run. Methods that take no Context get one from
 * MyApplication.getContext(), so the application must be set up before they are called. Several
 * parsing helpers swallow failures and fall back to 0, null or the input string instead of
 * throwing.
 */
package com.Cyritix.Area.nzx.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.Cyritix.Area.nzx.MyApplication;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("deprecation")
public class Util {
    /**
     * Three decimal places with at least one integer digit, so 5 formats as "5.000" and 0.1234 as
     * "0.123".
     */
    public static DecimalFormat priceFormatter = new DecimalFormat("#0.000");

    public static DecimalFormat changeFormatter = new DecimalFormat("#0.000");

    /**
     * Groups by thousands and always shows two decimals, e.g. 1234567.8 gives "1,234,567.80" in an
     * English default locale.
     */
    public static DecimalFormat valueFormatter = new DecimalFormat("###,###,##0.00");

    public static DecimalFormat valueFormatterNoDec = new DecimalFormat("###,###,##0");

    /**
     * The leading "+" is a literal prefix, so 1234.5 formats as "+1,234.50".
     */
    public static DecimalFormat valueSignFormatter = new DecimalFormat("+###,###,##0.00");

    /**
     * The % suffix multiplies by 100 before formatting, so 0.0512 gives "5.12%".
     */
    public static DecimalFormat percentFormatter = new DecimalFormat(
            "##0.00%");

    public static DecimalFormat volumeFormatter = new DecimalFormat(
            "###,###,###");

    public static DecimalFormat percentSignFormatter = new DecimalFormat(
            "+##0.00%");

    public static DecimalFormat volumeSignFormatter = new DecimalFormat(
            "+###,###,###");

    public static DecimalFormat changeSignFormatter = new DecimalFormat(
            "+#0.000");
    /**
     * Pads to two digits, so 5 becomes "05"; convertTime uses it for minutes.
     */
    public static DecimalFormat minuteFormatter = new DecimalFormat("00");

    public static SimpleDateFormat dateFormater = new SimpleDateFormat(
            "dd MMMM yyyy");

    public static SimpleDateFormat dayOfWeekFormatter = new SimpleDateFormat(
            "EEEE");

    /**
     * Uses the UK locale's layout; the static block below replaces its currency with NZD.
     */
    public static NumberFormat currencyFormatter = NumberFormat
            .getCurrencyInstance(Locale.UK);

    static Currency dollar = Currency.getInstance("NZD");
    private static final String TAG = Util.class.getName();

    static {
        currencyFormatter.setCurrency(dollar);

    }

    public static boolean isNetWorkAvailable() {
        Context context = MyApplication.getContext();
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();

        return info == null ? false : info.isConnected();
    }

    public static boolean isEmpty(TextView tv) {
        return TextUtils.isEmpty(tv.getText());
    }

    /**
     * remove the trailing .NZ if it exists
     *
     * @param stockNumber
     * @return
     */
    public static String getStockNumberWithoutKL(String stockNumber) {
        // Cuts from the last ".NZ" onward, so "ABC.NZ" gives "ABC". The index must be above 0, so
        // a string that starts with ".NZ" comes back unchanged.
        if (stockNumber.lastIndexOf(".NZ") > 0) {
            return stockNumber.substring(0, stockNumber.lastIndexOf(".NZ"));
        }
        return stockNumber;
    }

    /**
     * attach .NZ if not exist
     *
     * @param stockNumber
     * @return
     */
    public static String getStockNumberWithKL(String stockNumber) {
        // A ".NZ" anywhere, even at the start, counts as present, so "ABC.NZ" is returned as is
        // and "ABC" becomes "ABC.NZ".
        if (stockNumber.lastIndexOf(".NZ") >= 0) {
            return stockNumber;
        }
        return stockNumber + ".NZ";
    }

    /**
     * Turns a raw quote field into a plain number string: "\"1,234.50%\"" becomes "1234.50", "N/A"
     * becomes "0", and a lone "-" becomes "0". Character 160 is the non-breaking space; it is
     * turned into a normal space so that trim() can remove it.
     */
    public static String cleanUpData(String str) {
        str = str.replace("N/A", "0");
        str = str.replace((char) 160, ' ');
        str = str.replaceAll(",", "");
        str = str.replaceAll("\"", "");
        if (str.length() == 1) {
            str = str.replaceAll("-", "0");
        }
        str = str.replaceAll("%", "");
        str = str.trim();
        return str;
    }

    public static double convert2double(String numberStr) {
        if (numberStr == null)
            return 0;
        // The "+" is stripped first because the default parser takes no leading plus sign. If
        // parsing fails, number keeps its 0.0 start value, so bad input yields 0.
        numberStr = numberStr.replace("+", "");
        BigDecimal number = new BigDecimal("0.0");
        try {
            // Uses the default locale's separators, so in an English locale "1,234.5" parses to
            // 1234.5.
            DecimalFormat format = (DecimalFormat) NumberFormat.getInstance();
            format.setParseBigDecimal(true);
            number = (BigDecimal) format.parseObject(numberStr);

        } catch (Throwable t) {

        }
        return number.doubleValue();
    }

    /**
     * Returns null when the text does not match the pattern. The formatter is built on each call
     * with the default locale.
     */
    public static Date convertStr2Date(String str, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            return sdf.parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Expects a time like "4:05pm": arr[0] is "4" and arr[1] is "05pm". The suffix is taken from
     * the character before "m", and the minutes are arr[1] without its last two characters. The
     * time is set on today's date in New York, and the same instant is read back in Auckland as
     * hour, zero-padded minute and am/pm. Input without a colon, or with non-numeric parts,
     * throws.
     */
    public static String convertTime(String orig) {
        if (orig == null || orig.isEmpty()) {
            return "";
        }
        orig = orig.replaceAll("\"", "");
        String[] arr = orig.split(":");
        String amOrpm = arr[1].substring(arr[1].indexOf("m") - 1);

        int hour = Integer.parseInt(arr[0]);
        int min = Integer.parseInt(arr[1].substring(0, arr[1].length() - 2));
        GregorianCalendar c = new GregorianCalendar(
                TimeZone.getTimeZone("America/New_York"));
        // Calendar.HOUR takes 0–11, so "12:15am" is stored as hour 0 with AM, i.e. a quarter past
        // midnight.
        c.set(Calendar.HOUR, hour % 12);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.AM_PM, amOrpm.equals("am") ? Calendar.AM : Calendar.PM);
        c.set(Calendar.SECOND, 0);
        GregorianCalendar auckland = new GregorianCalendar(
                TimeZone.getTimeZone("Pacific/Auckland"));
        auckland.setTimeInMillis(c.getTimeInMillis());
        int nHour = auckland.get(Calendar.HOUR);
        int nMin = auckland.get(Calendar.MINUTE);

        return nHour + ":" + minuteFormatter.format(nMin) + (auckland.get(Calendar.AM_PM) == Calendar.AM ? "am" : "pm");

    }

    /**
     * Converts sp to pixels with the display's scaled density, which includes the user's font
     * scale; at a scaledDensity of 2, 14 sp gives 28.0 px.
     */
    public static float getTextSize(int sizeInSP) {
        Context context = MyApplication.getContext();
        float sizeInPixel = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, sizeInSP, context.getResources()
                        .getDisplayMetrics());

        return sizeInPixel;
    }

    /**
     * Whole days elapsed since date, truncated toward zero; a future date gives zero or a negative
     * result.
     */
    private static long getDayDifference(Date date) {
        Date today = new Date();
        long diff = today.getTime() - date.getTime();
        return diff / (24 * 60 * 60 * 1000);
    }

    /**
     * Returns one of the Configuration.SCREENLAYOUT_SIZE_* values (small, normal, large, xlarge or
     * undefined).
     */
    public static int getScreenSize(Context context) {
        return context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static int getScreenDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.densityDpi;
    }

    /**
     * Rounds half-up to three decimals through a US-locale string, so the separator is always "."
     * and Double.valueOf can read it back; 1.23456 becomes 1.235.
     */
    public static double round(double value) {
        @SuppressLint("DefaultLocale") String formatted = String.format(Locale.US,
                "%.3f", value);
        return Double.valueOf(formatted);
    }

    /**
     * Non-numeric input is returned unchanged, while "2.5" becomes "2.500".
     */
    public static String round3decimal(String s) {
        try {
            double doub = Double.parseDouble(s);
            s = String.format(Locale.US, "%.3f", doub);
        } catch (Throwable t) {
        }
        return s;
    }

    // Forces the overflow menu to show even on devices with a hardware menu key
    public static void getOverflowMenu(Context context) {

        try {

            // Sets the private field sHasPermanentMenuKey to false through reflection, so the
            // framework reports no hardware menu key. If the field cannot be found or set, the
            // stack trace is printed and nothing changes.
            ViewConfiguration config = ViewConfiguration.get(context);
            Field menuKeyField = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts digits with an optional fractional part: "12" and "12.5" pass, while "-1", ".5" and
     * "1e3" do not. A null str throws.
     */
    public static boolean isNumeric(String str){
        return str.matches("\\d+(?:\\.\\d+)?");
    }

    /**
     * Reads only the app-wide default mode, so MODE_NIGHT_FOLLOW_SYSTEM and any other mode report
     * false even when the system is dark.
     */
    public static boolean isDarkScreen(){
        int currentNightMode = AppCompatDelegate.getDefaultNightMode();
        switch (currentNightMode){
            case AppCompatDelegate.MODE_NIGHT_NO:
                return false;
            case AppCompatDelegate.MODE_NIGHT_YES:
                return true;
            case AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM:
                return false;
        }
        return false;
    }

    //remove all commas from the string
    public static String removeComma(String str) {
        return str.replaceAll(",", "");
    }

    //return replacement if orig is null
    public static String nvl(String orig, String replacement){
        if (null==orig) {
            return replacement;
        } else {
            return orig;
        }
    }
}
