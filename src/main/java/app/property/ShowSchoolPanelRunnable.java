/*
 * Deferred action that asks the owner to show the school panel once the property panel has
 * finished sliding out, passing the original onDone along.
 */
package app.property;

class ShowSchoolPanelRunnable implements Runnable {
    final ContextualMapFragment owner;
    final Runnable onDone;

    ShowSchoolPanelRunnable(ContextualMapFragment owner, Runnable onDone) {
        this.owner = owner;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        owner.setSchoolPanelVisible(true, onDone);
    }
}
