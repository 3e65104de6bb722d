package app.property;

/**
 * Runnable to asynchronously invoke {@code deliverCancellation} method.
 */
class CancelTask implements Runnable {
	final NetworkLoader loader;

	CancelTask(NetworkLoader loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		// This runs on the handler's thread after onCancelLoad has returned true.
		loader.deliverCancellation();
	}
}
