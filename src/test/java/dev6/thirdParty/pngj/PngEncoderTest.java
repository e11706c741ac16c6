/*
 * Encodes 7 × 5 RGB and ARGB images with `PngEncoder` at compression 9 into memory and decodes
 * them with `ImageIO`. Pixels must come back exactly, and alpha must be present only for ARGB.
 */
package dev6.thirdParty.pngj;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class PngEncoderTest {

	private static BufferedImage roundTrip(BufferedImage image) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PngEncoder encoder = new PngEncoder();
		encoder.setImage(image);
		encoder.setOutputStream(out);
		encoder.setCompression(9);
		encoder.encode();
		return ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
	}

	@Test
	public void rgbAndRgbaImagesDecodeToTheirPixels() throws Exception {
		for (int type : new int[] {BufferedImage.TYPE_INT_RGB, BufferedImage.TYPE_INT_ARGB}) {
			BufferedImage image = new BufferedImage(7, 5, type);
			for (int y = 0; y < 5; y++)
				for (int x = 0; x < 7; x++) image.setRGB(x, y, (x * 40 + y) << 24 | x * 30 << 16 | y * 50 << 8 | (x + y) * 9);
			BufferedImage read = roundTrip(image);
			// an opaque image is written without alpha
			assertEquals(type == BufferedImage.TYPE_INT_ARGB, read.getColorModel().hasAlpha());
			for (int y = 0; y < 5; y++)
				for (int x = 0; x < 7; x++) assertEquals(image.getRGB(x, y), read.getRGB(x, y));
		}
	}
}
