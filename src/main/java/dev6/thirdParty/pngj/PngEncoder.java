package dev6.thirdParty.pngj;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.BufferedOutputStream;
import java.io.OutputStream;

import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.PngWriter;

import jv.loader.PsImageCoderIf;
import jv.object.PsDebug;

/**
 * Writes m_image as a PNG with 8 bits per channel into m_outStream. Set both through the setters
 * before calling encode().
 */
public class PngEncoder implements PsImageCoderIf
{
	protected BufferedOutputStream  m_outStream;
	protected Image                 m_image;
	private   int                   m_compression = 6;

	public void encode()
	{
		/** Optimize me: do not read in integers for writing it again. */
		int width = m_image.getWidth(null);
		int height = m_image.getHeight(null);
		int[] data = new int[width*height];
		// Fills data row by row with a row stride of width, so pixel (x,y) is at x+y*width. For
		// example, (2,1) in a 10-pixel-wide image is index 12.
		PixelGrabber pg = new PixelGrabber(m_image, 0, 0, width, height, data,
									   0, width);
		try {
			if (!pg.grabPixels()) {
				PsDebug.warning("Grabber returned false: "+pg.status());
			}
		} catch (InterruptedException ie) {
			PsDebug.warning("Pixel grabber error.");
			Thread.currentThread().interrupt();
			return;
		}
		boolean containsAlpha = false;
		for (int i=0; i<data.length; i++) {
			if ((data[i] & 0xff000000) != 0xff000000) {
				containsAlpha = true;
				break;
			}
		}

		ImageInfo imageInfo = new ImageInfo(width, height, 8, containsAlpha);
		PngWriter pw = new PngWriter(m_outStream, imageInfo);
		pw.setCompLevel(m_compression);
		// nc is the number of samples per pixel. buf holds one row, so a 100-pixel-wide RGB row
		// uses 300 ints.
		int nc = 3; if (containsAlpha) nc++;  
		int[] buf = new int[width*nc];
		int offset;
		int val;
		for (int y=0; y<height; y++) {
			offset = 0;
			for (int x=0; x<width; x++) {
				val = data[x+y*width];
				buf[offset++] = (val>>16)&0xff;
				buf[offset++] = (val>>8)&0xff;
				buf[offset++] = val&0xff;
				if (nc == 4) buf[offset++] = (val>>24)&0xff;
			}
			pw.writeRowInt(buf);
		}
		// Called once, after every row 0..height-1 has been written in order.
		pw.end();
	}

	/** Sets the image to be encoded.
	 */
	public void setImage(Image im)
	{
		m_image = im;
	}

	/** Sets the stream to write the encoded data into.
	 *  The stream is wrapped into a buffered stream.
	 */
	public void setOutputStream(OutputStream os)
	{
		m_outStream = new BufferedOutputStream(os);
	}

	/** Sets the compression level; values outside 0..9 are ignored.
	 */
	public void setCompression(int c)
	{
		if (c>=0 && c<=9) {
			m_compression = c;
		}
	}

}
