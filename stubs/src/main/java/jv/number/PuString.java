// Stand-in for the host framework (jv.number.PuString), written from the project's calls.
package jv.number;

/** Text helpers. */
public class PuString {
	/** The number with at most the given digits after a '.' decimal point, trailing zeros dropped. */
	public static String toString(double value, int digits) {
		return java.math.BigDecimal.valueOf(value).setScale(digits, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}
	public static boolean isEmpty(String s) { return s == null || s.trim().isEmpty(); }
}
