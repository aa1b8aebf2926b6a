/**
 * Keeps bodies on the static track, which must be set first. followTrack lifts a body out of the
 * ground along the track normal and then keeps only its velocity along the tangent. findContact
 * and applyBounce sample the ground around a Tether, step it out along a rotated tangent, and pass
 * the contact to Tether.pullToward. The shared tmp is overwritten on each sample.
 */
public final class Steering {
	private final static int step = Fixed.fromInt(4);
	public static Track track;
	public static Vec2 tmp = new Vec2(0, 0);

	/**
	 * Rotation by 4.7123 radians, about three quarters of a turn, so (x, y) maps to roughly (y,
	 * -x).
	 */
	private static int	rotationSin	= Fixed.sin(Fixed.fromDecimal(4, 7123)),
	                          rotationCos = Fixed.cos(Fixed.fromDecimal(4, 7123));
	public final static void followTrack(final Body body) {
		moveAlongTrack(body);
		body.pushTowards(track.getX(body.position.x), track.getY(body.position.x),
				track.getGrip(body.position.x));
	}

	private final static void moveAlongTrack(Body body) {
		int x, y;
		x = Fixed.mul(track.getY(body.position.x), Fixed.K_MID);
		y = Fixed.mul(track.getNegX(body.position.x), Fixed.K_MID);
		Vec2 pos = body.position;
		// The first step always happens; stepping stops once the body is at or above the ground
		// height, or after 10 steps of 0.4 along (tangent y, -tangent x).
		for (int i = 0; i < 10; i++) {
			pos.x += x;
			pos.y += y;
			int gy = track.getHeight(pos.x);
			if (pos.y > gy) {
				continue;
			} else {
				break;
			}
		}
	}

	public final static boolean isBelowTrack(Body body) {
		if (body.position.y > track.getHeight(body.position.x)) {
			return true;
		} else {
			return false;
		}
	}

	private final static void sampleTrack(final Tether tether, final int distance,
			final Vec2 out) {
		int groundX = tether.position.x - distance, groundY;
		groundY = track.getHeight(groundX);
		if (groundY < tether.position.y) {
			groundY = tether.position.y;
		}
		out.x = groundX;
		out.y = groundY;
	}

	private final static boolean isBlocked(final Tether tether, final Vec2 point) {
		int dx = point.x - tether.position.x;
		int dy = point.y - tether.position.y;
		int vl;
		if ((vl = Fixed.mul(dx, dx) + Fixed.mul(dy, dy)) < 0
				|| tether.lengthSq > vl) {
			return true;
		} else {
			return false;
		}
	}

	// returns -1 or 2 (points)
	public final static int findContact(final Tether tether, final Vec2[] out) {
		int cx = 0, cy = 0, acx = 0, acy = 0, hit = 0;
		// Samples the ground every 4.0 units across twice restLength; out[0] gets the mean hit
		// point and out[1] the unit sum of the tangents, while a miss leaves out untouched.
		for (int i = -tether.restLength; i <= tether.restLength; i += step) {
			sampleTrack(tether, i, tmp);
			if (isBlocked(tether, tmp)) {
				cx += tmp.x;
				cy += tmp.y;
				acx += track.getX(tmp.x);
				acy += track.getY(tmp.x);
				hit++;
			}
		}
		if (hit == 0) {
			return -1;
		}
		// Multiplies by the reciprocal: four hits give v = 1024, a quarter.
		int v = Fixed.div(4096, hit);
		out[0].x = Fixed.mul(cx, v);
		out[0].y = Fixed.mul(cy, v);

		v = Fixed.div(4096, Fixed.sqrt(Fixed.mul(acx, acx) + Fixed.mul(acy, acy)));
		out[1].x = Fixed.mul(acx, v);
		out[1].y = Fixed.mul(acy, v);
		return 2;
	}

	public final static void applyBounce(final Tether tether, final Vec2[] pts) {
		if (trySteer(tether, pts)) {
			tether.pullToward(pts[1], pts[0], track.getGrip(tether.position.x));
		}
	}

	private final static boolean trySteer(final Tether tether, final Vec2[] pts) {
		int x, y;
		x = Fixed.mul(pts[1].x, rotationCos) - Fixed.mul(pts[1].y, rotationSin);
		y = Fixed.mul(pts[1].y, rotationCos) + Fixed.mul(pts[1].x, rotationSin);
		int vx = Fixed.mul(x, Fixed.K_LOW);
		int vy = Fixed.mul(y, Fixed.K_LOW);
		// Steps out only when moving against the pushed direction; each step re-samples and breaks
		// once no ground is in reach, leaving pts at the last contact.
		if (Fixed.mul(vx, tether.velocity.x) + Fixed.mul(vy, tether.velocity.y) < 0) {
			Vec2 pos = tether.position;
			for (int i = 0; i < 20; i++) {
				pos.x += vx;
				pos.y += vy;
				if (findContact(tether, pts) == -1) {
					break;
				}
				x = Fixed.mul(pts[1].x, rotationCos) - Fixed.mul(pts[1].y, rotationSin);
				y = Fixed.mul(pts[1].y, rotationCos) + Fixed.mul(pts[1].x, rotationSin);

				vx = Fixed.mul(x, Fixed.K_LOW);
				vy = Fixed.mul(y, Fixed.K_LOW);
			}
			return true;
		} else {
			return false;
		}
	}
}
