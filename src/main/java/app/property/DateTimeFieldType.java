/*
 * Defines a fixed set of twenty-three serializable field-type singletons, from era down to millis
 * of second. Each one pairs a name with the duration unit it counts and the unit that bounds its
 * range. Callers get a singleton from a static getter, then call getField with a Chronology to get
 * that chronology's matching DateTimeField. The nested StandardFieldType keeps a one-byte ordinal
 * that drives equality, hashing, the getField switch and readResolve, so the ordinals in the
 * constants and the cases of both switches must stay in step. The duration units are transient, so
 * deserialization relies on readResolve to bring back the shared constants.
 */
package app.property;

import org.joda.time.Chronology;
import org.joda.time.DateTimeField;
import org.joda.time.DateTimeUtils;
import org.joda.time.DurationFieldType;

import java.io.Serializable;

/**
 * Holds only the name; subclasses supply the chronology lookup and the two duration units, and in
 * StandardFieldType only the name and ordinal survive serialization.
 */
public abstract class DateTimeFieldType
        implements Serializable {

    /**
     * ERA, YEAR and WEEKYEAR pass null as the range unit because no larger unit bounds them, so
     * callers of getRangeDurationField must handle null for these three.
     */
    private static final DateTimeFieldType
            ERA = new StandardFieldType("era", (byte) 1, DurationFieldType.eras(), null);
    private static final DateTimeFieldType
            YEAR_OF_ERA = new StandardFieldType("yearOfEra", (byte) 2, DurationFieldType.years(), DurationFieldType.eras());
    private static final DateTimeFieldType
            CENTURY_OF_ERA = new StandardFieldType("centuryOfEra", (byte) 3, DurationFieldType.centuries(), DurationFieldType.eras());
    private static final DateTimeFieldType
            YEAR_OF_CENTURY = new StandardFieldType("yearOfCentury", (byte) 4, DurationFieldType.years(), DurationFieldType.centuries());
    private static final DateTimeFieldType
            YEAR = new StandardFieldType("year", (byte) 5, DurationFieldType.years(), null);
    private static final DateTimeFieldType
            DAY_OF_YEAR = new StandardFieldType("dayOfYear", (byte) 6, DurationFieldType.days(), DurationFieldType.years());
    private static final DateTimeFieldType
            MONTH_OF_YEAR = new StandardFieldType("monthOfYear", (byte) 7, DurationFieldType.months(), DurationFieldType.years());
    private static final DateTimeFieldType
            DAY_OF_MONTH = new StandardFieldType("dayOfMonth", (byte) 8, DurationFieldType.days(), DurationFieldType.months());
    /**
     * Counts weekyears bounded by centuries, which parallels YEAR_OF_CENTURY but uses the weekyear
     * unit.
     */
    private static final DateTimeFieldType
            WEEKYEAR_OF_CENTURY = new StandardFieldType("weekyearOfCentury", (byte) 9, DurationFieldType.weekyears(), DurationFieldType.centuries());
    private static final DateTimeFieldType
            WEEKYEAR = new StandardFieldType("weekyear", (byte) 10, DurationFieldType.weekyears(), null);
    private static final DateTimeFieldType
            WEEK_OF_WEEKYEAR = new StandardFieldType("weekOfWeekyear", (byte) 11, DurationFieldType.weeks(), DurationFieldType.weekyears());
    private static final DateTimeFieldType
            DAY_OF_WEEK = new StandardFieldType("dayOfWeek", (byte) 12, DurationFieldType.days(), DurationFieldType.weeks());
    private static final DateTimeFieldType
            HALFDAY_OF_DAY = new StandardFieldType("halfdayOfDay", (byte) 13, DurationFieldType.halfdays(), DurationFieldType.days());
    private static final DateTimeFieldType
            HOUR_OF_HALFDAY = new StandardFieldType("hourOfHalfday", (byte) 14, DurationFieldType.hours(), DurationFieldType.halfdays());
    /**
     * The clockhour types share their duration and range units with HOUR_OF_HALFDAY and
     * HOUR_OF_DAY; only the ordinal, and so the chronology field that getField returns, tells them
     * apart.
     */
    private static final DateTimeFieldType
            CLOCKHOUR_OF_HALFDAY = new StandardFieldType("clockhourOfHalfday", (byte) 15, DurationFieldType.hours(), DurationFieldType.halfdays());
    private static final DateTimeFieldType
            CLOCKHOUR_OF_DAY = new StandardFieldType("clockhourOfDay", (byte) 16, DurationFieldType.hours(), DurationFieldType.days());
    private static final DateTimeFieldType
            HOUR_OF_DAY = new StandardFieldType("hourOfDay", (byte) 17, DurationFieldType.hours(), DurationFieldType.days());
    private static final DateTimeFieldType
            MINUTE_OF_DAY = new StandardFieldType("minuteOfDay", (byte) 18, DurationFieldType.minutes(), DurationFieldType.days());
    private static final DateTimeFieldType
            MINUTE_OF_HOUR = new StandardFieldType("minuteOfHour", (byte) 19, DurationFieldType.minutes(), DurationFieldType.hours());
    private static final DateTimeFieldType
            SECOND_OF_DAY = new StandardFieldType("secondOfDay", (byte) 20, DurationFieldType.seconds(), DurationFieldType.days());
    private static final DateTimeFieldType
            SECOND_OF_MINUTE = new StandardFieldType("secondOfMinute", (byte) 21, DurationFieldType.seconds(), DurationFieldType.minutes());
    private static final DateTimeFieldType
            MILLIS_OF_DAY = new StandardFieldType("millisOfDay", (byte) 22, DurationFieldType.millis(), DurationFieldType.days());
    /**
     * Ordinals run from 1 to 23 with no gaps; hashCode shifts 1 by the ordinal, so any new ordinal
     * above 31 would wrap the shift and share a hash with a lower ordinal.
     */
    private static final DateTimeFieldType
            MILLIS_OF_SECOND = new StandardFieldType("millisOfSecond", (byte) 23, DurationFieldType.millis(), DurationFieldType.seconds());

    /**
     * The static getters hand out the shared instances, so == comparison holds as long as
     * deserialized copies pass through readResolve.
     */
    public static DateTimeFieldType getMillisOfSecond() {
        return MILLIS_OF_SECOND;
    }

    public static DateTimeFieldType getMillisOfDay() {
        return MILLIS_OF_DAY;
    }

    public static DateTimeFieldType getSecondOfMinute() {
        return SECOND_OF_MINUTE;
    }

    public static DateTimeFieldType getSecondOfDay() {
        return SECOND_OF_DAY;
    }

    public static DateTimeFieldType getMinuteOfHour() {
        return MINUTE_OF_HOUR;
    }

    public static DateTimeFieldType getMinuteOfDay() {
        return MINUTE_OF_DAY;
    }

    public static DateTimeFieldType getHourOfDay() {
        return HOUR_OF_DAY;
    }

    public static DateTimeFieldType getClockhourOfDay() {
        return CLOCKHOUR_OF_DAY;
    }

    public static DateTimeFieldType getHourOfHalfday() {
        return HOUR_OF_HALFDAY;
    }

    public static DateTimeFieldType getClockhourOfHalfday() {
        return CLOCKHOUR_OF_HALFDAY;
    }

    public static DateTimeFieldType getHalfdayOfDay() {
        return HALFDAY_OF_DAY;
    }

    public static DateTimeFieldType getDayOfWeek() {
        return DAY_OF_WEEK;
    }

    public static DateTimeFieldType getDayOfMonth() {
        return DAY_OF_MONTH;
    }

    public static DateTimeFieldType getDayOfYear() {
        return DAY_OF_YEAR;
    }

    public static DateTimeFieldType getWeekOfWeekyear() {
        return WEEK_OF_WEEKYEAR;
    }

    public static DateTimeFieldType getWeekyear() {
        return WEEKYEAR;
    }

    public static DateTimeFieldType getWeekyearOfCentury() {
        return WEEKYEAR_OF_CENTURY;
    }

    public static DateTimeFieldType getMonthOfYear() {
        return MONTH_OF_YEAR;
    }

    public static DateTimeFieldType getYear() {
        return YEAR;
    }

    public static DateTimeFieldType getYearOfEra() {
        return YEAR_OF_ERA;
    }

    public static DateTimeFieldType getYearOfCentury() {
        return YEAR_OF_CENTURY;
    }

    public static DateTimeFieldType getCenturyOfEra() {
        return CENTURY_OF_ERA;
    }

    public static DateTimeFieldType getEra() {
        return ERA;
    }


    /**
     * Returned by getName and toString, but not used by equals, which compares ordinals only.
     */
    private final String name;

    /**
     * Protected, so only subclasses create types; the name is stored exactly as given.
     */
    protected DateTimeFieldType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }


    @Override
    public String toString() {
        return getName();
    }

    /**
     * Resolves this type against a chronology and returns that chronology's field of the same
     * kind.
     */
    public abstract DateTimeField getField(Chronology chronology);

    /**
     * The unit the field counts, for example days for DAY_OF_MONTH.
     */
    public abstract DurationFieldType getDurationField();

    /**
     * The unit the field's values repeat within, for example months for DAY_OF_MONTH, and null for
     * ERA, YEAR and WEEKYEAR.
     */
    public abstract DurationFieldType getRangeDurationField();

    /**
     * Concrete type behind every built-in constant; its identity is the ordinal byte alone.
     */
    static class StandardFieldType extends DateTimeFieldType {

        private final byte ordinal;
        /**
         * Both unit fields are transient, so a freshly deserialized object has them null until
         * readResolve swaps it for the constant that still holds them.
         */
        private final transient DurationFieldType durationField;
        private final transient DurationFieldType rangeDurationField;

        StandardFieldType(String name, byte ordinal, DurationFieldType durationField, DurationFieldType rangeDurationField) {
            super(name);
            this.ordinal = ordinal;
            this.durationField = durationField;
            this.rangeDurationField = rangeDurationField;
        }

        @Override
        public DurationFieldType getDurationField() {
            return durationField;
        }

        @Override
        public DurationFieldType getRangeDurationField() {
            return rangeDurationField;
        }

        /**
         * Two objects are equal when both are StandardFieldType with the same ordinal, whatever
         * their names or units; an instance of any other subclass never compares equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof StandardFieldType) {
                return ordinal == ((StandardFieldType) obj).ordinal;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Each ordinal sets a single bit, so DAY_OF_MONTH with ordinal 8 hashes to 1 << 8 =
            // 256 and the 23 standard types all get different hashes.
            return 1 << ordinal;
        }

        @Override
        public DateTimeField getField(Chronology chronology) {
            // DateTimeUtils.getChronology substitutes the default ISO chronology for null, so a
            // null argument still yields a field.
            chronology = DateTimeUtils.getChronology(chronology);
            // Maps each ordinal to the chronology method of the same name; for example, ordinal 7
            // (MONTH_OF_YEAR) returns chronology.monthOfYear().
            switch (ordinal) {
                case 1:
                    return chronology.era();
                case 2:
                    return chronology.yearOfEra();
                case 3:
                    return chronology.centuryOfEra();
                case 4:
                    return chronology.yearOfCentury();
                case 5:
                    return chronology.year();
                case 6:
                    return chronology.dayOfYear();
                case 7:
                    return chronology.monthOfYear();
                case 8:
                    return chronology.dayOfMonth();
                case 9:
                    return chronology.weekyearOfCentury();
                case 10:
                    return chronology.weekyear();
                case 11:
                    return chronology.weekOfWeekyear();
                case 12:
                    return chronology.dayOfWeek();
                case 13:
                    return chronology.halfdayOfDay();
                case 14:
                    return chronology.hourOfHalfday();
                case 15:
                    return chronology.clockhourOfHalfday();
                case 16:
                    return chronology.clockhourOfDay();
                case 17:
                    return chronology.hourOfDay();
                case 18:
                    return chronology.minuteOfDay();
                case 19:
                    return chronology.minuteOfHour();
                case 20:
                    return chronology.secondOfDay();
                case 21:
                    return chronology.secondOfMinute();
                case 22:
                    return chronology.millisOfDay();
                case 23:
                    return chronology.millisOfSecond();
            }
            // Reached only for an ordinal outside 1 to 23, which none of the constants here use.
            throw new InternalError();
        }

        /**
         * Serialization hook that replaces a deserialized copy with the matching constant,
         * restoring the transient units and keeping == against the getters valid; for example,
         * ordinal 17 resolves to HOUR_OF_DAY.
         */
        private Object readResolve() {
            switch (ordinal) {
                case 1:
                    return ERA;
                case 2:
                    return YEAR_OF_ERA;
                case 3:
                    return CENTURY_OF_ERA;
                case 4:
                    return YEAR_OF_CENTURY;
                case 5:
                    return YEAR;
                case 6:
                    return DAY_OF_YEAR;
                case 7:
                    return MONTH_OF_YEAR;
                case 8:
                    return DAY_OF_MONTH;
                case 9:
                    return WEEKYEAR_OF_CENTURY;
                case 10:
                    return WEEKYEAR;
                case 11:
                    return WEEK_OF_WEEKYEAR;
                case 12:
                    return DAY_OF_WEEK;
                case 13:
                    return HALFDAY_OF_DAY;
                case 14:
                    return HOUR_OF_HALFDAY;
                case 15:
                    return CLOCKHOUR_OF_HALFDAY;
                case 16:
                    return CLOCKHOUR_OF_DAY;
                case 17:
                    return HOUR_OF_DAY;
                case 18:
                    return MINUTE_OF_DAY;
                case 19:
                    return MINUTE_OF_HOUR;
                case 20:
                    return SECOND_OF_DAY;
                case 21:
                    return SECOND_OF_MINUTE;
                case 22:
                    return MILLIS_OF_DAY;
                case 23:
                    return MILLIS_OF_SECOND;
            }
            // An unknown ordinal keeps the deserialized object, whose duration units are then
            // null.
            return this;
        }
    }
}
