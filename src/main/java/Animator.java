/**
 * Keeps a lean position clamped between bounds and a list of up to ten spring targets. Each target
 * has a position range and a start and end rest length. advance moves the position within the
 * bounds set by setBounds. applyTargets then writes an interpolated rest length into each target
 * whose range contains the position. Bike registers the targets once, and in each update calls
 * advance before applyTargets.
 */
public final class Animator {

    public Spring[] targets;
    public int[] startFrames;
    public int[] endFrames;
    public int[] startValues;
    public int[] endValues;
    public int count;
    public int position;
    public int resetValue;
    public int minValue;
    public int maxValue;
    private boolean resetPending;

    public Animator() {
        this.targets = new Spring[10];
        this.startFrames = new int[10];
        this.endFrames = new int[10];
        this.startValues = new int[10];
        this.endValues = new int[10];
        this.count = 0;
        this.position = GameData.leanMiddle;
        this.maxValue = GameData.leanMax;
    }

    Animator(int duration) {
        this();
        this.resetPending = false;
        this.position = GameData.leanMiddle;
    }

    /**
     * Adds delta and then clamps to [minValue, maxValue]. With bounds 0 and 1.0, a position of 0.9
     * advanced by 0.3 stops at 1.0.
     */
    final void advance(int delta) {
        this.position += delta;
        if (this.position < this.minValue) {
            this.position = this.minValue;
        } else if (this.position > this.maxValue) {
            this.position = this.maxValue;
        }
    }

    final void setBounds(int min, int max) {
        this.maxValue = max;
        this.minValue = min;
    }

    /**
     * Each entry goes into the next free slot of the ten-slot arrays, so an eleventh call throws
     * ArrayIndexOutOfBoundsException.
     */
    final void addTarget(Spring spring, int startFrame, int endFrame, int startValue, int endValue) {
        this.targets[this.count] = spring;
        this.startFrames[this.count] = startFrame;
        this.endFrames[this.count] = endFrame;
        this.startValues[this.count] = startValue;
        this.endValues[this.count] = endValue;
        this.count++;
    }

    public final void applyTargets() {
        // Linearly interpolate each target spring's rest length over its frame range.
        for (int i = 0; i < this.count; i++) {
            if (this.position >= this.startFrames[i] && this.position <= this.endFrames[i]) {
                // t is the fraction negated, because the divisor is start minus end; negating the
                // value span as well cancels the sign. Example: frames 0 to 2.0, position 1.0 and
                // values 24.642 to 33.3 give t = -0.5, which times -8.658 is 4.329, plus 24.642
                // gives 28.971, halfway.
                int t = Fixed.div(this.position - this.startFrames[i], this.startFrames[i] - this.endFrames[i]);
                this.targets[i].restLength = Fixed.mul(t, this.startValues[i] - this.endValues[i]) + this.startValues[i];
            }
        }

        if (this.resetPending) {
            this.position = this.resetValue;
            this.resetPending = false;
        }
    }
}
