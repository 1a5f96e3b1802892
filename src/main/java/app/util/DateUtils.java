/*
 * Static date helpers on java.text formatting: today's date as text in fixed dd/MM/yyyy patterns,
 * parsing that pattern back, calendar fields, and locale-aware FULL or MEDIUM dates. The day-only
 * pattern ties getStringToday, getDateFromString and isTodayAfterLastDateAccess together, so a
 * stored date string can be compared with today in whole days.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helper for Date
 */
public class DateUtils {
  

  public static String getCompletedStringToday() {
    Date date = getToday();

    DateFormat formatter;
    // Day/month/year followed by 24-hour time, using the default locale.
    formatter = new SimpleDateFormat("dd/MM/yyyy" + " - " + "HH:mm:ss");
    return formatter.format(date);
  }

  @SuppressLint("SimpleDateFormat")
  public static Date getDateFromString(String dateString) {
    // Parse string to date
    DateFormat formatter;
    // Stays null when parsing fails, so callers receive null rather than an exception.
    Date dateFromString = null;
    formatter = new SimpleDateFormat("dd/MM/yyyy");
    try {
      dateFromString = formatter.parse(dateString);
    } catch (ParseException e) {
      e.printStackTrace();
    }

    return dateFromString;
  }

  public static int getDayOfYear() {
    Calendar calendar = Calendar.getInstance();
    return calendar.get(Calendar.DAY_OF_YEAR);
  }

  public static String getDdMmYYYYToday() {
    Date date = getToday();

    return new SimpleDateFormat("dd/MM/yyyy").format(date);
  }

  public static String getExtendedDate(Activity activity) {
    Date date = new Date();
    //Format the date based on the current Locale
    return DateFormat.getDateInstance(DateFormat.FULL, getLocale(activity)).format(date);
  }

  public static String getFullExtendedDate(Context activity) {
    Date date = new Date();
    //Format the date based on the current Locale
    return DateFormat.getDateInstance(DateFormat.FULL, getLocale(activity)).format(date);
  }

  /**
   * From API 24 the first entry of the configuration's locale list is used; older versions read
   * the single locale field.
   */
  public static Locale getLocale(Activity activity) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return activity.getResources().getConfiguration().getLocales().get(0);
    } else {
      return activity.getResources().getConfiguration().locale;
    }
  }

  public static String getLocalizedDateTimeFromTimeLong(long timeMillis, String lang) {
    Date date = new Date(timeMillis);
    return DateFormat.getDateTimeInstance(DateFormat.SHORT,
            DateFormat.SHORT, new Locale(lang)).format(date);
  }

  public static String getLocalizedDateTimeStringToday() {
    Date now = getToday();
    // Takes the default pattern of a no-argument SimpleDateFormat for the default locale and
    // formats now with it.
    String format = new SimpleDateFormat().toLocalizedPattern();
    SimpleDateFormat df = new SimpleDateFormat(format);
    return df.format(now);
  }

  @SuppressLint("SimpleDateFormat")
  public static String getStringFromDate(Date today) {
    return new SimpleDateFormat("dd/MM/yyyy").format(today);
  }

  public static String getStringToday() {
    Date today = getToday();

    return getStringFromDate(today);
  }

  public static Date getToday() {
    return new Date();
  }

  public static int getYear() {
    Calendar calendar = Calendar.getInstance();
    return calendar.get(Calendar.YEAR);
  }

  public static boolean isTodayAfterLastDateAccess(String lastDateAccess) {
    String today = DateUtils.getStringToday();

    Date date_today = DateUtils.getDateFromString(today);
    Date date_last = DateUtils.getDateFromString(lastDateAccess);

    // Both sides are parsed from dd/MM/yyyy, so times are dropped: a second call on the same day
    // gives false and any later day gives true. If lastDateAccess does not parse, date_last is
    // null.
    return date_today.after(date_last);
  }

  /**
   * Prints today's date in the stored dd/MM/yyyy form.
   */
  public static void main(String[] args) {
    System.out.println(getStringFromDate(new Date()));
  }

  /**
   * Same lookup as getLocale(Activity), for any Context.
   */
  public static Locale getLocale(Context activity) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return activity.getResources().getConfiguration().getLocales().get(0);
    } else {
      return activity.getResources().getConfiguration().locale;
    }
  }

  public static String getExtendedDate(Activity activity, Date date) {
    return DateFormat.getDateInstance(DateFormat.MEDIUM, getLocale(activity)).format(date);
  }

  /**
   * With an argument typed Activity, Java picks the FULL-style getExtendedDate(Activity) overload;
   * this MEDIUM variant is reached only through a Context-typed argument.
   */
  public static String getExtendedDate(Context activity) {
    Date date = new Date();
    //Format the date based on the current Locale
    return DateFormat.getDateInstance(DateFormat.MEDIUM, getLocale(activity)).format(date);
  }
}
