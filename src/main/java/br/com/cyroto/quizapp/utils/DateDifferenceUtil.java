/*
 * Returns the whole number of days from a "yyyy-MM-dd HH:mm:ss" timestamp up to now, with both
 * times read in the device's default time zone.
 */
package br.com.cyroto.quizapp.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateDifferenceUtil {

    public static long betweenDays(String stringDate) {
        long days = 0;

        Calendar calendar = GregorianCalendar.getInstance(TimeZone.getDefault());
        SimpleDateFormat bdDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // A string that does not parse throws here, is caught below, and leaves days at 0.
            Date startData = bdDate.parse(stringDate);
            Date endDate = calendar.getTime();

            long diff = endDate.getTime() - startData.getTime();

            // Integer division truncates toward zero, so a gap of 36 hours gives 1, a gap of 23
            // hours gives 0, and a timestamp 36 hours in the future gives -1.
            days = diff / (1000 * 60 * 60 * 24);
            int hours = (int) ((diff - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
            int min = (int) (diff - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours))
                    / (1000 * 60);
            int sec = (int) (diff / 1000) % 60;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return days;
    }

}
