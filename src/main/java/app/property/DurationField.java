/*
 * Abstract contract for a duration unit: adding amounts to millisecond instants, subtracting,
 * measuring the difference between instants, and reporting type, unit length, precision and
 * support; instances are Comparable to one another.
 */
package app.property;

import org.joda.time.DurationFieldType;

public abstract class DurationField implements Comparable<DurationField> {
    public abstract long add(long instant, int value);
    public abstract long add(long instant, long value);
    public abstract long subtract(long minuend, long subtrahend);

    public abstract boolean isSupported();
    public abstract DurationFieldType getType();
    public abstract boolean isPrecise();
    public abstract int getDifference(long minuendInstant, long subtrahendInstant);
    public abstract long getUnitMillis();
}
