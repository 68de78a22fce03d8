package unnamed;

public abstract class DateTimeProperty extends AttributeBase {

  /**
   * Creates a new Property.
   *
   * @param name
   *          the property name
   * @param parameters
   *          the property parameters
   */
  public DateTimeProperty(final String name, final AttributeParameters parameters) {
    super(name, parameters);
  }

  /**
   * @return the value of this property as a string
   */
  @Override
  public String getValueAsString() {
    return ValueStrings.valueOf(getValue());
  }

  @Override
  public void setValueFromString(final String value) {
    // With VALUE=DATE the time zone is cleared first, then the text is parsed as a plain date.
    // Otherwise it is parsed as a date-time in the current timeZone, which may be null.
    if (ValueParameter.DATE.equals(getParameter("VALUE"))) {
      setTimeZoneInternal(null);
      this.value = new CalendarDate(value);
    } else {
      this.value = new CalendarDateTime(value, this.timeZone);
    }
  }

  /**
   * @return the value
   */
  public final CalendarDate getValue() {
    return this.value;
  }

  /**
   * Returns whether this is a UTC time or not.
   *
   * @return Returns true if UTC, false if local time. If the value is not a date-time, returns
   *         false.
   */
  public final boolean isUtc() {
    // Returns false for a null value or a plain date.
    return (getValue() instanceof CalendarDateTime) ? ((CalendarDateTime) getValue()).isUtc() : false;
  }

  /**
   * @param value
   *          The value to set.
   */
  public final void setValue(final CalendarDate value) {
    this.value = value;
    // A date-time changes VALUE=DATE to DATE-TIME and adopts the value's zone. A plain date forces
    // VALUE=DATE and clears the zone. Null leaves VALUE as it was but still clears the zone.
    if (value instanceof CalendarDateTime) {
      if (ValueParameter.DATE.equals(getParameter("VALUE"))) {
        getParameters().replace(ValueParameter.DATE_TIME);
      }
      setTimeZoneInternal(((CalendarDateTime) value).getTimeZone());
    } else {
      if (value != null) {
        getParameters().replace(ValueParameter.DATE);
      }
      setTimeZoneInternal(null);
    }
  }

  /**
   * Sets the time zone for this DateTime Property. Sets the 'TZID' parameter accordingly.
   *
   * If you need to have the time in UTC (not in any time zone), use {@link #setUtc(boolean)} instead.
   *
   * @param tzr
   *          The TZR to set.
   */
  public void setTimeZone(final UtcZone tzr) {
    setTimeZoneInternal(tzr);
  }

  /**
   * Sets whether this is a UTC time.
   * <p>
   * This will <b>remove</b> a time zone reference if any
   * </p>
   *
   * @param utc
   *          Set true to make an UTC time
   */
  public final void setUtc(final boolean utc) {
    if (getValue() != null) {
      if (getValue() instanceof CalendarDateTime) {
        ((CalendarDateTime) getValue()).setUtc(utc);
      }
    }
    // TZID is removed for both true and false.
    getParameters().remove(getParameter("TZID"));
  }

  public final void setTimeZoneInternal(final UtcZone tzr) {
    this.timeZone = tzr;
    if (tzr != null) {
      // A zone applies only to a date-time or to an unset value. In both cases TZID is set to the
      // zone's ID.
      if (getValue() == null || getValue() instanceof CalendarDateTime) {
        if (getValue() != null) {
          ((CalendarDateTime) getValue()).setTimeZone(tzr);
        }
        getParameters().replace(
            new TzIdParameter(tzr.getID()));
        return;
      }
      Errors.report("TimeZone is not applicable to current value");
    } else {
      // Clearing the zone keeps the value's current UTC flag and removes TZID through setUtc.
      setUtc(isUtc());
    }
  }

  /**
   * You need to set this value via {@link #setTimeZone(UtcZone)} or {@link #setValue(CalendarDate)}.
   */
  public UtcZone timeZone;

  /**
   * The value.
   */
  public CalendarDate value;

}
