/*
 * Abstract chronology contract built on this package's own field types: most accessors return a
 * DateTimeField or a DurationField, and three methods deal with the time zone through Joda's
 * DateTimeZone. It declares no state and no implementation, so a subclass supplies every field and
 * every zone operation.
 */
package app.property;

import org.joda.time.DateTimeZone;

/**
 * It does not extend org.joda.time.Chronology, so its instances cannot be passed where Joda
 * expects its own chronology, such as the DateTimeValue constructor.
 */
public abstract class Chronology {

    public abstract DateTimeField ʳ();

    public abstract DurationField ʴ();

    public abstract DurationField ʹ();

    public abstract DurationField ʻ();

    public abstract DateTimeField ʼ();

    public abstract DateTimeField ʽ();

    public abstract DateTimeField ʾ();

    public abstract DurationField ʿ();

    public abstract DateTimeField ˆ();

    public abstract DateTimeField ˈ();

    public abstract DateTimeField ˉ();

    public abstract DurationField ˌ();

    public abstract DateTimeField ˍ();

    public abstract DurationField ˎ();

    public abstract DateTimeField ˏ();

    public abstract DateTimeField ˑ();

    public abstract DurationField ͺ();

    public abstract DateTimeField ՙ();

    public abstract DurationField י();

    public abstract DateTimeField ـ();

    public abstract DateTimeField ٴ();

    public abstract DateTimeField ᐝ();

    public abstract DurationField ᐧ();

    public abstract DateTimeField ᐨ();

    public abstract DateTimeField ᴵ();

    public abstract DurationField ᵎ();

    public abstract DateTimeField ᵔ();

    public abstract DurationField ᵢ();

    public abstract DateTimeField ι();

    public abstract DateTimeField ⁱ();

    public abstract DateTimeField ﹳ();

    public abstract DateTimeField ﹶ();

    public abstract DateTimeField ﹺ();

    public abstract DurationField ｰ();

    public abstract DateTimeField ﾞ();

    /**
     * Gets the time zone associated with this chronology.
     */
    public abstract DateTimeZone getZone();

    /**
     * Gets the instance in UTC.
     */
    public abstract Chronology withUTC();

    /**
     * Gets the instance with a different time zone.
     *
     * @param zone the zone that the new chronology will use.
     */
    public abstract Chronology withZone(DateTimeZone zone);
}
