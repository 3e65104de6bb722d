package app.property;

/**
 * Its zone is null, and both withUtc and withZone return this same instance whatever zone is
 * passed.
 */
class UtcChronology extends ChronologyBase {
    @Override
    public DateTimeZone getZone() {
        return null;
    }

    @Override
    public Chronology withUtc() {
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
