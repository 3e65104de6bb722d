/*
 * A delayed task that calls back into NearbyPropertiesFragment.onHintTimeout when it runs.
 */
package app.property;

class HintTimeoutTask implements Runnable {
    final NearbyPropertiesFragment owner;

    HintTimeoutTask(NearbyPropertiesFragment owner) {
        this.owner = owner;

    }

    public void run() {
        this.owner.onHintTimeout();
    }
}
