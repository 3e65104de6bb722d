/*
 * Minimal chronology with no time zone: getZone returns null, and withUTC and withZone both return
 * this same instance.
 */
package app.property;

import org.joda.time.Chronology;
import org.joda.time.DateTimeZone;
import org.joda.time.chrono.BaseChronology;

class UtcChronology extends BaseChronology {
    @Override
    public DateTimeZone getZone() {
        return null;
    }

    @Override
    public Chronology withUTC() {
        return this;
    }

    @Override
    public Chronology withZone(DateTimeZone zone) {
        return this;
    }

    @Override
    public String toString() {
        return getClass().getName();
    }
}
