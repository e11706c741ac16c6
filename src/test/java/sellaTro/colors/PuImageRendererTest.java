/*
 * Checks that PuImageRenderer.computeImage colours each pixel of an image of [-2,2] x [-1,1] by
 * the colour wheel of z^2 - 1/2 iterated n times at the pixel centre. expected() redoes the
 * iteration by hand and asks the same scheme for the colour.
 */
package sellaTro.colors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.Image;
import java.awt.image.BufferedImage;

import org.junit.Test;

import jv.function.PuComplexFunction;
import jv.vecmath.PdVector;
import sellaTro.colors.schemes.PuCSColorWheel2d;

public class PuImageRendererTest {

	/** The colour the scheme gives to f^n at the centre of pixel (x, y) of a w x h image of [-2,2]x[-1,1]. */
	private static int expected(PuAbstractColorScheme cs, int x, int y, int w, int h, int n) {
		// Rows run down from im = 1; for w = 8 and h = 6, pixel (0, 0) is centred at (-1.75, 5/6).
		double re = -2 + (x + 0.5) * 4.0 / w, im = 1 - (y + 0.5) * 2.0 / h;
		for (int k = 0; k < n; k++) {
			// One step of z^2 - 1/2 in real arithmetic: re^2 - im^2 - 0.5 for the real part and 2
			// re im for the imaginary part.
			double r = re * re - im * im - 0.5, i = 2 * re * im;
			re = r;
			im = i;
		}
		return cs.getColor(new PdVector(re, im)) & 0xffffff;
	}

	@Test
	public void pixelsFollowTheColourWheelOfTheIteratedFunction() throws Exception {
		PuComplexFunction f = new PuComplexFunction(1, 1);
		f.setExpression("z^2 - 1/2");
		PuCSColorWheel2d cs = new PuCSColorWheel2d();
		int w = 8, h = 6;
		for (int n = 1; n <= 2; n++) {
			Image img = PuImageRenderer.computeImage(f, new double[] {-2, -1, 2, 1}, w, h, n, cs, false);
			BufferedImage b = (BufferedImage)img;
			assertEquals(w, b.getWidth());
			assertEquals(h, b.getHeight());
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					assertEquals("pixel " + x + "," + y, expected(cs, x, y, w, h, n), b.getRGB(x, y) & 0xffffff);
		}
		// the wheel tells opposite arguments apart
		assertNotEquals(cs.getColor(new PdVector(1, 0.1)), cs.getColor(new PdVector(-1, -0.1)));
	}
}
