/*
 * Formats the current time as text for a given pattern, time zone and locale, replacing null
 * arguments with defaults; the one-argument overload supplies the JVM's default zone ID and
 * locale.
 */
package com.lordetro.musichelper.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
    public static String getToday(String format, String timeZone, Locale locale){
        // A null zone reroutes through the one-argument overload, which passes a non-null default
        // ID, so this recursion happens only once.
        if(timeZone==null)
            return getToday(format);

        if(format==null)
            format = "yyyy/MM/dd HH:mm:ss:SSS";

        if(locale==null)
            locale = Locale.getDefault();

        SimpleDateFormat newformat = new SimpleDateFormat(format, locale);
        newformat.setTimeZone(TimeZone.getTimeZone(timeZone));

        Calendar calendar = Calendar.getInstance();
        Date dd = calendar.getTime();

        return newformat.format( dd );
    }

    public static String getToday(String format){
        return getToday(format, TimeZone.getDefault().getID(), Locale.getDefault());
    }
}
