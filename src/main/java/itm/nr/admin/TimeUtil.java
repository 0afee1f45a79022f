package itm.nr.admin;

import java.util.Date;

/**
 * Class to translate time values between the time-stamp used in the
 * NRCP protocol and the local representation using the
 * {@link java.util.Date} class. The method format encodes a time value, and
 * the method parse decodes a time value. The time-stamp is the local time
 * without any offset in the form <TT>YYYYMMDDHHMMSS</TT>.
 */
public class TimeUtil
{
	/**
	 * Formats the time given in a date object as a a string. The time of the
	 * format method corresponds to the definition of time-stamps in the NRCP
	 * protocol.
	 *
	 * @param date the date object to format
	 *
	 * @return the string representation of the date, without any offset
	 * in the form <TT>YYYYMMDDHHMMSS</TT>.
	 */
	public static String format(Date date)
	{
		/* build time tag, each field but the year padded to two digits. */
		String year = String.valueOf(1900 + date.getYear());
 		// Date months run from 0 to 11, so 1 is added to give 01 to 12.
 		String month = String.valueOf(date.getMonth() + 1);
 		if (month.length() == 1)
 		{
 			month = "0"+month;
 		}
 		String day = String.valueOf(date.getDate());
 		if (day.length() == 1)
 		{
 			day = "0"+day;
 		}
 		String hour = String.valueOf(date.getHours());
 		if (hour.length() == 1)
 		{
 			hour = "0"+hour;
 		}
 		String minute = String.valueOf(date.getMinutes());
 		if (minute.length() == 1)
 		{
 			minute = "0"+minute;
 		}
 		String second = String.valueOf(date.getSeconds());
 		if (second.length() == 1)
 		{
 			second = "0"+second;
 		}

		// For month index 2, day 5 and 9:07:03, the part after the year is "0305090703".
		return year + month + day + hour + minute + second;
	}
	
	/**
	 * Parses a date as a string into a date object. The time string must be
	 * formatted according to the definition of the NRCP protocol as in the
	 * method format.
	 *
	 * @param stamp the time stamp as a string, must not contain any offset
	 *
	 * @return the parsed date object
	 * @exception StringIndexOutOfBoundsException the time stamp is shorter
	 * than 14 characters.
	 */
	public static Date parse(String stamp)
	throws StringIndexOutOfBoundsException
	{
		// Milliseconds are not in the stamp and keep the value taken from the current time.
		Date date = new Date();
		// start from the first day so setting year and month cannot roll over
		date.setDate(1);
		// The year is stored as an offset from 1900. A field that is not a number throws
		// NumberFormatException.
		date.setYear((new Integer(stamp.substring(0, 4)).intValue() - 1900));
		// Stamp months run from 1 to 12, and Date expects 0 to 11.
		date.setMonth(new Integer(stamp.substring(4, 6)).intValue() - 1);
		// The day is set after the year and month, so a day such as 31 applies to the target
		// month.
		date.setDate(new Integer(stamp.substring(6, 8)));
		date.setHours(new Integer(stamp.substring(8, 10)));
		date.setMinutes(new Integer(stamp.substring(10, 12)));
		date.setSeconds(new Integer(stamp.substring(12, 14)));
		return date;
	}
}
