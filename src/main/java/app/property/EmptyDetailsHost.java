package app.property;

/**
 * Ignores every call, for PropertyOverviewFragment while no activity hosts it.
 */
final class EmptyDetailsHost implements ValueListener {
    @Override
    public void setFraction(float fraction) { }

    @Override
    public void setSummary(String summary) { }
}
