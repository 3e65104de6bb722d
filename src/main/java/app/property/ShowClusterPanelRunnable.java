package app.property;

/**
 * Second step of a panel swap, run after the school panel has slid out.
 */
class ShowClusterPanelRunnable implements Runnable {
    final ContextualMapFragment owner;
    final Runnable onDone;

    ShowClusterPanelRunnable(ContextualMapFragment owner, Runnable onDone) {
        this.owner = owner;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        owner.setClusterPanelVisible(true, onDone);
    }
}
