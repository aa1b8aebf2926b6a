/*
 * Simulates and draws a bike with a rider, built from five point bodies and two wheels joined by
 * springs and driven by key bits read from the input screen. The constructor builds the springs
 * and an Animator that interpolates leg and arm rest lengths as the lean position moves, then
 * calls reset to place the parts. Each update turns keys into wheel spin, brake damping, lean and
 * a frame push, applies every spring, then moves the wheels and bodies and resolves track contact
 * through Steering's static helpers. render only reads positions and angles, drawing wheels, frame
 * lines and a chain of rider sprites anchored by GameData offset tables.
 */
import javax.microedition.lcdui.Graphics;

public final class Bike {

    private Spring frontForkSpring;
    private Spring rearForkSpring;
    private Spring frameFrontSpring;
    private Spring frameTopSpring;
    private Spring backSpring;
    private Spring leftLegSpring;
    private Spring rightLegSpring;
    private Spring leftArmSpring;
    private Spring rightArmSpring;
    private Spring bodySpring;
    private Spring neckSpring;
    private Spring hipSpring;
    public Tether[] wheels;
    public Body[] bodies;
    public Track world;
    private Animator animator;
    public Throttle throttle;
    public Throttle steering;
    public boolean crashed;
    public byte crashTimer;
    public GameScreen input;
    public boolean finished;
    public int lives = 3;
    /**
     * Row 0 holds the masses that reset reads: indices 0, 1, 2, 5 and 6 for the five bodies, and 7
     * and 8 for the two wheels.
     */
    private final int[][] masses = {{Fixed.fromDecimal(2, 6630), Fixed.fromDecimal(0, 7792), Fixed.fromDecimal(0, 7992), Fixed.fromDecimal(0, 5000), Fixed.fromDecimal(0, 5000), Fixed.fromDecimal(1, 424), Fixed.fromDecimal(0, 5990), Fixed.fromDecimal(1, 3320), Fixed.fromDecimal(2, 9630)}};
    /**
     * These single-element arrays are read at index 0: accelForce scales throttle into rear wheel
     * spin, maxSpeed caps that spin, and brakeForce scales braking damping.
     */
    int[] accelForce = {Fixed.fromDecimal(0, 700)};
    int[] maxSpeed = {Fixed.fromDecimal(0, 4000)};
    int[] brakeForce = {Fixed.fromDecimal(0, 1000)};
    /**
     * Scratch pair passed to Steering.findContact and applyBounce for each wheel on every update.
     */
    Vec2[] contactPoints = {new Vec2(), new Vec2()};
    /**
     * Set by updateStats to integer coordinates taken from body 1's x and body 0's y.
     */
    public int focusX;
    public int focusY;

    public Bike(Track world, GameScreen input) {
        this.input = input;
        // The two fork springs pass an explicit damping value; the other springs take Spring's
        // default damping.
        this.frontForkSpring = new Spring(Fixed.fromDecimal(25, 6683), Fixed.fromDecimal(0, 1998), Fixed.fromDecimal(0, 2331));
        this.rearForkSpring = new Spring(Fixed.fromDecimal(20, 3403), Fixed.fromDecimal(0, 438), Fixed.fromDecimal(0, 2997));
        this.frameFrontSpring = new Spring(Fixed.fromDecimal(23, 3100), Fixed.fromDecimal(0, 4795));
        this.frameTopSpring = new Spring(Fixed.fromDecimal(22, 3383), Fixed.fromDecimal(0, 4795));
        this.backSpring = new Spring(Fixed.fromDecimal(26, 6400), Fixed.fromDecimal(0, 4795));
        this.leftLegSpring = new Spring(Fixed.fromDecimal(7, 9920), Fixed.fromDecimal(0, 3663));
        this.rightLegSpring = new Spring(Fixed.fromDecimal(7, 9920), Fixed.fromDecimal(0, 3663));
        this.leftArmSpring = new Spring(Fixed.fromDecimal(5, 4818), Fixed.fromDecimal(0, 3663));
        this.rightArmSpring = new Spring(Fixed.fromDecimal(5, 4818), Fixed.fromDecimal(0, 3663));
        this.bodySpring = new Spring(Fixed.fromDecimal(13, 3200), Fixed.fromDecimal(0, 4662));
        this.neckSpring = new Spring(Fixed.fromDecimal(46, 6200), Fixed.fromDecimal(0, 1332));
        this.hipSpring = new Spring(Fixed.fromDecimal(33, 3000), Fixed.fromDecimal(0, 4662));
        this.wheels = new Tether[2];
        this.bodies = new Body[5];
        this.throttle = new Throttle(Fixed.fromDecimal(0, 2500), Fixed.fromDecimal(0, 6000), Fixed.fromDecimal(0, 100));
        this.steering = new Throttle(Fixed.fromDecimal(0, 6000), Fixed.fromDecimal(0, 3500), Fixed.fromDecimal(0, 100));
        this.crashed = false;
        this.world = world;
        // Steering's track is static and shared, so the contact helpers called in update query
        // this track, and constructing another Bike repoints them.
        Steering.track = world;
        this.animator = new Animator(Fixed.fromDecimal(0, 3330));
        // Each leg changes rest length over two consecutive ranges, 0 to 0.333 and 0.333 to 0.666,
        // while the arms change over 0 to 0.666. At exactly 0.333 both leg entries match and the
        // later one is applied last, but both give 33.3 there.
        this.animator.addTarget(this.leftLegSpring, 0, Fixed.fromDecimal(0, 3330), Fixed.fromDecimal(24, 6420), Fixed.fromDecimal(33, 3000));
        this.animator.addTarget(this.leftLegSpring, Fixed.fromDecimal(0, 3330), Fixed.fromDecimal(0, 6660), Fixed.fromDecimal(33, 3000), Fixed.fromDecimal(3, 1442));
        this.animator.addTarget(this.rightLegSpring, 0, Fixed.fromDecimal(0, 3330), Fixed.fromDecimal(24, 6420), Fixed.fromDecimal(33, 3000));
        this.animator.addTarget(this.rightLegSpring, Fixed.fromDecimal(0, 3330), Fixed.fromDecimal(0, 6660), Fixed.fromDecimal(33, 3000), Fixed.fromDecimal(56, 4242));
        this.animator.addTarget(this.leftArmSpring, 0, Fixed.fromDecimal(0, 6660), Fixed.fromDecimal(33, 4538), Fixed.fromDecimal(20, 1338));
        this.animator.addTarget(this.rightArmSpring, 0, Fixed.fromDecimal(0, 6660), Fixed.fromDecimal(13, 4738), Fixed.fromDecimal(20, 1338));
        // This replaces the maximum set in the Animator constructor, so lean is clamped to 0..1.0.
        // Above 0.666 no target matches, and the rest lengths keep their last values.
        this.animator.setBounds(0, Fixed.fromInt(1));
        reset(0);
    }

    public final void reset(int spawnX) {
        int bodyHeight = Fixed.fromDecimal(33, 3000);
        int frontX = Fixed.fromDecimal(13, 3200);
        int wheelSize = Fixed.fromInt(10);
        int frontY = Fixed.fromDecimal(19, 9800);
        int hipOffsetY = Fixed.fromDecimal(26, 6400);
        int bodyOffsetY = Fixed.fromDecimal(39, 9600);
        int wheelOffsetX = Fixed.fromDecimal(23, 3100);
        // A spawn of 0 starts at x = 33.3, the same value as bodyHeight.
        int startX = (spawnX != 0) ? Fixed.fromInt(spawnX) : bodyHeight;
        // The anchor sits bodyHeight less than the track height at startX in y, and every other
        // part is laid out relative to it.
        Vec2 anchor = new Vec2(startX, this.world.getHeight(startX) - bodyHeight);
        // Every reset creates fresh bodies with zero velocity, so no motion carries over; lives
        // and finished are left as they were.
        this.bodies[0] = new Body(anchor, new Vec2(0, 0), this.masses[0][0]);
        this.bodies[1] = new Body(new Vec2(anchor.x + frontX, anchor.y - frontY), new Vec2(0, 0), this.masses[0][1]);
        this.bodies[2] = new Body(new Vec2(anchor.x - frontX, anchor.y - frontY), new Vec2(0, 0), this.masses[0][2]);
        this.bodies[3] = new Body(new Vec2(anchor.x, anchor.y - bodyOffsetY), new Vec2(0, 0), this.masses[0][5]);
        this.bodies[4] = new Body(new Vec2(anchor.x, anchor.y - hipOffsetY), new Vec2(0, 0), this.masses[0][6]);
        // The wheels sit 23.31 either side of the anchor at its height. Wheel 0 is on the +x side,
        // and wheel 1, the one driven in update, is on the -x side.
        this.wheels[0] = new Tether(new Vec2(anchor.x + wheelOffsetX, anchor.y), new Vec2(0, 0), this.masses[0][7], wheelSize, 0);
        this.wheels[1] = new Tether(new Vec2(anchor.x - wheelOffsetX, anchor.y), new Vec2(0, 0), this.masses[0][8], wheelSize, 0);
        // Puts lean midway through the leg ranges; rest lengths follow only at the next
        // applyTargets call in update.
        this.animator.position = Fixed.fromDecimal(0, 3330);
        this.crashed = false;
        this.crashTimer = (byte) 0;
    }

    public final void update() {
        // Key bits 4 and 8 feed the throttle, and bits 2 and 1 feed the lean control.
        this.throttle.applyInput((this.input.keyMask & 4) != 0, (this.input.keyMask & 8) != 0);
        this.steering.applyInput((this.input.keyMask & 2) != 0, (this.input.keyMask & 1) != 0);

        if (!this.throttle.isStopped() && !this.crashed) {
            if (this.throttle.speed < 0) {
                // Brake while the wheels still spin fast, otherwise reverse the rear wheel.
                if (Fixed.abs(this.wheels[1].speed) > GameData.brakeSpinThreshold || Fixed.abs(this.wheels[0].speed) > GameData.brakeSpinThreshold) {
                    // throttle.speed is negative here, so the damping argument is positive and
                    // grows as the throttle is pulled harder.
                    this.wheels[1].applyDamping(-Fixed.mul(this.throttle.speed, this.brakeForce[0]));
                    this.wheels[0].applyDamping(-Fixed.mul(this.throttle.speed, this.brakeForce[0]));
                } else if (this.wheels[1].speed > -GameData.reverseSpinLimit) {
                    this.wheels[1].speed -= GameData.reverseSpinStep;
                }
            }

            // Adds speed times 0.07 per update only while rear spin is below 0.4, so spin can end
            // up to one increment above that cap.
            if (this.throttle.speed > 0 && this.wheels[1].speed < this.maxSpeed[0]) {
                this.wheels[1].speed += Fixed.mul(this.throttle.speed, this.accelForce[0]);
            }
        }

        // Divisor that scales the frame's perpendicular push in the two branches below.
        int steerScale = Fixed.fromInt(30);

        if (!this.steering.isStopped() && !this.crashed) {
            // At the end of the lean range, push the frame bodies perpendicular to their axis.
            if (this.animator.position == GameData.leanMax && (this.input.keyMask & 2) != 0) {
                // (d, e) is the body1 - body2 axis turned a quarter turn and divided by 30. With
                // body 1 at +26.64 x from body 2 and equal y, d = 0 and e is about 0.888. Bodies 1
                // and 2 get equal and opposite velocity changes, which turns the frame.
                int d = Fixed.div(-(this.bodies[1].position.y - this.bodies[2].position.y), steerScale);
                int e = Fixed.div(this.bodies[1].position.x - this.bodies[2].position.x, steerScale);
                this.bodies[1].velocity.x += d;
                this.bodies[1].velocity.y += e;
                this.bodies[2].velocity.x -= d;
                this.bodies[2].velocity.y -= e;
            } else if (this.animator.position == 0 && (this.input.keyMask & 1) != 0) {
                int d = Fixed.div(-(this.bodies[1].position.y - this.bodies[2].position.y), steerScale);
                int e = Fixed.div(this.bodies[1].position.x - this.bodies[2].position.x, steerScale);
                this.bodies[1].velocity.x -= d;
                this.bodies[1].velocity.y -= e;
                this.bodies[2].velocity.x += d;
                this.bodies[2].velocity.y += e;
            }

            // Lean moves by steering speed times leanRate, and advance clamps it to the animator
            // bounds.
            this.animator.advance(Fixed.mul(this.steering.speed, GameData.leanRate));
        }

        // Rest lengths are refreshed before any spring uses them in this step.
        this.animator.applyTargets();
        // Each apply changes velocities immediately, so later springs see the velocities left by
        // earlier ones, and the order of calls affects the result.
        this.frameTopSpring.apply(this.bodies[0], this.bodies[1]);
        this.frameTopSpring.apply(this.bodies[2], this.bodies[0]);
        this.backSpring.apply(this.bodies[1], this.bodies[2]);

        // After a crash the rider springs are skipped, and since they are the only springs on
        // bodies 3 and 4, those bodies then move under their own update and track contact alone.
        if (!this.crashed) {
            this.hipSpring.apply(this.bodies[0], this.bodies[4]);
            this.bodySpring.apply(this.bodies[3], this.bodies[4]);
            this.neckSpring.apply(this.bodies[3], this.bodies[0]);
            this.leftLegSpring.apply(this.bodies[1], this.bodies[3]);
            this.rightLegSpring.apply(this.bodies[2], this.bodies[3]);
            this.leftArmSpring.apply(this.bodies[1], this.bodies[4]);
            this.rightArmSpring.apply(this.bodies[2], this.bodies[4]);
        }

        // The frame-front and fork springs tie wheel 0 to bodies 0 and 1, and wheel 1 to bodies 0
        // and 2.
        this.frameFrontSpring.apply(this.wheels[0], this.bodies[0]);
        this.frameFrontSpring.apply(this.wheels[1], this.bodies[0]);
        this.frontForkSpring.apply(this.wheels[0], this.bodies[1]);
        this.frontForkSpring.apply(this.wheels[0], this.bodies[1]);
        this.frontForkSpring.apply(this.wheels[1], this.bodies[2]);
        this.rearForkSpring.apply(this.wheels[0], this.bodies[1]);
        this.rearForkSpring.apply(this.wheels[1], this.bodies[2]);

        for (int i = 0; i < 2; i++) {
            // Each wheel moves first and is then tested. findContact returns -1 when there is no
            // contact; otherwise applyBounce uses the points it filled.
            this.wheels[i].update();
            if (Steering.findContact(this.wheels[i], this.contactPoints) != -1) {
                Steering.applyBounce(this.wheels[i], this.contactPoints);
            }
        }

        for (int i1 = 0; i1 < 5; i1++) {
            this.bodies[i1].update();
            if (Steering.isBelowTrack(this.bodies[i1])) {
                // Any body other than the frame centre touching the ground is a crash.
                if (i1 != 0 && !this.crashed) {
                    this.crashed = true;
                    // crashed stays true until reset, so crashTimer is set only when the first
                    // crash happens.
                    this.crashTimer = (byte) 20;
                }
                // Runs for every body below the track, body 0 included, whether or not a crash was
                // just recorded.
                Steering.followTrack(this.bodies[i1]);
            }
        }

        // The finish is reached once body 1's integer x is at least 200 past the length of the
        // ground height table.
        if (Fixed.toInt(this.bodies[1].position.x) >= GameData.groundHeights.length + 200) {
            this.finished = true;
        }
    }

    public final void updateStats() {
        // Both fields are cleared and then set from body 1's x and body 0's y, as integers.
        this.focusX = 0;
        this.focusY = 0;
        this.focusX += Fixed.toInt(this.bodies[1].position.x);
        this.focusY += Fixed.toInt(this.bodies[0].position.y);
    }

    public final void render(Graphics g) {
        try {
            // The wheel angle becomes a step count and then a frame 0..3. Java's % keeps the sign,
            // so a count of -5 gives -1, which the fix below maps to 3.
            int wheelSpriteL = (Fixed.toInt(Fixed.mul(this.wheels[0].angle, Fixed.INV_ANGLE_10)) % 4);
            if (wheelSpriteL < 0) {
                wheelSpriteL = 4 + wheelSpriteL;
            }

            int wheelSpriteR = (Fixed.toInt(Fixed.mul(this.wheels[1].angle, Fixed.INV_ANGLE_10)) % 4);
            if (wheelSpriteR < 0) {
                wheelSpriteR = 4 + wheelSpriteR;
            }

            // The frame angle's step count is offset by 22, wrapped to 36 and reversed: a count of
            // 14 gives index 35, and 13 gives 0.
            int lean = 35 - (Fixed.toInt(Fixed.mul(GameStorage.angleBetween(this.bodies[0].position, this.bodies[2].position), Fixed.INV_ANGLE_10)) + 22) % 36;

            GameData.rsSpriteSet.drawCentered(g, wheelSpriteL, Fixed.toInt(this.wheels[0].position.x), Fixed.toInt(this.wheels[0].position.y));

            GameData.rsSpriteSet.drawCentered(g, wheelSpriteR, Fixed.toInt(this.wheels[1].position.x), Fixed.toInt(this.wheels[1].position.y));

            // Drawing is limited to a 600 by 600 square centred on body 0.
            g.setClip(this.bodies[0].position.getIntX() - 300, this.bodies[0].position.getIntY() - 300, 600, 600);
            g.setColor(200, 200, 200);

            int bodyCX = Fixed.toInt(this.bodies[0].position.x) - GameData.curveA[lean] + GameData.curveE[lean];
            int bodyCY = Fixed.toInt(this.bodies[0].position.y) - GameData.curveB[lean] + GameData.curveF[lean];
            int wheelLX = Fixed.toInt(this.wheels[0].position.x);
            int wheelLY = Fixed.toInt(this.wheels[0].position.y);
            // Three lines offset by one pixel draw a thicker stroke from the frame to wheel 0; the
            // same pattern follows for wheel 1.
            g.drawLine(bodyCX + 1, bodyCY, wheelLX + 1, wheelLY);
            g.drawLine(bodyCX, bodyCY + 1, wheelLX, wheelLY + 1);
            g.drawLine(bodyCX, bodyCY, wheelLX, wheelLY);

            int bodyCX2 = Fixed.toInt(this.bodies[0].position.x) + GameData.curveC[lean] - GameData.curveA[lean];
            int bodyCY2 = Fixed.toInt(this.bodies[0].position.y) + GameData.curveD[lean] - GameData.curveB[lean];
            g.drawLine(Fixed.toInt(this.wheels[1].position.x), Fixed.toInt(this.wheels[1].position.y), bodyCX2, bodyCY2);
            g.drawLine(Fixed.toInt(this.wheels[1].position.x), Fixed.toInt(this.wheels[1].position.y) + 1, bodyCX2, bodyCY2 + 1);
            g.drawLine(Fixed.toInt(this.wheels[1].position.x) + 1, Fixed.toInt(this.wheels[1].position.y), bodyCX2 + 1, bodyCY2);

            // The frame sprite for this lean index is drawn with curveA and curveB as its anchor
            // offset.
            GameData.mSpriteSet.draw(g, lean, Fixed.toInt(this.bodies[0].position.x) - GameData.curveA[lean], Fixed.toInt(this.bodies[0].position.y) - GameData.curveB[lean]);

            // Each rider index follows the lean pattern of step count, offset, wrap to 36 and
            // reverse, each with its own offset. armAngle is shifted one frame from torsoAngle,
            // and foreArmAngle two frames from shoulderAngle.
            int torsoAngle = 35 - (Fixed.toInt(Fixed.mul(GameStorage.angleBetween(this.bodies[4].position, this.bodies[0].position), Fixed.INV_ANGLE_10)) + 3) % 36;
            int armAngle = ((torsoAngle + 1) % 36);
            int headAngle = 35 - (Fixed.toInt(Fixed.mul(GameStorage.angleBetween(this.bodies[3].position, this.wheels[0].position), Fixed.INV_ANGLE_10)) + 34) % 36;
            int shoulderAngle = 35 - (Fixed.toInt(Fixed.mul(GameStorage.angleBetween(this.bodies[3].position, this.bodies[4].position), Fixed.INV_ANGLE_10)) % 36);
            int foreArmAngle = ((shoulderAngle + 2) % 36);
            // The wrist point lies past body 1 on the line from wheel 0, by half that distance:
            // wheel 0 at x 0 and body 1 at x 10 give 15.
            int wristX = this.bodies[1].position.x + (this.bodies[1].position.x - this.wheels[0].position.x) / 2;
            int wristY = this.bodies[1].position.y + (this.bodies[1].position.y - this.wheels[0].position.y) / 2;

            int handAngle = 35 - (Fixed.toInt(Fixed.mul(GameStorage.angle(this.bodies[3].position.x - wristX, this.bodies[3].position.y - wristY), Fixed.INV_ANGLE_10)) + 12) % 36;
            int legAngle = 35 - (Fixed.toInt(Fixed.mul(GameStorage.angleBetween(this.bodies[3].position, this.bodies[1].position), Fixed.INV_ANGLE_10)) + 4) % 36;

            // Each sprite is positioned from the joint offsets of the one drawn before it.
            int baseX = Fixed.toInt(this.bodies[0].position.x) - GameData.curveAC[torsoAngle];
            int baseY = Fixed.toInt(this.bodies[0].position.y) - GameData.curveAD[torsoAngle];
            GameData.talpaSpriteSet.draw(g, torsoAngle, baseX, baseY);

            int hipX = Fixed.toInt(this.bodies[0].position.x) - GameData.curveAC[torsoAngle] + GameData.curveAE[torsoAngle] - GameData.curveS[armAngle];
            int hipY = Fixed.toInt(this.bodies[0].position.y) - GameData.curveAD[torsoAngle] + GameData.curveAF[torsoAngle] - GameData.curveT[armAngle];
            GameData.pjSpriteSet.draw(g, armAngle, hipX, hipY);

            int shoulderX = hipX + GameData.curveQ[armAngle] - GameData.curveO[headAngle];
            int shoulderY = hipY + GameData.curveR[armAngle] - GameData.curveP[headAngle];
            GameData.psSpriteSet.draw(g, headAngle, shoulderX, shoulderY);

            int headX = shoulderX + GameData.curveM[headAngle] - GameData.curveI[shoulderAngle];
            int headY = shoulderY + GameData.curveN[headAngle] - GameData.curveJ[shoulderAngle];
            GameData.tSpriteSet.draw(g, shoulderAngle, headX, headY);

            int armBaseX = headX + GameData.curveK[shoulderAngle] - GameData.curveU[foreArmAngle];
            int armBaseY = headY + GameData.curveL[shoulderAngle] - GameData.curveV[foreArmAngle];
            GameData.cSpriteSet.draw(g, foreArmAngle, armBaseX, armBaseY);

            int armLX = headX + GameData.curveG[shoulderAngle] - GameData.curveY[handAngle];
            int armLY = headY + GameData.curveH[shoulderAngle] - GameData.curveZ[handAngle];
            GameData.uSpriteSet.draw(g, handAngle, armLX, armLY);

            int legX = armLX + GameData.curveAA[handAngle] - GameData.curveW[legAngle];
            int legY = armLY + GameData.curveAB[handAngle] - GameData.curveX[legAngle];
            GameData.bcmSpriteSet.draw(g, legAngle, legX, legY);

        } catch (Exception e) {
            // Any exception stops drawing for this frame and is only printed, so whatever was
            // drawn before it stays on screen.
            e.printStackTrace();
        }
    }
}
