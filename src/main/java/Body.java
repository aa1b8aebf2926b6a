/**
 * A point mass in 12-bit fixed point: update adds gravity, scales the velocity by drag, then moves
 * the position.
 */
public class Body {
    public static final int limit = Fixed.fromDecimal(0, 30);
    public static final int drag = Fixed.fromDecimal(0, 9970);
    public static final Vec2 gravity = new Vec2(0, Fixed.fromDecimal(0, 1600));
    public Vec2 position = new Vec2(0, 0);
    public Vec2 velocity = new Vec2(0, 0);
    public int mass = Fixed.K_FULL;

    public Body() {
    }

    public Body(final Vec2 position, final Vec2 velocity, final int mass) {
        this();
        this.position = new Vec2(position);
        this.velocity = new Vec2(velocity);
        this.mass = mass;
    }

    /**
     * With zero velocity, one step gives a y velocity of 655, which drag (4083/4096) damps to 652
     * before it is added to position.y.
     */
    public void update() {
        velocity.x += gravity.x;
        velocity.y += gravity.y;
        velocity.x = Fixed.mul(velocity.x, drag);
        velocity.y = Fixed.mul(velocity.y, drag);
        position.x += velocity.x;
        position.y += velocity.y;
    }

    /**
     * Keeps only the velocity along the unit direction (x, y), scaled by 1.0 minus grip, so a grip
     * of K_FULL zeroes it.
     */
    public final void pushTowards(final int x, final int y, final int grip) {
        int groundSpeed = Fixed.mul(x, velocity.x) + Fixed.mul(y, velocity.y);

        velocity.x = Fixed.mul(Fixed.mul(x, groundSpeed), Fixed.K_FULL - grip);
        velocity.y = Fixed.mul(Fixed.mul(y, groundSpeed), Fixed.K_FULL - grip);
    }
}
