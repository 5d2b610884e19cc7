/*
 * Converts times between UTC, a chosen zone and the dongle clock. getCurrentTimeZone picks the
 * zone from the DongleStatus customer value on each call, so every string helper follows that
 * value as it stands when it runs. updateDongleTime stores the dongle-minus-system difference in a
 * static offset that getTime adds and the progress methods read; before it runs, the offset is 0.
 * mjd2Greg turns day numbers into date strings.
 */
package com.torroza.tv.dongle.dvb.sdk.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TvTime {

	private final Context context;
	private static long timeOffset;

	public TvTime(Context context) {
		this.context = context;
	}

	/**
	 * Parses both strings as "HH:mm" on 1970-01-01, adds their millis, then converts the sum from
	 * UTC. In zone UTC, "01:30" and "20:00" give "21:30", and "23:00" with "02:00" wraps to
	 * "01:00". A parse failure returns "".
	 */
	public static String getEndTime(String epgDuration, String epgStartTime) {

		String output = "";

		if(epgDuration.equals(" ") ||epgStartTime.equals("") ) return "";

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

		try {
			sdf.setTimeZone(TimeZone.getTimeZone(getCurrentTimeZone()));
			Date startDate = sdf.parse(epgDuration);
			Date endDate   = sdf.parse(epgStartTime);

			long durationTime = startDate.getTime();
			long startTime    = endDate.getTime();
			long millis = startTime + durationTime;

			output = sdf.format(new Date(millis));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertUTTimeToCurrentTimeZone(output);
	}

	/**
	 * Parses a "yyyy-MM-dd HH:mm" date time string in the current time zone
	 * and returns its time of day as "HH:mm" in the device time zone.
	 * @param utc date time string
	 * @return "HH:mm" time string, or the input if it is blank or can't be parsed
	 **/
	public static String utcDateTimeStringToLocalTimeZoneString(String utc){

		if(utc.equals(" ") ||utc.equals("") ) return utc;

		SimpleDateFormat  sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date;

		try {
			sdf.setTimeZone(TimeZone.getTimeZone(getCurrentTimeZone()));

			date = sdf.parse(utc);

			final Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.setTimeInMillis(date.getTime());
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			utc = format.format(calendar.getTime());

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return utc;
	}

	public static String utcMillisToLocalString(String format, long millis) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(TimeZone.getTimeZone(getCurrentTimeZone()));
		return sdf.format(new Date(millis));
	}

	public static String utcMillisToUtcString(String format, long millis) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date(millis));
	}

	/**
	 * Parses the text as UTC on 1970-01-01, so the zone offset applied is the one for that date.
	 * Unparseable input returns "".
	 */
	public static String convertUTTimeToCurrentTimeZone(String utcTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

		String convertedTimeString = "";

		try {
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date date = sdf.parse(utcTime);

			sdf = new SimpleDateFormat("HH:mm");
			sdf.setTimeZone(TimeZone.getTimeZone(getCurrentTimeZone()));
			convertedTimeString = sdf.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertedTimeString;
	}

	/**
	 * Every customer value except 0xa1 and 0xa3, including the initial 0, gives "UTC".
	 */
	public static String getCurrentTimeZone() {
		String currentTimeZone = "UTC";

		switch(DongleStatus.getInstance().getDongleCustomer()){
			case 0xa1: case 0xa3:
				final Calendar cal = Calendar.getInstance();
				currentTimeZone = cal.getTimeZone().getID();
				break;
		}
		return currentTimeZone;
	}

	public static int getProgressPercent(String epgStartTime, String duration) {

		if (epgStartTime == null)
			return 0;
		if (epgStartTime.equals(""))
			return 0;

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			sdf.setTimeZone(TimeZone.getTimeZone(getCurrentTimeZone()));
			// Reparsing the current time as "HH:mm" puts it on the same day as the start. The
			// duration is parsed in UTC so that its millis equal its length. Example: start
			// "20:00", duration "02:00", now 21:00 gives 3600000 * 100 / 7200000 = 50.
			String currentTimeString = sdf.format(new Date(getTime()));
			Date startDate = sdf.parse(epgStartTime);
			SimpleDateFormat durationFormat = new SimpleDateFormat("HH:mm");
			durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date durationDate = durationFormat.parse(duration);
			Date currentDate = sdf.parse(currentTimeString);

			long durationTime = durationDate.getTime();
			long startTime = startDate.getTime();
			long endTime = startTime + durationTime;

			// A zero duration always ends in one of these first two branches, so the division
			// never gets 0.
			if ((currentDate.getTime() <= startDate.getTime()))
				return 0;
			else if ((currentDate.getTime() >= endTime))
				return 100;
			else {
				long progress = (currentDate.getTime() - startDate.getTime()) * 100 / (endTime - startDate.getTime());
				return (int) progress;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return 0;
	}

	public static int getProgressPercent(long epgStartTime, long duration) {
		final long currentTime = getTime();
		final long endTime = duration + epgStartTime;

		if (currentTime <= epgStartTime) {
			return 0;
		} else if (currentTime >= endTime) {
			return 100;
		} else {
			long progress = (currentTime - epgStartTime) * 100 / (endTime - epgStartTime);
			return (int) progress;
		}
	}

	public static void updateDongleTime(long time) {
		long system_time = System.currentTimeMillis();

		final long ts1 = DongleStatus.getInstance().getDongleCustomer();
		boolean isGMTCompensateNeeded = ts1 == 0xa1 || ts1 == 0xa3;
		// For customers 0xa1 and 0xa3 the dongle time is taken as local wall-clock time. With zone
		// UTC+2, a dongle time of 12:00 read as 12:00 UTC becomes 10:00 UTC, and a system clock at
		// 10:00:05 UTC gives a timeOffset of -5000.
		long dongleTime = isGMTCompensateNeeded ? time - TimeZone.getDefault().getOffset(system_time) : time;
		timeOffset = dongleTime - system_time;
	}

	public static synchronized long getTime() {
		final long sysTime = System.currentTimeMillis();
		final long timeNow = sysTime + timeOffset;

		return timeNow;
	}

	/**
	 * Converts a given Modified Julian Day Number to a date string
	 * @param mjd Modified Julian Day Number
	 * @return date string
	 **/
	public static String mjd2Greg(double mjd) throws Exception {
		final double MJD_0 = 2400000.5;

		int day;
		int year, month;

		if (mjd < 0) {
			throw new Exception();
		} else {
			// The extra 0.5 makes days start at midnight, so Z is the whole day and frac is the
			// part of the day.
			final double JD = mjd + MJD_0 + 0.5;
			int Z = (int) JD;
			final double frac = JD - Z;

			// Gregorian calendar correction
			if (Z >= 2299161) {
				final int alpha = (int) ((Z - 1867216.25) / 36524.25);
				Z++;
				Z = Z + alpha - (int) (alpha / 4.0);
			}

			final int B = Z + 1524;
			final int C = (int) ((B - 122.1) / 365.25);
			final int D = B - (int) (C * 365.25);
			final int G = (int) (D / 30.6001);

			// For mjd 0: Z becomes 2400013, C 6574, D 384 and G 12, giving "1858-11-17". The day
			// is never zero-padded.
			day = (int) (D - (int) (G * 30.6001) + frac);
			month = G;

			if (G < 14)
				month -= 1;
			else
				month -= 13;

			if (month > 2)
				year = C - 4716;
			else
				year = C - 4715;
		}

		if (month < 10)
			return year + "-" + "0" + month + "-" + day;
		else
			return year + "-" + month + "-" + day;
	}

	/**
	 * The argument reaches mjd2Greg unchanged, so it is read as a Modified Julian Day; a negative
	 * value returns "".
	 */
	public static String jdToStringDate(final double jd) {
		try {
			return mjd2Greg(jd);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

}
