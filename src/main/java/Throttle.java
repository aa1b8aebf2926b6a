/**
 * Smooths boost and brake input into a speed that approaches 1.0 or -1.0, keeps a small gauge
 * value, and reports when the speed is near zero.
 */
public final class Throttle {
    int speed;
    int accel;
    int decel;
    int stopThreshold;
    int throttle;
    
    public Throttle() {
        this.accel = GameData.throttleResponse;
        this.decel = GameData.throttleResponse;
        this.stopThreshold = GameData.stopSpeed;
        this.throttle = 0;
    }
    
    public Throttle(final int accel, final int decel, final int stopThreshold) {
    	this();
        this.accel = accel;
        this.decel = decel;
        this.stopThreshold = stopThreshold;
    }
    
    public final void applyInput(final boolean boost, final boolean brake) {
        if (boost) {
            // Eases toward 1.0: with accel 410, speed goes 0, 410, 778.
            speed = Fixed.mul(speed, Fixed.K_FULL - accel) + accel;
            // From 0, the gauge rises in steps of 4 to at most 48.
            if (throttle < 46) {
                throttle += 4;
            }
        }
        if (brake) {
            speed = Fixed.mul(speed, Fixed.K_FULL - accel) - Fixed.mul(Fixed.K_FULL, accel);
            if (throttle > 4) {
                throttle -= 4;
            }
        }
        // Pressing both applies boost and then brake.
        if (!boost && !brake) {
            speed = Fixed.mul(speed, Fixed.K_FULL - decel);
            if (throttle > 2) {
                --throttle;
            }
        }
    }
    
    public final boolean isStopped() {
        if (Fixed.abs(speed) < stopThreshold) {
            return true;
        }
        return false;
    }
}
