package app.property;

/**
 * Captures four float arguments so one renderer.setRotation call on the target can run later as a
 * Runnable.
 */
class DeferredCall implements Runnable {
    final Painter target;
    final float azimuth, pitch, roll, declination;

    DeferredCall(Painter target, float azimuth, float pitch, float roll, float declination) {
        this.target = target;
        this.azimuth = azimuth;
        this.pitch = pitch;
        this.roll = roll;
        this.declination = declination;
    }

    @Override
    public void run() {
        target.renderer.setRotation(azimuth, pitch, roll, declination);
    }
}
