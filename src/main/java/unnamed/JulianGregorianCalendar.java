/*
 * Computes calendar fields on top of CalendarBase, using Julian leap-year rules for years before
 * cutoverYear and Gregorian rules from it on, and switching at cutoverJulianDay when a day number
 * is turned into fields. Field numbers are raw ints: the code writes era to 0, year of era to 1,
 * month to 2, day of month to 5, day of year to 6 and extended year to 19. getMonthStart and
 * computeJulianDay share isGregorian and isAdjusted: getMonthStart records the rule it used and
 * flips it when isAdjusted is set. computeJulianDay clears isAdjusted, compares that rule with its
 * result and, on a mismatch, sets isAdjusted and runs the base computation again.
 */
package unnamed;

import java.util.Date;

public class JulianGregorianCalendar extends CalendarBase {
    /**
     * Indexed by field number, then by the limit kind passed to getLimit; getActualMaximum takes
     * its year search bounds from row 1, columns 1 and 2.
     */
    public static final int[][] DAY_TABLE;
    /**
     * One row per month from 0 to 11. Columns 0 and 1 give the month's length in a common and a
     * leap year, and columns 2 and 3 the days before it, so month 2 starts after 59 or 60 days.
     */
    public static final int[][] MONTH_DAYS;
    public transient int cutoverJulianDay = 2299161;
    public long gregorianCutover = -12219292800000L;
    public transient int cutoverYear = 1582;
    public transient boolean isGregorian;
    public transient boolean isAdjusted;

    static {
        int[] iArr = {0, 0, 1, 1};
        int[] iArr2 = {1, 1, 5828963, 5838270};
        int[] iArr3 = {0, 0, 11, 11};
        int[] iArr4 = {1, 1, 52, 53};
        int[] iArr5 = new int[0];
        int[] iArr6 = {1, 1, 28, 31};
        int[] iArr7 = {1, 1, 365, 366};
        int[] iArr8 = new int[0];
        int[] iArr9 = {-1, -1, 4, 5};
        int[] iArr10 = new int[0];
        int[] iArr11 = new int[0];
        int[] iArr12 = new int[0];
        int[] iArr13 = new int[0];
        int[] iArr14 = new int[0];
        int[] iArr15 = new int[0];
        int[] iArr16 = new int[0];
        int[] iArr17 = new int[0];
        int[] iArr18 = {-5838270, -5838270, 5828964, 5838271};
        int[] iArr19 = new int[0];
        int[] iArr20 = {-5838269, -5838269, 5828963, 5838270};
        DAY_TABLE = new int[][]{iArr, iArr2, iArr3, iArr4, iArr5, iArr6, iArr7, iArr8, iArr9, iArr10, iArr11, iArr12, iArr13, iArr14, iArr15, iArr16, iArr17, iArr18, iArr19, iArr20, new int[0], new int[0], new int[0]};
        MONTH_DAYS = new int[][]{new int[]{31, 31, 0, 0}, new int[]{28, 29, 31, 31}, new int[]{31, 31, 59, 60}, new int[]{30, 30, 90, 91}, new int[]{31, 31, 120, 121}, new int[]{30, 30, 151, 152}, new int[]{31, 31, 181, 182}, new int[]{31, 31, 212, 213}, new int[]{30, 30, 243, 244}, new int[]{31, 31, 273, 274}, new int[]{30, 30, 304, 305}, new int[]{31, 31, 334, 335}};
    }

    @Override
    public int getActualMaximum(int i) {
        if (i != 1) {
            return super.getActualMaximum(i);
        }
        // Binary search for the largest year that keeps the current era
        CalendarBase copy = (CalendarBase) clone();
        copy.setLenient(true);
        int era = copy.get(0);
        Date date = copy.getTime();
        int[] limits = DAY_TABLE[1];
        int low = limits[1];
        int high = limits[2] + 1;
        // low always holds a year that survives the round trip in the current era, and high one
        // that fails or lies past the table maximum. The search starts at 1 and 5828964, and the
        // lenient clone keeps probing from changing this calendar.
        while (low + 1 < high) {
            int mid = (low + high) / 2;
            copy.set(1, mid);
            if (copy.get(1) == mid && copy.get(0) == era) {
                low = mid;
            } else {
                // A failed probe may have moved the clone into another era, so its time is
                // restored before the next probe.
                copy.setTime(date);
                high = mid;
            }
        }
        return low;
    }

    @Override
    public int getActualMinimum(int i) {
        return getMinimum(i);
    }

    @Override
    public boolean isEquivalentTo(CalendarBase other) {
        return super.isEquivalentTo(other) && this.gregorianCutover == ((JulianGregorianCalendar) other).gregorianCutover;
    }

    @Override
    public int hashCode() {
        return super.hashCode() ^ ((int) this.gregorianCutover);
    }

    public boolean isInDaylightTime() {
        if (!getTimeZone().usesDaylightTime()) {
            return false;
        }
        complete();
        return internalGet(16) != 0;
    }

    @Override
    public int getExtendedYear() {
        // A year in field 19 that was set more recently than field 1 wins. Otherwise era 0 counts
        // backwards, so year 1 gives extended year 0 and year 5 gives -4.
        if (newerField(19, 1) == 19) {
            return internalGetOrDefault(19, 1970);
        }
        if (internalGetOrDefault(0, 1) == 0) {
            return 1 - internalGetOrDefault(1, 1);
        }
        return internalGetOrDefault(1, 1970);
    }

    @Override
    public int getLimit(int i, int i2) {
        return DAY_TABLE[i][i2];
    }

    @Override
    public int getMonthLength(int i, int i2) {
        if (i2 < 0 || i2 > 11) {
            int[] remainder = new int[1];
            // Carries a month outside 0..11 into the year by floor division, so month 13 of 2000
            // becomes month 1 of 2001 and month -1 becomes month 11 of the previous year.
            i += CalendarBase.floorDivideWithRemainder(i2, 12, remainder);
            i2 = remainder[0];
        }
        return MONTH_DAYS[i2][isLeapYear(i) ? 1 : 0];
    }

    public void setGregorianCutover(Date date) {
        this.gregorianCutover = date.getTime();
        long time = this.gregorianCutover;
        // Cutovers at or beyond these extremes pin both fields to the int limits, so every day
        // falls on one side of the cutover.
        if (time <= -184303902528000000L) {
            this.cutoverJulianDay = Integer.MIN_VALUE;
            this.cutoverYear = Integer.MIN_VALUE;
            return;
        }
        if (time >= 183882168921600000L) {
            this.cutoverJulianDay = Integer.MAX_VALUE;
            this.cutoverYear = Integer.MAX_VALUE;
        } else {
            this.cutoverJulianDay = (int) CalendarBase.floorDivideLong(time, 86400000L);
            CalendarBase calendar = new JulianGregorianCalendar(getTimeZone());
            calendar.setTime(date);
            this.cutoverYear = calendar.get(19);
        }
    }

    public boolean isLeapYear(int i) {
        // From cutoverYear on, 1900 is common and 2000 is leap; before it every fourth year is
        // leap, so with the default cutoverYear 1500 counts as leap.
        return i >= this.cutoverYear ? i % 4 == 0 && (i % 100 != 0 || i % 400 == 0) : i % 4 == 0;
    }

    public JulianGregorianCalendar() {
        this(TimeZoneProvider.getDefault(), LocaleStyleHolder.forCategory(LocaleStyleHolder.Category.FORMAT));
    }

    public JulianGregorianCalendar(int year, int month, int day) {
        super(TimeZoneProvider.getDefault(), LocaleStyleHolder.forCategory(LocaleStyleHolder.Category.FORMAT));
        set(0, 1);
        set(1, year);
        set(2, month);
        set(5, day);
    }

    public JulianGregorianCalendar(TimeZoneProvider timeZone) {
        this(timeZone, LocaleStyleHolder.forCategory(LocaleStyleHolder.Category.FORMAT));
    }

    public JulianGregorianCalendar(TimeZoneProvider timeZone, LocaleStyleHolder aLocale) {
        super(timeZone, aLocale);
        setTimeInMillis(System.currentTimeMillis());
    }

    @Override
    public int getYearLength(int i) {
        return isLeapYear(i) ? 366 : 365;
    }

    @Override
    public int getMonthStart(int year, int month, boolean useMonth) {
        if (month < 0 || month > 11) {
            int[] remainder = new int[1];
            year += CalendarBase.floorDivideWithRemainder(month, 12, remainder);
            month = remainder[0];
        }
        boolean leap = year % 4 == 0;
        int previousYear = year - 1;
        // Day number before the year starts under Julian counting; for year 1, previousYear is 0
        // and the result is 1721423.
        int julianDay = previousYear * 365 + CalendarBase.floorDivideInt(previousYear, 4) + 1721423;
        this.isGregorian = year >= this.cutoverYear;
        if (this.isAdjusted) {
            this.isGregorian = !this.isGregorian;
        }
        if (this.isGregorian) {
            leap = leap && (year % 100 != 0 || year % 400 == 0);
            // Gregorian correction: for year 2000, previousYear is 1999 and the step adds 4 - 19 +
            // 2 = -13 days.
            julianDay += CalendarBase.floorDivideInt(previousYear, 400) - CalendarBase.floorDivideInt(previousYear, 100) + 2;
        }
        return month != 0 ? julianDay + MONTH_DAYS[month][leap ? 3 : 2] : julianDay;
    }

    @Override
    public int computeJulianDay(int i) {
        int julianDay;
        this.isAdjusted = false;
        int firstJulianDay = super.computeJulianDay(i);
        // Recompute when the result falls on the other side of the cutover
        if (this.isGregorian != (firstJulianDay >= this.cutoverJulianDay)) {
            this.isAdjusted = true;
            julianDay = super.computeJulianDay(i);
        } else {
            julianDay = firstJulianDay;
        }
        return julianDay;
    }

    @Override
    public String getType() {
        return "gregorian";
    }

    @Override
    public void computeFieldsFromDay(int day) {
        int month;
        int dayOfMonth;
        int dayOfYear;
        int year;
        if (day >= this.cutoverJulianDay) {
            month = getGregorianMonth();
            dayOfMonth = getGregorianDayOfMonth();
            dayOfYear = getGregorianDayOfYear();
            year = getGregorianYear();
        } else {
            // Julian calendar rules before the cutover
            long daysSinceEpoch = day - 1721424;
            // Julian arithmetic: day 1721424 gives daysSinceEpoch 0, year 1, dayIndex 0, month 0,
            // dayOfMonth 1 and dayOfYear 1.
            year = (int) CalendarBase.floorDivideLong(daysSinceEpoch * 4L + 1464L, 1461L);
            long previousYear = year - 1L;
            int dayIndex = (int) (daysSinceEpoch - (365L * previousYear + CalendarBase.floorDivideLong(previousYear, 4L)));
            boolean leap = (year & 3) == 0;
            // Past February the index is pushed 2 days in common years and 1 in leap years, so the
            // month formula below sees February as 30 days.
            int correction = dayIndex >= (leap ? 60 : 59) ? (leap ? 1 : 2) : 0;
            month = ((correction + dayIndex) * 12 + 6) / 367;
            dayOfMonth = dayIndex - MONTH_DAYS[month][leap ? 3 : 2] + 1;
            dayOfYear = dayIndex + 1;
        }
        internalSet(2, month);
        internalSet(5, dayOfMonth);
        internalSet(6, dayOfYear);
        internalSet(19, year);
        int era;
        // Years below 1 move to era 0 and count backwards: extended year 0 becomes year 1 and -4
        // becomes year 5.
        if (year < 1) {
            year = 1 - year;
            era = 0;
        } else {
            era = 1;
        }
        internalSet(0, era);
        internalSet(1, year);
    }
}
