package app.property;

/**
 * Ignores section requests that arrive while PropertyOverviewFragment is detached.
 */
final class EmptySectionListener implements PropertyOverviewFragment.SectionListener {
    @Override
    public void showSection(ValuationSection section, PropertyDetails property, boolean batch) { }
}
