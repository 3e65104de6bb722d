/*
 * Listener that ignores every selection; ChoiceListFragment uses it after detach.
 */
package app.property;

final class NoOpChoiceListener implements ChoiceListFragment.ChoiceListener {
  @Override
  public void onItemSelected(String heading, String description) {}
}
