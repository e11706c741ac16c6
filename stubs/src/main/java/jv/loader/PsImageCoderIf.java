// Stand-in for the host framework (jv.loader.PsImageCoderIf), written from the project's calls.
package jv.loader;

import java.awt.Image;
import java.io.OutputStream;

/** An encoder of images into a file format: set the image and the stream, then encode. */
public interface PsImageCoderIf {
	void setImage(Image image);
	void setOutputStream(OutputStream stream);
	/** The compression level, 0 (none) to 9 (most). */
	void setCompression(int level);
	void encode();
}
