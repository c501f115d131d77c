/*
 * Holds a snapshot of one converted date. The constructors run ConvertToShamsi and copy its shared
 * static results into this object's own fields, so later conversions elsewhere leave them
 * unchanged.
 */
package utils;

import java.util.Calendar;
import java.util.Date;

public class CurrentDate {

	public String strMonth;
	public String strWeekDay;

	/**
	 * The static call must come first, because cc's getters only read the shared fields that this
	 * call fills.
	 */
	public CurrentDate(Date d) {
		ConvertToShamsi cc = new ConvertToShamsi();
		ConvertToShamsi.getCurrentShamsidate(d);
		day = cc.Date();
		month = cc.Month();
		year = cc.Year();
		strWeekDay = cc.StrWeekDay();
		strMonth = cc.getStrMonth(cc.Month());
	}

	public CurrentDate() {
		ConvertToShamsi cc = new ConvertToShamsi();
		ConvertToShamsi.getCurrentShamsidate();
		day = cc.Date();
		month = cc.Month();
		year = cc.Year();
		strWeekDay = cc.StrWeekDay();
		strMonth = cc.getStrMonth(cc.Month());
	}

	public String getStrMonth() {
		return strMonth;
	}

	public String getStrWeekDay() {
		return strWeekDay;
	}

	public int day;
	public int month;
	public int year;

	public String getDate() {
		return year + "/" + month + "/" + day;
	}

	/**
	 * Hour and minute come from the clock at call time, not from the stored date, and are not
	 * zero-padded, for example 1402/1/1___9:5.
	 */
	public String getDateAndTime() {
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY); // Get hour in 24 hour format
		int minute = now.get(Calendar.MINUTE);
		return year + "/" + month + "/" + day + "___" + hour + ":" + minute;
	}

	public int getDay() {
		return day;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}
}
