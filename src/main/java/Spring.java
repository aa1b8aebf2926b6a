/**
 * Models a damped spring between two Bodies. apply reads their relative position and velocity,
 * computes a force along the line joining them, and changes both velocities immediately, shared by
 * mass. restLength is a plain field that Animator rewrites between steps.
 */
public final class Spring {

    int stiffness;
    int damping;
    int restLength;
    int maxPull;
    protected static final int defaultDamping = Fixed.fromDecimal(0, 3000);

    public Spring() {
        this.restLength = Fixed.K_FULL;
        this.maxPull = Fixed.fromInt(1000);
    }

    public Spring(int length, int k, int d) {
        this();
        this.stiffness = k;
        this.restLength = length;
        this.damping = d;
    }

    public Spring(int length, int k) {
        this();
        this.stiffness = k;
        this.restLength = length;
        this.damping = defaultDamping;
    }

    public final void apply(Body a, Body b) {
        try {
            int dx = a.position.x - b.position.x;
            int dy = a.position.y - b.position.y;
            int dvx = a.velocity.x - b.velocity.x;
            int dvy = a.velocity.y - b.velocity.y;
            int length = Fixed.sqrt(Fixed.mul(dx, dx) + Fixed.mul(dy, dy));

            // Coincident bodies give no direction, so nothing is applied and the division below
            // never sees zero.
            if (length == 0) {
                return;
            }

            int invLength = Fixed.div(Fixed.K_FULL, length);
            int force = Fixed.mul(length - this.restLength, this.stiffness);
            int dot = Fixed.mul(dx, dvx) + Fixed.mul(dy, dvy);
            force += Fixed.mul(Fixed.mul(this.damping, dot), invLength);

            // The cap applies only while the bodies separate; pushing force and force on
            // approaching bodies are not capped.
            if (dot > 0 && force > this.maxPull) {
                force = this.maxPull;
            }

            int mx = Fixed.mul(Fixed.mul(dx, invLength), force);
            int my = Fixed.mul(Fixed.mul(dy, invLength), force);
            // massScale is 2/(ma+mb), so a gets 2mb/(ma+mb) of the push and b gets 2ma/(ma+mb);
            // equal masses give 1 each.
            int massScale = Fixed.div(Fixed.K_FULL, Fixed.mul(a.mass + b.mass, Fixed.HALF));

            a.velocity.x -= Fixed.mul(mx, Fixed.mul(b.mass, massScale));
            a.velocity.y -= Fixed.mul(my, Fixed.mul(b.mass, massScale));
            b.velocity.x += Fixed.mul(mx, Fixed.mul(a.mass, massScale));
            b.velocity.y += Fixed.mul(my, Fixed.mul(a.mass, massScale));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
