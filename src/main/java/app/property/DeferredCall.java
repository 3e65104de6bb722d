package app.property;

/**
 * Captures four float arguments so one renderer.draw call on the target can run later as a
 * Runnable.
 */
class DeferredCall implements Runnable {
    final Painter target;
    final float first, second, third, fourth;

    DeferredCall(Painter target, float first, float second, float third, float fourth) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public void run() {
        target.renderer.draw(first, second, third, fourth);
    }
}
