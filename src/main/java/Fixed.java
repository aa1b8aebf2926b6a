/**
 * Static helpers for 12-bit fixed-point numbers, where 4096 is 1.0: conversion, multiply and
 * divide through long intermediates, a Newton square root, and polynomial trigonometry built on
 * these. The static block runs after PI's initializer, so the derived angles use its value.
 */
public final class Fixed {
    public static int PI = 12868;
    public static int ANGLE_10;
    public static int ANGLE_3;
    public static int ANGLE_30;
    public static int INV_ANGLE_10;
    public static int HALF;
    public static final int K_HIGH;
    public static final int K_MID;
    public static final int K_LOW;
    public static final int K_FULL = 4096;

    public static final int fromInt(final int value) {
        return value << 12;
    }

    /**
     * fractionalPart is in ten-thousandths and must be non-negative, and the sign of integerPart
     * applies to the whole value, so fromDecimal(4, 7123) is 16384 + 2917 = 19301.
     */
    public static final int fromDecimal(int integerPart, int fractionalPart) {
        int sign = 1;
        if (integerPart < 0) {
            sign = -1;
            integerPart = -integerPart;
        }
        return sign * ((integerPart << 12) + (fractionalPart << 12) / 10000);
    }

    public static final int toInt(final int value) {
        return value >> 12;
    }

    public static final int abs(final int n) {
        if (n < 0) {
            return -n;
        }
        return n;
    }

    public static final int mul(final int a, final int b) {
        return (int) (((long) a * b) >> 12);
    }

    public static final int div(final int numerator, final int denominator) {
        // A zero denominator throws ArithmeticException from the long division.
        return (int) (((long) numerator << 12) / denominator);
    }

    public static final int sqrt(int v) {
        if (v < 0) {
            v = 0;
            System.out.println("bad input sqrt");
        }
        if (v == 0) {
            return 0;
        }
        // Newton iteration on v, starting from (v + 1.0) / 2 and taking eight steps.
        int v2 = v + 4096 >> 1;
        for (int n = 0; n < 8; ++n) {
            v2 = v2 + div(v, v2) >> 1;

        }
        if (v2 < 0) {
            throw new ArithmeticException("Overflow" + v);
        }
        return v2;
    }

    public static final int cos(int xx) {
        // Turns PI/2 minus the angle into fixed-point degrees, so the rest computes a sine of
        // that; Java's % keeps the sign, hence the wrap below.
        xx = mul(PI / 2 - xx, div(fromInt(180), PI)) % fromInt(360);
        if (xx < 0) {
            xx = fromInt(360) + xx;
        }
        if (xx >= fromInt(90) && xx < fromInt(270)) {
            xx = fromInt(180) - xx;
        } else if (xx >= fromInt(270) && xx < fromInt(360)) {
            xx = -(fromInt(360) - xx);
        }
        int kk;
        // kk is the folded angle divided by 90, in -1.0..1.0, and the odd polynomial in kk uses
        // its square; for cos(0) the angle folds to 90 degrees, kk is 4096 and the result is 4096.
        xx = mul(kk = xx / 90, kk);
        xx = mul(mul(mul(mul(-18, xx) + 326, xx) - 2646, xx) + 6434,
            kk);
        return xx;
    }

    public static final int asin(final int input) {
        if (abs(input) > K_FULL) {
            throw new ArithmeticException("Bad Input");
        }
        boolean negative = input < 0;
        int x = (input >= 0) ? input : (-input);
        int poly = mul(mul(mul(mul(35, x) - 146, x) + 347, x) - 877, x) + 6434;
        int result = PI / 2 - mul(sqrt(K_FULL - x), poly);
        return negative ? (-result) : result;
    }

    public static final int sin(final int n) {
        return cos(PI / 2 - n);
    }

    public static final int acos(final int input) {
        return PI / 2 - asin(input);
    }

    static {
        INV_ANGLE_10 = div(4096, Fixed.ANGLE_10 = div(Fixed.PI, fromInt(18)));
        ANGLE_30 = div(Fixed.PI, fromInt(6));
        HALF = div(4096, 8192);
        K_HIGH = fromDecimal(0, 5000);
        K_MID = fromDecimal(0, 4000);
        K_LOW = fromDecimal(0, 3500);
        Fixed.ANGLE_3 = div(Fixed.PI, fromInt(54));

    }
}
