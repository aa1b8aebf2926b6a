/**
 * A mutable pair of 12-bit fixed-point coordinates; the copy constructor copies both fields, and
 * dot returns a fixed-point result through Fixed.mul.
 */
public final class Vec2 {
    public int x;
    public int y;

    public Vec2() {
    }

    public Vec2(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    public Vec2(final Vec2 other) {
        this.x = other.x;
        this.y = other.y;
    }

    public final int getIntX() {
        return Fixed.toInt(this.x);
    }

    public final int getIntY() {
        return Fixed.toInt(this.y);
    }

    public static final int dot(final Vec2 a, final Vec2 b) {
        return Fixed.mul(a.x, b.x) + Fixed.mul(a.y, b.y);
    }
}
