package itm.nr.admin;

import java.util.Date;

/** Uses methods of Date class to convert between Date
 * object and a fourteen-character numerical date/time string.
 */

public class DateCodec {

  /** Format the date as a 14-digit numeric string YYYYMMDDHHmmss.
  */

  static public String format(Date d) {
    // Every part except the year is zero-padded to two digits, so a four-digit year gives 14
    // characters, e.g. getDate() 7 becomes "07".
    String date = "";
    // getMonth() is zero-based, so 2 gives "03".
    String month = String.valueOf(1+d.getMonth());
    if (month.length() == 1) month = "0" + month;
    String dd = String.valueOf(d.getDate());
    if (dd.length() == 1) dd = "0"+dd;
   String hours = String.valueOf(d.getHours());
    if (hours.length() == 1) hours = "0"+hours;
    String minutes = String.valueOf(d.getMinutes());
    if (minutes.length() == 1) minutes = "0"+minutes;
    String seconds = String.valueOf(d.getSeconds());
    if (seconds.length() == 1) seconds = "0"+seconds;
    // getYear() counts from 1900, so 1900 is added back before concatenating.
    date = (String.valueOf(1900+d.getYear())) + month + dd + 
         hours + minutes + seconds;
    return date;
  }

  /** Parse the date as a 14-digit numeric string YYYYMMDDHHmmss
  */
  
  static public Date parse(String date) throws StringIndexOutOfBoundsException {
    // Starts from the current time and overwrites every field down to seconds; milliseconds keep
    // their current value.
    Date d = new Date();
    d.setDate(1);
    d.setYear((new Integer(date.substring(0,4))).intValue()-1900);
    d.setMonth((new Integer(date.substring(4,6))).intValue()-1);
    d.setDate((new Integer(date.substring(6,8))).intValue());
    d.setHours((new Integer(date.substring(8,10))).intValue());
    d.setMinutes((new Integer(date.substring(10,12))).intValue());
    d.setSeconds((new Integer(date.substring(12,14))).intValue());
    return d;
  }
}
