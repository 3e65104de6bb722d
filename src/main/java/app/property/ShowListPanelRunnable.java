package app.property;

/**
 * Second step of a panel swap, run after the property panel has slid out.
 */
class ShowListPanelRunnable implements Runnable {
    final ContextualMapFragment owner;
    final Runnable onDone;

    ShowListPanelRunnable(ContextualMapFragment owner, Runnable onDone) {
        this.owner = owner;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        owner.setListPanelVisible(true, onDone);
    }
}
