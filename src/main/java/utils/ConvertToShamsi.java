/*
 * Turns a java.util.Date into a year, month and day whose months 1 to 6 have 31 days and 7 to 12
 * have 30, plus fixed month and weekday strings. ShamsiCalculator does the arithmetic in its
 * constructor and writes every result into the static fields. getCurrentShamsidate triggers that
 * and formats them, and the instance getters read them back, so they hold the last conversion and
 * stay 0 or empty before any.
 */
package utils;

import java.util.Date;

public class ConvertToShamsi {

	/**
	 * Shared by every instance and overwritten by each conversion; inside convertDate, date also
	 * serves as the running day count.
	 */
	public static int date, month, year;
	public static String strMonth = "";
	public static String strWeekDay = "";

	/**
	 * The enclosing instance exists only because ShamsiCalculator is an inner class; its
	 * constructor converts the current time. Returns year, month and day joined by spaces, such as
	 * 1402 1 1.
	 */
	public static String getCurrentShamsidate() {
		ConvertToShamsi cts = new ConvertToShamsi();
		cts.new ShamsiCalculator();
		return String.valueOf(year) + " " + month + " " + date;
	}

	public int Date() {
		return date;
	}

	public int Month() {
		return month;
	}

	public String StrMonth() {
		return strMonth;
	}

	public String StrWeekDay() {
		return strWeekDay;
	}

	public int Year() {
		return year;
	}

	public static String getCurrentShamsidate(Date d) {
		ConvertToShamsi cts = new ConvertToShamsi();
		cts.new ShamsiCalculator(d);
		return String.valueOf(year) + " " + month + " " + date;
	}

	/**
	 * Returns the same twelve strings that convertDate puts in strMonth; a month outside 1 to 12
	 * gives an empty string.
	 */
	public String getStrMonth(int month2) {
		switch (month2) {
		case 1:
			return "???????";
		case 2:
			return "????????";
		case 3:
			return "?????";
		case 4:
			return "???";
		case 5:
			return "?????";
		case 6:
			return "??????";
		case 7:
			return "???";
		case 8:
			return "????";
		case 9:
			return "???";
		case 10:
			return "??";
		case 11:
			return "????";
		case 12:
			return "?????";

		}
		return "";
	}

	public class ShamsiCalculator {

		public ShamsiCalculator() {
			convertDate(new Date());
		}

		public ShamsiCalculator(Date d) {
			convertDate(d);
		}

		@SuppressWarnings("deprecation")
		public final void convertDate(Date d) {
			int gregorianYear = d.getYear() + 1900;
			int gregorianMonth = d.getMonth() + 1;
			date = d.getDate();
			int weekDay = d.getDay();
			int G_Months[] = { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 };
			int L_Months[] = { 0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335 };
			// Non-leap Gregorian years: date becomes the day of the year. Example, 21 March 2023:
			// 21 + 59 = 80, which is over 79, leaving 1, so the result is month 1, day 1, year
			// 1402.
			if ((gregorianYear % 4) != 0) {
				date += G_Months[gregorianMonth - 1];
				if (date > 79) {
					date = date - 79;
					// A count that is an exact multiple of 31 is the last day of the earlier
					// month: 31 gives month 1, day 31, not month 2, day 0. The 30-day branch
					// treats multiples of 30 the same way.
					if (date <= 186) {
						if (date % 31 != 0) {
							month = (int) (date / 31) + 1;
							date = date % 31;
						} else {
							month = (int) (date / 31);
							date = 31;
						}
						year = gregorianYear - 621;
					} else {
						date = date - 186;
						if (date % 30 != 0) {
							month = (int) (date / 30) + 7;
							date = date % 30;
						} else {
							month = (int) (date / 30) + 6;
							date = 30;
						}
						year = gregorianYear - 621;
					}
				} else {
					// Days up to 79 belong to the previous year and are shifted into its tenth
					// month onward. Example, 1 January 2023: k is 10, and 1 + 10 = 11 gives month
					// 10, day 11, year 1401.
					int k;
					if (gregorianYear > 1996 && gregorianYear % 4 == 1)
						k = 11;
					else
						k = 10;
					date += k;
					if (date % 30 != 0) {
						month = (int) (date / 30) + 10;
						date = date % 30;
					} else {
						month = (int) (date / 30) + 9;
						date = 30;
					}
					year = gregorianYear - 622;
				}
			} else {
				// Leap Gregorian years use offsets that include 29 February. The cutoff is 79, or
				// 80 before 1996, and the early-year shift is always 10; otherwise this mirrors
				// the branch above.
				date += L_Months[gregorianMonth - 1];
				int k = 79;
				if (gregorianYear < 1996)
					k += 1;
				if (date > k) {
					date -= k;
					if (date <= 186) {
						if (date % 31 != 0) {
							month = (int) (date / 31) + 1;
							date = date % 31;
						} else {
							month = (int) (date / 31);
							date = 31;
						}
						year = gregorianYear - 621;
					} else {
						date -= 186;
						if (date % 30 != 0) {
							month = (int) (date / 30) + 7;
							date = date % 30;
						} else {
							month = (int) (date / 30) + 6;
							date = 30;
						}
						year = gregorianYear - 621;
					}
				} else {
					date += 10;
					if (date % 30 != 0) {
						month = (int) (date / 30) + 10;
						date = date % 30;
					} else {
						month = (int) (date / 30) + 9;
						date = 30;
					}
					year = gregorianYear - 622;
				}
			}

			switch (month) {
			case 1:
				strMonth = "???????";
				break;
			case 2:
				strMonth = "????????";
				break;
			case 3:
				strMonth = "?????";
				break;
			case 4:
				strMonth = "???";
				break;
			case 5:
				strMonth = "?????";
				break;
			case 6:
				strMonth = "??????";
				break;
			case 7:
				strMonth = "???";
				break;
			case 8:
				strMonth = "????";
				break;
			case 9:
				strMonth = "???";
				break;
			case 10:
				strMonth = "??";
				break;
			case 11:
				strMonth = "????";
				break;
			case 12:
				strMonth = "?????";
				break;
			}

			switch (weekDay) {
			case 0:
				strWeekDay = "??????";
				break;
			case 1:
				strWeekDay = "??????";
				break;
			case 2:
				strWeekDay = "?? ????";
				break;
			case 3:
				strWeekDay = "????????";
				break;
			case 4:
				strWeekDay = "??? ????";
				break;
			case 5:
				strWeekDay = "????";
				break;
			case 6:
				strWeekDay = "????";
				break;
			}

		}

	}

}
