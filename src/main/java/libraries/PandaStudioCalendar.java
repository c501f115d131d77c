/*
 * Converts dates between the Shamsi and Gregorian calendars and formats epoch-millisecond instants
 * as text. MiladiDate turns a Shamsi date into a Gregorian one in four steps: leap finds the
 * year's first day, g2j turns that day into a Julian day number, jal2jul adds the offset within
 * the year, and setGregorianFromJdn splits the result back into Gregorian fields. These steps hand
 * values to each other through the shared gYear and nowRuz fields, so they must run in that order.
 * ShamsiDate goes the other way, from a java.util.Date, using day-of-year tables. The static
 * helpers create these inner objects on a fresh outer instance and return slash-separated strings.
 */
package libraries;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PandaStudioCalendar {


    /**
     * Holds one Shamsi-to-Gregorian conversion. year, month and day receive the final Gregorian
     * date. The g-fields, leap and nowRuz are working values that each call overwrites.
     */
    public class MiladiDate {
        public int year;
        public int month;
        public int day;
        public int gYear; //Gregorian year
        public int gMonth; //Gregorian month
        public int gDay; //Gregorian day
        /**
         * Set by leap() to a value from 0 to 4, taken from the year's position in its 33-year
         * cycle; for Shamsi 1403 it comes out 0. Nothing else in this class reads it.
         */
        public int leap;

        // Start of year day
        public int nowRuz;

        // Computes the Gregorian year, the March day of Nowruz and the leap state of a Shamsi year
        public final void leap(int jYear) {
            // Both fields are reset first. If jYear is at or past the last table entry, the loop
            // ends without reaching the else branch and both fields stay 0.
            nowRuz = 0;
            leap = 0;
            // The break years are in ascending order. The loop walks them until the first one
            // greater than jYear, and the gap between neighbouring entries is the span over which
            // leap years are counted in 33-year blocks.
            int[] kabise = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210, 1635, 2060, 2097, 2192, 2262, 2324,
                    2394, 2456, 3178};
            gYear = jYear + 621;
            int leapJ = -14;
            int jp = kabise[0];
            for (int j = 1; j <= 19; j++) {
                int jm = kabise[j];
                int jump = jm - jp;
                // Each whole span up to jYear adds 8 leap years per full 33 years, plus one per 4
                // years of the remainder. For example, the span from 38 to 199 is 161 years, which
                // adds 4 * 8 + 29 / 4 = 39.
                if (jYear >= jm) {
                    leapJ += (jump / 33) * 8 + (jump % 33 / 4);
                    jp = jm;
                } else {
                    // jYear falls inside this span, so leap years are counted only from the last
                    // break up to jYear, rounding the remainder up by adding 3 before dividing.
                    // For 1403 the count is jumps = 193, giving 5 * 8 + 31 / 4 = 47, and leapJ
                    // ends at 341.
                    int jumps = (jYear - jp);
                    leapJ += (jumps / 33) * 8 + ((jumps % 33 + 3) / 4);
                    if (jump % 33 == 4 && jump - jumps == 4) {
                        leapJ++;
                    }
                    // Counts Gregorian leap days up to gYear, applying the century rule. For 1403,
                    // gYear 2024 gives 506 - 15 - 150 = 341, so nowRuz = 20 + 341 - 341 = 20, the
                    // day of March on which the year starts.
                    int leapG = (gYear / 4) - ((gYear / 100 + 1) * 3 / 4) - 150;
                    nowRuz = 20 + leapJ - leapG;
                    // n is the year's position in its cycle. When jYear lies fewer than 6 years
                    // before the next break, n is counted from that break instead, as a negative
                    // offset plus whole 33-year blocks. For 1403, n = 193 and leap = ((194 % 33) -
                    // 1) % 4 = 0.
                    int n = (jump - jumps < 6) ? (jumps - jump + ((jump + 4) / 33) * 33) : jumps;
                    leap =(((n + 1)% 33) - 1) % 4;

                    // The remainder is -1 when (n + 1) % 33 is 0; mapping it to 4 keeps leap in
                    // the range 0 to 4.
                    if (leap == -1) {
                        leap = 4;
                    }
                    return;
                }
            }
        }

        // Julian day number of a date; miszero == 0 reads the date in the Julian calendar
        public final int g2j(int y, int m, int d, int miszero) {
            // Uses integer arithmetic only. Java division truncates toward zero, so shift is -1
            // for January and February and 0 for other months, which counts those two months as
            // the end of the previous year.
            int shift = (m - 14) / 12;
            // Example for 2024-03-20 with miszero 1: shift is 0, and 2492466 + 30 - 51 + 20 -
            // 32075 = 2460390.
            int jdn = (y + 4800 + shift) * 1461 / 4 + (m - 2 - shift * 12) * 367 / 12
                    - (y + 4900 + shift) / 100 * 3 / 4 + d - 32075;
            return miszero == 0 ? jdn - (y + 100100 + (m - 8) / 6) / 100 * 3 / 4 + 752 : jdn;
        }

        /**
         * Returns the Julian day number of a Shamsi date. It calls leap(year) to fill gYear and
         * nowRuz, takes the day number of that March day in gYear, then adds the days before the
         * month and the day of the month.
         */
        public final int jal2jul(int year, int month, int day) {
            int julianDate;
            int Jal0;
            leap(year);
            Jal0 = g2j(gYear, 3, nowRuz, 1);
            // Months 1 to 6 count 31 days and later months count 30. month / 7 is 1 from month 7
            // onward, which subtracts one day for each month past the seventh. For example, month
            // 8, day 1 gives Jal0 - 1 + 217 - 1 + 1 = Jal0 + 216.
            julianDate = Jal0 - 1 + ((month - 1) * 31) - (month / 7 * (month - 7)) + day;
            return julianDate;
        }

        /**
         * Fills year, month and day with the Gregorian date. It has to overwrite gYear only after
         * jal2jul has used it as year + 621.
         */
        public void setFromShamsi(int year, int month, int day) {
            int j = jal2jul(year, month, day);
            // Passing 0 makes setGregorianFromJdn add its century correction term. The full chain
            // turns 1403/01/01 into 2024/03/20.
            setGregorianFromJdn(j, 0);

            this.year = gYear;
            this.month = gMonth;
            this.day = gDay;
        }

        /**
         * Splits a Julian day number into gDay, gMonth and gYear using integer arithmetic on 4 *
         * jdn. The correction term is added only when miszero is 0.
         */
        public final void setGregorianFromJdn(final int jdn, int miszero) {
            final int l = jdn * 4 + 139361631 +
                    ((miszero == 0) ? ((((4 * jdn + 183187720) / 146097) * 3) / 4 * 4 - 3908) : 0);

            // Trace for jdn 2460390: l = 149203243 and l % 1461 = 79, so n = 19 * 5 + 308 = 403.
            // That gives day 97 / 5 + 1 = 20, month 2 + 1 = 3 and year 102124 - 100100 = 2024.
            final int n = (l % 1461) / 4 * 5 + 308;
            gDay = (n % 153) / 5 + 1;
            gMonth = ((n / 153) % 12) + 1;
            // (8 - gMonth) / 6 is 1 only for January and February, which the day count places at
            // the end of the prior year; for every other month it is 0.
            gYear = (l / 1461) - 100100 + ((8 - gMonth) / 6);
        }

        @Override
        public String toString() {
            // Zero-pads the date to yyyy/MM/dd using the default locale, unlike the static
            // helpers, which pass an explicit Locale.
            return String.format("%04d/%02d/%02d", getYear(), getMonth(), getDay());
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

    /**
     * Converts a java.util.Date into a Shamsi year, month and day, kept in the public fields.
     */
    public class ShamsiDate {
        public int year;
        public int month;
        public int day;

        /**
         * Reads the date through the deprecated Date getters, so the default time zone decides
         * which calendar day is converted.
         */
        public ShamsiDate(Date date) {
            setFromDate(date);
        }

        /**
         * Converts the current moment.
         */
        public ShamsiDate() {
            Date now = new Date();
            setFromDate(now);
        }

        /**
         * Builds the day of year from the tables and maps it into Shamsi months. Days after the
         * threshold (79, or 80 for leap years before 1996) fall in months 1 to 6 of 31 days, then
         * months 7 to 12 of 30 days, in Shamsi year = Gregorian year - 621. Earlier days are
         * shifted by 10 or 11 and fall in month 10 onward of Gregorian year - 622. The field day
         * serves as the working value throughout, while year and month are locals.
         */
        public final void setFromDate(Date date) {
            int year;
            int month;
            int miladimonth;
            int specialdate;
            // These tables hold the days before each Gregorian month, the first for common years
            // and the second for years divisible by 4. Divisibility by 4 is the only leap test
            // used here.
            int[] monthDays = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
            int[] monthDaysKabisse = {0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335};
            // Date.getYear counts from 1900 and getMonth counts from 0, so these lines yield the
            // calendar year and a month from 1 to 12.
            year = date.getYear() + 1900;
            miladimonth = date.getMonth() + 1;
            specialdate = date.getDate();
            date.getDay();

            int add = specialdate;
            if (year % 4 != 0) {
                add += monthDays[miladimonth - 1];

                day = add;
                // Example: 21 March 2023 is day 59 + 21 = 80, which becomes day 1 of month 1 in
                // year 1402.
                if (day > 79) {
                    day = add - 79;
                    if (day <= 186) {
                        // A remainder of 0 marks the last day of a 31-day month. For example, day
                        // 62 gives month 2, day 31, not month 3, day 0.
                        switch (day % 31) {
                            case 0:
                                month = day / 31;
                                day = 31;
                                break;
                            default:
                                month = (day / 31) + 1;
                                day = (day % 31);
                                break;
                        }
                        year -= 621;
                    } else {
                        // From day 187 onward the months have 30 days. For example, day 190
                        // becomes 4, giving month 7, day 4.
                        day = (day - 186);
                        switch (day % 30) {
                            case 0:
                                month = (day / 30) + 6;
                                day = 30;
                                break;
                            default:
                                month = (day / 30) + 7;
                                day = (day % 30);
                                break;
                        }
                        year -= 621;
                    }
                } else {
                    // Days up to 79 belong to the previous Shamsi year. For example, 1 January
                    // 2023 gives 1 + 10 = 11, so month 10, day 11 of year 1401. In 2021, where
                    // 2021 % 4 is 1 and the year is after 1996, the shift is 11, giving
                    // 1399/10/12.
                    if ((year > 1996) && (year % 4) == 1) {
                        day = day + 11;
                    } else {
                        day = day + 10;
                    }
                    // A day of 30 maps to month 10, day 30, rather than month 11, day 0.
                    switch (day % 30) {
                        case 0:
                            month = (day / 30) + 9;
                            day = 30;
                            break;
                        default:
                            month = (day / 30) + 10;
                            day = (day % 30);
                            break;
                    }
                    year -= 622;
                }
            } else {

                add += monthDaysKabisse[miladimonth - 1];

                day = add;
                // Leap years from 1996 onward use the same threshold of 79 as common years;
                // earlier leap years use 80.
                if (year >= 1996) {
                    if (day > 79) {
                        day = add - 79;
                        if (day <= 186) {
                            switch (day % 31) {
                                case 0:
                                    month = day / 31;
                                    day = 31;
                                    break;
                                default:
                                    month = (day / 31) + 1;
                                    day = (day % 31);
                                    break;
                            }
                            year -= 621;
                        } else {
                            day = (day - 186);
                            switch (day % 30) {
                                case 0:
                                    month = (day / 30) + 6;
                                    day = 30;
                                    break;
                                default:
                                    month = (day / 30) + 7;
                                    day = (day % 30);
                                    break;
                            }
                            year -= 621;
                        }
                    } else {
                        day += 10;
                        switch (day % 30) {
                            case 0:
                                month = (day / 30) + 9;
                                day = 30;
                                break;
                            default:
                                month = (day / 30) + 10;
                                day = (day % 30);
                                break;
                        }
                        year -= 622;
                    }
                } else {
                    // Leap years before 1996 place Shamsi day 1 at day of year 81, one day later.
                    if (day > 80) {
                        day = add - 80;
                        if (day <= 186) {
                            switch (day % 31) {
                                case 0:
                                    month = (day / 31);
                                    day = 31;
                                    break;
                                default:
                                    month = (day / 31) + 1;
                                    day = (day % 31);
                                    break;
                            }
                            year -= 621;
                        } else {
                            day = (day - 186);
                            switch (day % 30) {
                                case 0:
                                    month = (day / 30) + 6;
                                    day = 30;
                                    break;
                                default:
                                    month = (day / 30) + 7;
                                    day = (day % 30);
                                    break;
                            }
                            year -= 621;
                        }
                    } else {
                        day = day + 10;
                        switch (day % 30) {
                            case 0:
                                month = (day / 30) + 9;
                                day = 30;
                                break;
                            default:
                                month = (day / 30) + 10;
                                day = (day % 30);
                                break;
                        }
                        year -= 622;
                    }
                }
            }

            // Only year and month are copied here, because day has been the field itself all
            // along.
            this.year = year;
            this.month = month;
        }
    }

    /**
     * Parses the three parts with Integer.parseInt, so non-numeric input throws
     * NumberFormatException. Returns the Gregorian date as yyyy/MM/dd; for example, ("1403", "1",
     * "1") gives 2024/03/20.
     */
    public static String shamsiToMiladi(String year, String month, String day) {
        int YEAR = Integer.parseInt(year);
        int MONTH = Integer.parseInt(month);
        int DAY = Integer.parseInt(day);
        // MiladiDate is a non-static inner class, so creating one needs an enclosing instance.
        PandaStudioCalendar jcal = new PandaStudioCalendar();
        MiladiDate jdate = jcal.new MiladiDate();
        jdate.setFromShamsi(YEAR, MONTH, DAY);
        return jdate.toString();
    }

    /**
     * Returns today's Shamsi date. The year is not padded, while month and day are padded to two
     * digits.
     */
    public static String getCurrentShamsidate() {
        Locale l = new Locale("en_US");
        PandaStudioCalendar jcal = new PandaStudioCalendar();
        ShamsiDate jdate = jcal.new ShamsiDate();
        return (String.valueOf(jdate.year) + "/" + String.format(l, "%02d", (jdate.month)) + "/" + String.format(l, "%02d", (jdate.day)));
    }

    /**
     * Adds 16200000 ms (4.5 h) during Shamsi months 1 to 6 and 12600000 ms (3.5 h) in the other
     * months, and returns the sum as a string.
     */
    public static String getCurrentTimeMillis() {
        // substring(5, 7) picks out the month only while the year has four digits. For example,
        // "1403/07/15" yields 7.
        int month = Integer.parseInt(getCurrentShamsidate().substring(5, 7));
        if (month <= 6) {
            return String.valueOf(System.currentTimeMillis() + 16200000);
        } else {
            return String.valueOf(System.currentTimeMillis() + 12600000);
        }
    }

    /**
     * Returns whole days from date1 to date2. The division truncates toward zero, so 36 hours
     * gives 1, and a date2 earlier than date1 gives zero or a negative count. Both strings must
     * parse as long.
     */
    public static long getDifferenceDay(String millisecondsDate1, String millisecondsDate2) {
        long periode = Long.parseLong(millisecondsDate2) - Long.parseLong(millisecondsDate1);
        return periode / (1000 * 60 * 60 * 24);
    }

    /**
     * Works like getDifferenceDay but returns whole hours; for example, 5400000 ms gives 1.
     */
    public static long getDifferenceHour(String millisecondsDate1, String millisecondsDate2) {
        long periode = Long.parseLong(millisecondsDate2) - Long.parseLong(millisecondsDate1);
        return periode / (1000 * 60 * 60);
    }

    /**
     * Formats the instant with the pattern in the default time zone. An invalid pattern makes the
     * SimpleDateFormat constructor throw IllegalArgumentException.
     */
    public static String getMiladiDateFromMilliSeconds(long millisecond, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Calendar finalTime = Calendar.getInstance();
        finalTime.setTimeInMillis(millisecond);
        return format.format(finalTime.getTime());
    }

    /**
     * Formats the instant with the pattern and parses the text back, so any field the pattern
     * leaves out is dropped before the Shamsi conversion. After a ParseException it prints the
     * trace and returns an empty string.
     */
    public static String getShamsiDateFromMilliSeconds(long millisecond, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Calendar finalTime = Calendar.getInstance();
        finalTime.setTimeInMillis(millisecond);
        try {
            // The pattern must include year, month and day. Otherwise the missing fields take the
            // parser's defaults, and the Shamsi date is computed from those.
            Date miladiDate = format.parse(format.format(finalTime.getTime()));
            Locale l = new Locale("en_US");
            PandaStudioCalendar jcal = new PandaStudioCalendar();
            ShamsiDate jdate = jcal.new ShamsiDate(miladiDate);
            return (String.valueOf(jdate.year) + "/" + String.format(l, "%02d", (jdate.month)) + "/" + String.format(l, "%02d", (jdate.day)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * String form of the method above; Long.parseLong throws NumberFormatException for non-numeric
     * input.
     */
    public static String getMiladiDateFromMilliSeconds(String millisecond, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Calendar finalTime = Calendar.getInstance();
        finalTime.setTimeInMillis(Long.parseLong(millisecond));
        return format.format(finalTime.getTime());
    }

    /**
     * String form of the Shamsi conversion above; the string must parse as long.
     */
    public static String getShamsiDateFromMilliSeconds(String millisecond, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Calendar finalTime = Calendar.getInstance();
        finalTime.setTimeInMillis(Long.parseLong(millisecond));
        try {
            Date miladiDate = format.parse(format.format(finalTime.getTime()));
            Locale l = new Locale("en_US");
            PandaStudioCalendar jcal = new PandaStudioCalendar();
            ShamsiDate jdate = jcal.new ShamsiDate(miladiDate);
            return (String.valueOf(jdate.year) + "/" + String.format(l, "%02d", (jdate.month)) + "/" + String.format(l, "%02d", (jdate.day)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Parses the date with the pattern in the default time zone and returns its epoch milliseconds
     * as text. On a ParseException it prints the trace and returns an empty string.
     */
    public static String getMillisecondsFromDate(String date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            Date parseDate = format.parse(date);
            return String.valueOf(parseDate.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }
}
