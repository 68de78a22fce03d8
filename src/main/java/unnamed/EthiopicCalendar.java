package unnamed;

/**
 * Ethiopic calendar with an optional "Amete Alem" form, whose years are offset by 5500.
 */
public final class EthiopicCalendar extends EpochCalendar {
    /**
     * 1 means the Amete Alem form is on, 0 means it is off.
     */
    public int ameteAlemFlag = 0;

    public EthiopicCalendar(TimeZoneProvider timeZoneProvider, LocaleStyleHolder localeStyleHolder) {
        super(timeZoneProvider, localeStyleHolder);
        initAmeteAlem(localeStyleHolder);
    }

    @Override
    public int getCalendarId() {
        return 1723856;
    }

    /**
     * Gets whether the "ethiopic-amete-alem" form of the calendar is enabled.
     *
     * @return true if "ethiopic-amete-alem" is enabled, false if not enabled.
     */
    public boolean isAmeteAlemEnabled() {
        return ameteAlemFlag == 1;
    }

    @Override
    public String getName() {
        return isAmeteAlemEnabled() ? "ethiopic-amete-alem" : "ethiopic";

    }

    /**
     * Turns the "ethiopic-amete-alem" form on or off.
     */
    public void setAmeteAlem(boolean enabled) {
        ameteAlemFlag = (enabled) ? 1 : 0;
    }

    /**
     * The form is on only when the resolved type is exactly "ethiopic-amete-alem".
     */
    public final void initAmeteAlem(LocaleStyleHolder localeStyleHolder) {
        String type = CalendarTypeResolver.getCalendarType(localeStyleHolder);
        if ("ethiopic-amete-alem".equals(type)) {
            setAmeteAlem(true);
        } else {
            setAmeteAlem(false);
        }
    }

    @Override
    public void setDate(int eDate) {
        // out receives year, month and day. In Amete Alem mode, year 2016 becomes era 0, year
        // 7516. Otherwise, year 2016 becomes era 1, year 2016, and year -3 becomes era 0, year
        // 5497.
        int[] out = new int[3];
        EpochCalendar.toDateFields(eDate, getCalendarId(), out);
        int eEra, eYear;
        if (isAmeteAlemEnabled()) {
            eEra = 0;
            eYear = out[0];
            eYear = eYear + 5500;
        } else {
            eYear = out[0];
            eEra = (eYear > 0) ? 1 : 0;
            eYear = (eYear > 0) ? eYear : (eYear + 5500);
        }

        // field 19 keeps the year counted from the epoch, without era
        setField(19, out[0]);

        setField(0, eEra);
        setField(1, eYear);
        setField(2, out[1]);
        setField(5, out[2]);
        // For example, month 2 and day 5 give 65.
        setField(6, (out[1] * 30 + out[2]));
    }

    @Override
    public int getDate() {
        // If field 19 was set more recently than field 1, it wins over the era and year fields.
        if (newerField(19, 1) == 19)
            return fieldOr(19, 1);
        int eYear;
        if (isAmeteAlemEnabled()) {
            // The default of 5501 maps back to year 1. Era 0 years reverse setDate: 5497 gives -3.
            eYear = fieldOr(1, 5501);
        } else {
            int eEra = fieldOr(0, 1);
            if (eEra == 1) {
                return fieldOr(1, 1);
            }
            eYear = fieldOr(1, 1);
        }
        return eYear - 5500;
    }

    @Override
    public int getMonthLength(int extendedYear, int month) {
        // In Amete Alem mode, month 0 has the standard length.
        if (isAmeteAlemEnabled()) {
            if (month == 0) {
                return super.getMonthLength(extendedYear, month);
            }
        }

        return super.getMonthLength(extendedYear, month);
    }
}
