public class Body {
    public static final int limit = Fixed.fromDecimal(0, 30);
    public static final int drag = Fixed.fromDecimal(0, 9970);
    public static final Vec2 gravity = new Vec2(0, Fixed.fromDecimal(0, 1600));
    public Vec2 position = new Vec2(0, 0);
    public Vec2 velocity = new Vec2(0, 0);
    public int blend = Fixed.K_FULL;

    public Body() {
    }

    public Body(final Vec2 position, final Vec2 velocity, final int blend) {
        this();
        this.position = new Vec2(position);
        this.velocity = new Vec2(velocity);
        this.blend = blend;
    }

    public void update() {
        velocity.x += gravity.x;
        velocity.y += gravity.y;
        velocity.x = Fixed.mul(velocity.x, drag);
        velocity.y = Fixed.mul(velocity.y, drag);
        position.x += velocity.x;
        position.y += velocity.y;
    }

    public final void pushTowards(final int x, final int y, final int blend) {
        int iB = Fixed.mul(x, velocity.x) + Fixed.mul(y, velocity.y);

        velocity.x = Fixed.mul(Fixed.mul(x, iB), Fixed.K_FULL - blend);
        velocity.y = Fixed.mul(Fixed.mul(y, iB), Fixed.K_FULL - blend);
    }
}
