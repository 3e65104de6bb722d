package app.property;

import org.joda.time.Chronology;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.ReadableInstant;
import org.joda.time.base.BaseDateTime;

import java.io.Serializable;

/**
 * Every with and plus method here returns either this or a new value; none changes the current
 * one.
 */
public final  class DateTimeValue
        extends BaseDateTime
        implements ReadableInstant, Serializable{


    public DateTimeValue() {
        super();
    }

    /**
     * @param instant  the milliseconds from 1970-01-01T00:00:00Z
     */
    public DateTimeValue(long instant) {
        super(instant);
    }

    /**
     * @param instant  the milliseconds from 1970-01-01T00:00:00Z
     * @param chronology  the chronology
     */
    public DateTimeValue(long instant, Chronology chronology) {
        super(instant, chronology);
    }

    /**
     * Returns a copy of this datetime with different millis, or <code>this</code>
     * when the millis are unchanged.
     */
    public DateTimeValue withMillis(long newMillis) {
        // Equal millis return this rather than a new object.
        return (newMillis == getMillis() ? this : new DateTimeValue(newMillis, getChronology()));
    }

    /**
     * Returns a copy of this datetime with a different chronology, or <code>this</code>
     * when the checked chronology is the current one.
     */
    public DateTimeValue withChronology(Chronology newChronology) {
        // The identity test uses the value checkChronology returns, not equals.
        newChronology = DateTimeUtils.getChronology(newChronology);
        if (newChronology == getChronology()) {
            return this;
        } else {
            return new DateTimeValue(getMillis(), newChronology);
        }
    }

    /**
     * Returns a copy of this datetime with a different time zone.
     */
    public DateTimeValue withZone(DateTimeZone zone) {
        // The instant stays the same; only the chronology changes.
        return withChronology(getChronology().withZone(zone));
    }


    public DateTimeValue plusMinutes(int minutes) {
        // The field's result becomes the new millis, so an unchanged instant returns this.
        long instant = getChronology().minutes().add(getMillis(), minutes);
        return withMillis(instant);
    }

    public DateTimeValue plusMillis(int millis) {
        long instant = getChronology().millis().add(getMillis(), millis);
        return withMillis(instant);
    }
}
