/**
 * A Body with a rotation angle and an angular speed that is damped on each update; pullToward
 * trades speed between the rotation and the motion along a contact tangent.
 */
public final class Tether extends Body {
    int restLength,stiffness,speed,angle,lengthSq;
    public Tether(final Vec2 position, final Vec2 velocity, final int mass,final int length, final int stiffness) {
        super(position, velocity, mass);
        this.restLength = length;
        this.stiffness = stiffness;
        lengthSq = Fixed.mul(length, length);
    }

    public final void update() {
        super.update();
        angle += speed;
        // Damping by limit (12) takes a speed of 30 to 18, then 6, then 0.
        applyDamping(Body.limit);
    }

    public final void applyDamping(final int factor) {
        if (Fixed.abs(speed) < factor) {
            speed = 0;
        } else if (speed > 0) {
            speed -= factor;
        } else {
            speed += factor;
        }
    }

    public final void pullToward(final Vec2 target, final Vec2 direction, final int grip) {
        int radialVel = Fixed.mul(speed, this.restLength);
        int interpolatedSpeed = Vec2.dot(target, this.velocity);
        // With grip 1.0 the linear and rotational speeds both become their average; with grip 0
        // both stay as they were.
        int target2 = radialVel + interpolatedSpeed;
        int scaledVel = Fixed.mul(target2, Fixed.K_HIGH);
        int angularVel = Fixed.mul(scaledVel, grip) + Fixed.mul(interpolatedSpeed, Fixed.K_FULL - grip);
        int speedTarget = Fixed.mul(scaledVel, grip) + Fixed.mul(radialVel, Fixed.K_FULL - grip);

        int oldVx = this.velocity.x;
        int oldVy = this.velocity.y;
        this.velocity.x = Fixed.mul(target.x, angularVel);
        this.velocity.y = Fixed.mul(target.y, angularVel);

        int oldRadialVx = Fixed.mul(target.x, interpolatedSpeed);
        int oldRadialVy = Fixed.mul(target.y, interpolatedSpeed);
        // The part of the velocity off the target direction is reversed and scaled by stiffness,
        // giving the bounce.
        this.velocity.x += Fixed.mul(oldRadialVx - oldVx, stiffness);
        this.velocity.y += Fixed.mul(oldRadialVy - oldVy, stiffness);
        // restLength must be non-zero here.
        this.speed = Fixed.div(speedTarget, this.restLength);
    }
}
