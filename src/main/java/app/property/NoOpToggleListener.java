package app.property;

/**
 * The NoOpToggleListener is a ToggleListener that does nothing
 */
final class NoOpToggleListener implements ToggleFragment.ToggleListener {
  /**
   * Does nothing.
   */
  @Override
  public void onToggled() {

  }
}
