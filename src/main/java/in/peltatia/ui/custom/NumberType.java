package in.peltatia.ui.custom;

import java.math.BigDecimal;

/**
 * Number classes a MyRangeSeekBar range can be given in; the bar returns its values in the same
 * class.
 */
enum NumberType {
    LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

    /**
     * Any other Number class, such as BigInteger or AtomicInteger, throws
     * IllegalArgumentException; null fails every check and instead throws NullPointerException at
     * getClass.
     */
    static NumberType fromNumber(Number value) throws IllegalArgumentException {
        if (value instanceof Long) {
            return LONG;
        }
        if (value instanceof Double) {
            return DOUBLE;
        }
        if (value instanceof Integer) {
            return INTEGER;
        }
        if (value instanceof Float) {
            return FLOAT;
        }
        if (value instanceof Short) {
            return SHORT;
        }
        if (value instanceof Byte) {
            return BYTE;
        }
        if (value instanceof BigDecimal) {
            return BIG_DECIMAL;
        }
        throw new IllegalArgumentException("Number class '" + value.getClass().getName() + "' is not supported");
    }
}
