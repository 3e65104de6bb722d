package app.property;

/**
 * Listener used while no activity is attached. Page requests are ignored.
 */
final class NoOpCallback implements IndexListener {
	@Override public void selectPage(int index) { /* Nothing happens here */}
}
