package com.android.tv.torroza.utils;

import android.provider.Settings;

import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.torroza.tv.dongle.dvb.sdk.utils.TvTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utility class for handling time conversions and formatting.
 */
public class TimeUtils {
    /**
     * Difference in milliseconds between dongle time and the system clock. It is set by
     * updateDongleTime() and added in getTime(), and it is 0 until the first update.
     */
    private static long offsetTimeInMilliSec;

    /**
     * Calculates the end time based on the start time and duration.
     *
     * @param startTimeStr The start time as a string in "HH:mm" or "h:mm a" format.
     * @param durationStr The duration as a string in "HH:mm" format.
     * @return The calculated end time as a string in the user's preferred time format.
     */
    public static String getEndTime(String startTimeStr, String durationStr) {
        if (startTimeStr.equals(" ") || durationStr.isEmpty()) {
            return "";
        }
        try {
            SimpleDateFormat timeFormat;
            // The same format parses the input and formats the result, so the start time must
            // match the user's current 12/24-hour style. Only the time of day is kept, so "23:30"
            // plus "01:15" gives "00:45".
            if (TimeUtils.is24HourFormat()) {
                timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            } else {
                timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
            }
            Date startTime = timeFormat.parse(startTimeStr); // Parse start time

            Calendar cal = Calendar.getInstance();
            cal.setTime(startTime);

            // Only the first two fields are read, so "01:30:00" adds 1 h 30 min. A duration
            // without a colon throws ArrayIndexOutOfBoundsException, which the catch below does
            // not handle.
            String[] durationParts = durationStr.split(":");
            int hours = Integer.parseInt(durationParts[0]);
            int minutes = Integer.parseInt(durationParts[1]);

            cal.add(Calendar.HOUR_OF_DAY, hours);
            cal.add(Calendar.MINUTE, minutes);

            return timeFormat.format(cal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // null is returned only when the start time cannot be parsed; blank input gets "" above.
        return null;
    }

    /**
     * Converts a UTC date-time string to the device's local time zone.
     *
     * @param utcDateTime The UTC date-time string in "yyyy-MM-dd HH:mm" format.
     * @return The converted date-time string in the user's preferred time format.
     */
    public static String utcDateTimeStringToLocalTimeZoneString(String utcDateTime) {
        // Blank or empty input, and input that fails to parse, are returned unchanged.
        if (utcDateTime.equals(" ") || utcDateTime.isEmpty()){
            return utcDateTime;
        }

        try {
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // The input is read in the zone from getCurrentTimeZone() and formatted in the device
            // default zone. With UTC input on a UTC+2 device, "10:00" is shown as "12:00". Only
            // the time of day is returned.
            utcFormat.setTimeZone(TimeZone.getTimeZone(getCurrentTimeZone()));
            Date date = utcFormat.parse(utcDateTime);

            String localDateTimeFormat;
            if (TimeUtils.is24HourFormat()) {
                localDateTimeFormat = "HH:mm";
            } else {
                localDateTimeFormat = "h:mm a";
            }
            SimpleDateFormat localFormat = new SimpleDateFormat(localDateTimeFormat, Locale.getDefault());
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(TvTime.getTime());
            cal.setTimeInMillis(date.getTime());

            return localFormat.format(cal.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return utcDateTime;
    }

    /**
     * Converts a date string in "yyyy-MM-dd" format to a Unix timestamp (milliseconds since epoch).
     *
     * @param dateStr The date string in "yyyy-MM-dd" format.
     * @return The Unix timestamp in milliseconds.
     */
    public static long convertDateYYYYMMddToTimestamp(String dateStr) {
        // The string is parsed in the device default zone, so the result is local midnight of that
        // day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date.getTime();
    }

    /**
     * Converts a Unix timestamp (milliseconds since epoch) to a date string in "yyyy-MM-dd" format.
     *
     * @param timestamp The Unix timestamp in milliseconds.
     * @return The date string in "yyyy-MM-dd" format.
     */
    public static String convertTimeStampToDateYYYYMMdd(Long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // DateFormat.format(Object) accepts any Number as epoch milliseconds, which is how the
        // Long gets formatted. The default zone is used.
        return sdf.format(timestamp);
    }

    /**
     * Converts a Unix timestamp (milliseconds since epoch) to the device's local time zone.
     *
     * @param sdfPattern The desired date-time format pattern.
     * @param timestamp The Unix timestamp in milliseconds.
     * @return The date-time string in the local time zone.
     */
    public static String utcMillisToLocalString(String sdfPattern, long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat(sdfPattern, Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.setTimeInMillis(timestamp);
        return sdf.format(cal.getTime());
    }

    /**
     * Converts a Unix timestamp (milliseconds since epoch) to a UTC date-time string.
     *
     * @param sdfPattern The desired date-time format pattern.
     * @param timestamp The Unix timestamp in milliseconds.
     * @return The date-time string in UTC.
     */
    public static String utcMillisToUtcString(String sdfPattern, long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat(sdfPattern);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(timestamp));
    }

    /**
     * Checks if the system is using a 24-hour time format.
     *
     * @return true if the system is using a 24-hour format, false otherwise.
     */
    public static boolean is24HourFormat() {
        // Any value other than "24", including an unset setting, counts as 12-hour.
        return "24".equals(Settings.System.getString(
                TiViConConnectApp.getTiViConConnectApp_instance().getContentResolver(), "time_12_24"));
    }

    /**
     * Converts a duration string in "HH:mm" or "HH:mm:ss" format to milliseconds.
     *
     * @param duration The duration string.
     * @return The duration in milliseconds.
     */
    public static long convertDurationToMillis(String duration) {
        // Seconds are ignored: "01:30:45" gives (3600 + 1800) * 1000 = 5,400,000. The arithmetic
        // is done in int before widening to long, so the result holds only below about 596 hours.
        String[] parts = duration.split(":");
        int hours = Integer.parseInt(parts[0]);
        int minutes = Integer.parseInt(parts[1]);
        return (hours * 3600 + minutes * 60) * 1000; // Convert to milliseconds
    }

    /**
     * Gets the current time zone ID.
     *
     * @return The time zone ID.
     */
    public static String getCurrentTimeZone(){
        // Only customer ids 161 and 163 use the device zone; every other id parses and formats in
        // UTC.
        if (DongleSessionInfo.getInstance().getDongleCustomerId() == 161 || DongleSessionInfo.getInstance().getDongleCustomerId() == 163) {
            return Calendar.getInstance().getTimeZone().getID();
        }else {
            return "UTC";
        }
    }

    /**
     * Calculates the progress percentage of a program based on its start time, duration, and the current time.
     *
     * @param startTime The start time of the program in "HH:mm" format.
     * @param duration The duration of the program in "HH:mm" format.
     * @return The progress percentage (0-100).
     */
    public static int getProgressPercent(String startTime, String duration) {

        if (startTime==null){
            return 0;
        }

        if (startTime.isEmpty()) {
            return 0;
        }

        try {
            // Start and current time go through the same "HH:mm" pattern and zone, and the
            // duration is read in UTC so its millis are the plain length. Only the time of day is
            // compared and the date is ignored. For example, in UTC
            // with start "20:00", duration "01:00" and now 20:15, the result is 15 * 100 / 60 =
            // 25.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            sdf.setTimeZone(TimeZone.getTimeZone(getCurrentTimeZone()));
            String formattedCurrentTime = sdf.format(new Date(TimeUtils.getTime()));
            Date parsedStartTime = sdf.parse(startTime);
            SimpleDateFormat durationFormat = new SimpleDateFormat("HH:mm");
            durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date parsedDuration = durationFormat.parse(duration);
            Date parsedCurrentTime = sdf.parse(formattedCurrentTime);

            long endTime = parsedStartTime.getTime() + parsedDuration.getTime();
            // Returning before the division keeps the divisor positive. A zero duration makes
            // endTime equal the start, so any later time takes the 100 branch.
            if (parsedCurrentTime.getTime() <= parsedStartTime.getTime()) {
                return 0;
            }
            if (parsedCurrentTime.getTime() >= endTime) {
                return 100;
            }

            // Integer division truncates, so 59 of 60 minutes gives 98, not 99.
            return (int) (((parsedCurrentTime.getTime() - parsedStartTime.getTime()) * 100) /
                    (endTime - parsedStartTime.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Calculates the progress percentage of a program based on its start time (in milliseconds), duration (in milliseconds), and the current time.
     *
     * @param startTime The start time of the program in milliseconds since epoch.
     * @param duration The duration of the program in milliseconds.
     * @return The progress percentage (0-100).
     */
    public static int getProgressPercent(long startTime, long duration) {
        // Uses the dongle-adjusted clock, so progress follows the dongle time rather than the
        // device clock.
        long currentTime = TimeUtils.getTime();

        long endTime = startTime + duration;

        // A zero or negative duration is caught here or by the next check, so the division below
        // never sees a divisor of zero or less.
        if (currentTime <= startTime){
            return 0;
        }

        if (currentTime >= endTime){
            return 100;
        }

        return (int) (((currentTime-startTime)*100)/(endTime - startTime));
    }

    private static long getTimeInt(){
        return System.currentTimeMillis();
    }

    /**
     * Updates the dongle time offset based on the provided dongle time.
     *
     * @param dongleTime The dongle time in milliseconds.
     */
    public static void updateDongleTime(long dongleTime){
        // The offset is measured against the raw system clock, never against getTime(), so
        // repeated updates do not add up earlier offsets.
        long tiviconMillis = getTimeInt();
        long yuansiuMillis;
        // For customer ids 161 and 163 the dongle time is read as local wall-clock time, and the
        // default zone offset at this instant is removed. For example, dongle 12:00 in a UTC+2
        // zone with the system at 10:00:05 UTC gives an offset of -5,000 ms. This condition must
        // stay in step with getCurrentTimeZone().
        if (DongleSessionInfo.getInstance().getDongleCustomerId() == 161 || DongleSessionInfo.getInstance().getDongleCustomerId() == 163){
            yuansiuMillis = dongleTime - TimeZone.getDefault().getOffset(tiviconMillis);
        }else {
            yuansiuMillis = dongleTime;
        }
        offsetTimeInMilliSec = yuansiuMillis - tiviconMillis;
    }

    /**
     * Converts a modified Julian date to a Gregorian date.
     *
     * @param mjd The modified Julian date.
     * @return The corresponding Gregorian date as a string in "yyyy-MM-dd" format.
     * @throws Exception If the input date is negative.
     */
    public static String mjd2Greg(double mjd) throws Exception {
        // MJD plus 2400000.5 is the Julian Day. The extra 0.5 moves the day boundary from noon to
        // midnight, so ZZ is the calendar day and FFF is the fraction of it.
        double JD = mjd + 2400000.5 + 0.5;
        int    ZZ = ( int ) JD;
        double FFF= JD- ZZ ;
        int    AAA;
        int    ALPHA;
        int    BBB;
        int    CCC;
        int    DDDD;
        int    EEEE;
        int    GGGG;

        // Negative input throws a plain Exception with no message.
        if ( mjd < 0 )
        {
            throw new Exception ();
        }
        else
        {
            // 2299161 is the Julian Day of the switch from the Julian to the Gregorian calendar;
            // earlier days skip the century leap-year correction.
            if ( ZZ < 2299161 )
            {
                AAA = ZZ;
            }
            else
            {
                ALPHA = ( int ) (( ZZ - 1867216.25 ) / 36524.25);
                AAA = ZZ + 1 + ALPHA - ( int ) ( ALPHA / 4.0);
            }
            BBB = AAA + 1524;
            CCC = ( int ) (( BBB - 122.1                ) / 365.25    );
            DDDD= BBB - ( int ) ((365.25*CCC              )             );
            EEEE= ( int ) (( DDDD                    ) / 30.6001   );
            // FFF is added and then truncated, so a fractional MJD gives the same date as its
            // whole part.
            GGGG= ( int ) (( DDDD- ( int ) (30.6001*EEEE) + FFF));
            // Months are counted from March here. E values 14 and 15 are January and February and
            // belong to the next year, which is why 4715 is subtracted instead of 4716.
            if ( EEEE < 14 )
            {
                EEEE--;
            }
            else
            {
                EEEE -= 13;
            }
            if ( EEEE > 2 )
            {
                CCC -= 4716;
            }
            else
            {
                CCC-= 4715;
            }
            // Only the month is zero-padded; the day and year are printed as plain numbers.
            if ( EEEE < 10 )
            {
                return CCC +"-0"+EEEE+"-"+GGGG;
            }
            else
            {
                return CCC +"-"+EEEE+"-"+GGGG;
            }
        }
    }

    /**
     * Converts a Unix timestamp (milliseconds since epoch) to a local time string in "HH:mm" format.
     *
     * @param timestamp The Unix timestamp in milliseconds.
     * @return The local time string in "HH:mm" format.
     */
    public static String timestampToLocalHHmmString (long timestamp){
        // Always 24-hour, whatever is24HourFormat() returns.
        SimpleDateFormat chosenDateTimeFormat = new SimpleDateFormat("HH:mm");
        chosenDateTimeFormat.setTimeZone(TimeZone.getTimeZone(getCurrentTimeZone()));
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);

        return chosenDateTimeFormat.format(cal.getTime());
    }

    /**
     * Gets the current time in milliseconds since epoch, adjusted for the dongle time offset.
     *
     * @return The current time in milliseconds.
     */
    public static synchronized long getTime(){
        // Before any updateDongleTime() call, this equals System.currentTimeMillis().
        return getTimeInt() + offsetTimeInMilliSec;
    }
}
