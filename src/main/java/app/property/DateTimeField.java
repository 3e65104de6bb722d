package app.property;

import java.util.Locale;

/**
 * An abstract field that works on millisecond instants, reached through a Chronology.
 */
public abstract class DateTimeField {

    public abstract long ʻ(long instant);

    public abstract DurationField ʻ();

    public abstract int ʼ();

    public abstract long ʼ(long instant);

    public abstract int ʽ();

    public abstract long ʽ(long instant);

    public abstract int ˊ(long instant);

    public abstract int ˊ(Locale locale);

    public abstract long ˊ(long instant, int value);

    public abstract long ˊ(long instant, long value);

    /**
     * Sets a value from the text value.
     *
     * @param instant  the instant to update
     * @param text the text value from which to set
     * @param locale the locale to use to parse the text
     */
    public abstract long setText(long instant, String text, Locale locale);

    public abstract String ˊ(int fieldValue, Locale locale);

    public abstract String ˊ(long instant, Locale locale);

    public abstract DateTimeFieldType getRangeField();

    public abstract int getDifference(long minuendInstant, long subtrahendInstant);

    /**
     * plusMinutes and plusMillis in DateTimeValue pass the current millis and the amount here,
     * then use the result as the new instant.
     */
    public abstract long ˋ(long instant, int value);

    public abstract String getName();

    public abstract String ˋ(int fieldValue, Locale locale);

    public abstract String ˋ(long instant, Locale locale);

    public abstract boolean isLeap(long instant);

    public abstract int ˎ(long instant);

    public abstract long ˎ(long instant, long value);

    public abstract boolean isLenient();

    public abstract long ˏ(long instant);

    public abstract DurationField ˏ();

    public abstract long ͺ(long instant);

    public abstract long ᐝ(long instant);

    public abstract DurationField ᐝ();
}
