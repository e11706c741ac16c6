package sellaTro.colors;

import java.awt.Color;

import jv.number.PdColor;
import jv.object.PsDebug;

/**
 * This class provides some useful methods to blend colors, create palettes, etc.
 */
public final class PuColorUtil {
    private PuColorUtil() {
        // everything is static
    }

    /**
     * Blends two colors by linear interpolation.
     * @param col1 first color according to TYPE_INT_RGB
     * @param col2 second color according to TYPE_INT_RGB
     * @param weight a value in [0.0, 1.0]. The function returns <code>col1 * (1.0 - weight) + col2 * weight</code>
     * @return the mixed color, RGB encoded.
     */
    public static int blendRGB(int col1, int col2, double weight) {
        // Channels are extracted by shift and mask, so any alpha bits in col1 or col2 are ignored.
        int r1 = (col1 >> 16) & 0xff;
        int g1 = (col1 >> 8) & 0xff;
        int b1 = (col1 >> 0) & 0xff;

        int r2 = (col2 >> 16) & 0xff;
        int g2 = (col2 >> 8) & 0xff;
        int b2 = (col2 >> 0) & 0xff;

        double dualWeight = 1.0 - weight;

        // The casts truncate rather than round, e.g. blending 0 and 255 at weight 0.5 gives 127.
        // Weight is not clamped, so it must stay in [0, 1] to keep each channel within 0..255.
        int R = (int) (r1 * dualWeight + r2 * weight);
        int G = (int) (g1 * dualWeight + g2 * weight);
        int B = (int) (b1 * dualWeight + b2 * weight);

        // The result is always fully opaque, whatever alpha the inputs carried.
        return 0xff000000 | (R << 16) | (G << 8) | (B << 0);
    }

    /**
     * Blends two colors using the "over" operator and non-premultiplied alpha values.
     * @param front the color in front according to TYPE_INT_ARGB (TYPE_4BYTE_ABGR)
     * @param back the color in back according to TYPE_INT_ARGB (TYPE_4BYTE_ABGR)
     * @return the mixed color, ARGB encoded.
     */
    public static int blendOver(int front, int back) {
        // alpha compositing equations for the "over" operator

        int A1 = (front >> 24) & 0xff;
        int R1 = (front >> 16) & 0xff;
        int G1 = (front >> 8) & 0xff;
        int B1 = (front >> 0) & 0xff;

        int A2 = (back >> 24) & 0xff;
        int R2 = (back >> 16) & 0xff;
        int G2 = (back >> 8) & 0xff;
        int B2 = (back >> 0) & 0xff;

        // Alphas are normalised to [0, 1] so the "over" equations can be applied directly.
        double a1 = A1 / 255.0;
        double a2 = A2 / 255.0;

        // Combined alpha of the "over" operator, e.g. a1 = 0.5 and a2 = 0.5 give 0.75.
        double a = a1 + a2 * (1.0 - a1);

        // a is zero only when both inputs are fully transparent; returning 0 here avoids dividing
        // by zero below.
        if (0.0 == a) {
            return 0;
        } else {
            // Each channel is weighted by its alpha and then divided by the combined alpha, so the
            // result is again non-premultiplied.
            int R = (int) ((R1 * a1 + R2 * a2 * (1.0 - a1)) / a);
            int G = (int) ((G1 * a1 + G2 * a2 * (1.0 - a1)) / a);
            int B = (int) ((B1 * a1 + B2 * a2 * (1.0 - a1)) / a);

            // Alpha is truncated, e.g. a = 0.75 gives 191.
            return (((int) (a * 255.0)) << 24) | (R << 16) | (G << 8) | (B << 0);
        }
    }

    /**
     * This method fills a given colors array with colors which equally cover a cubic region of RGB space between the
     * colors white and black.
     */
    public static Color[] makeUniformDistributedColors(int numCols, Color[] colors) {
        // A null array is allocated here. A non-null array must have exactly numCols entries,
        // otherwise null is returned after a warning.
        if (colors == null) {
            colors = new Color[numCols];
        } else if (colors.length != numCols) {
            PsDebug.warning("invalid length of colors array");
            return null;
        }

        // For 0 or 1 colors numDim would be at most 1 and the step 1 / (numDim - 1) undefined, so
        // these cases are filled with white directly.
        if (numCols < 2) {
            for (int c = 0; c < numCols; c++)
                colors[c] = Color.white;
            return colors;
        }

        int ind = 0;
        // This is the smallest grid edge whose cube holds numCols entries, e.g. numCols = 10 gives
        // numDim = 3 (27 grid points).
        int numDim = (int) Math.ceil(Math.pow(numCols, 1.0 / 3.0));
        // Spacing between levels, e.g. 0.5 for numDim = 3, so each component takes 1.0, 0.5 and
        // 0.0.
        float f = 1.0f / (numDim - 1);
        for (int r = 0; r < numDim; r++) {
            for (int g = 0; g < numDim; g++) {
                for (int b = 0; b < numDim; b++) {
                    // Filling stops once numCols colors exist. The order starts at white and
                    // varies blue fastest, so unused grid points lie towards black.
                    if (ind >= numCols) {
                        return colors;
                    }
                    colors[ind] = new Color(1.0f - r * f, 1.0f - g * f, 1.0f - b * f);
                    ind++;
                }
            }
        }
        return colors;
    }

    /**
     * Convenience method to encode 4 bytes as RGBA color value.
     */
    public static int rgbToInt(int R, int G, int B, int A) {
        // The arguments are not masked, so each must lie in 0..255. The argument order is R, G, B,
        // A, but the packed layout is ARGB.
        return (A << 24) | (R << 16) | (G << 8) | (B << 0);
    }

    /**
     * Convenience method to encode 3 bytes as RGB color value.
     */
    public static int rgbToInt(int R, int G, int B) {
        // Alpha 255 makes the color opaque.
        return rgbToInt(R, G, B, 255);
    }

    /**
     * Creates a discrete linear palette from the given color perimeters. At least 2 colors have to be given,
     * otherwise null is returned.
     * @param inputColors the interpolation grid of the palette
     * @param discretization the total number of palette entries (in the first step it is necessary to frame the
     *            inputColors, e.g.: by linear interpolation)
     * @return the palette as an array of colors
     */
    public static Color[] createLinearPalette(Color[] inputColors, int discretization) {
        int noc = inputColors.length;
        if (noc < 2)
            return null;

        // Integer division already floors, e.g. 3 colors and discretization 10 give 5 steps per
        // interval, filling indices 0..9.
        int stepsPerInterval = discretization / (noc - 1);

        // The extra slot holds the last input color exactly.
        Color[] palette = new Color[discretization + 1];

        double inc = 1.0 / stepsPerInterval;
        for (int i = 0; i < noc - 1; i++) { // run through all palette
            // sections
            Color c_cur = inputColors[i];
            Color c_next = inputColors[i + 1]; // create color of
            // palette section
            for (int d = 0; d < stepsPerInterval; d++) { // create all
                // palette params
                // inside this
                // palette
                // section
                Color c = PdColor.blend(1.0 - d * inc, c_cur, d * inc, c_next);
                // d stops before stepsPerInterval, so c_next at full weight is not written here;
                // it starts the next section.
                palette[i * stepsPerInterval + d] = c;
            }
        }
        // Entries after the last section, including the last entry, hold the final input color itself.
        for (int j = (noc - 1) * stepsPerInterval; j <= discretization; j++)
            palette[j] = inputColors[noc - 1];
        return palette;
    }
}
