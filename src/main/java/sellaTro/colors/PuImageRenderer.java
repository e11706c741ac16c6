package sellaTro.colors;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.util.ArrayList;
import java.util.List;

import jv.function.PuComplexFunction;
import jv.number.PuComplex;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Renders a domain coloring image of a complex function, possibly in a separate thread.
 */
public class PuImageRenderer extends Thread {

    /**
     * These are indices into the bounds array, whose order is REmin, IMmin, REmax, IMmax.
     */
    public final static byte REmin = 0;// coord min real part
    public final static byte IMmin = 1;// coord min complex part
    public final static byte REmax = 2;// coord max real part
    public final static byte IMmax = 3;// coord max complex part

    private int xPixel;
    private int yPixel;
    private double[] bounds;
    private boolean m_midpointEvaluation = true;
    private PuColorSchemeIf m_cs;
    private PuComplexFunction f;

    /** flag for spherical mode */
    private boolean sphereMode;

    private int m_noi = 1; // Number of Iterations

    private Image img;

    /**
     * bounds is kept by reference, and the color scheme and function are stored as given.
     */
    public PuImageRenderer(PuComplexFunction f, double[] bounds, int xPixel, int yPixel, int numOfIterations,
            PuColorSchemeIf cs, boolean sphereMode) {
        this.xPixel = xPixel;
        this.yPixel = yPixel;
        this.bounds = bounds;
        m_noi = numOfIterations;
        m_cs = cs;

        this.f = f;
        this.sphereMode = sphereMode;
    }

    @Override
    public void run() {
        // work on a private copy of the function
        PuComplexFunction f2 = new PuComplexFunction(1, 1);
        // Replacing f here means every later read of f in this thread sees the new object, not the
        // one passed to the constructor.
        f2.setExpression(f.getExpression());
        f = f2;
        renderImage();
    }

    private Image renderImage() {
        // This counts pixels; the log below reports 4 bytes per pixel.
        int bufSize = this.xPixel * this.yPixel;

        try {
            // The scheme is cloned per render. The cast requires m_cs to be a
            // PuAbstractColorScheme; a failure is caught below and leaves img unset.
            PuColorSchemeIf cs = (PuColorSchemeIf) ((PuAbstractColorScheme) m_cs).clone();

            PsDebug.notify("\n>>Compute new images with the following settings..." + "Domain size:\n\t reMin\t"
                    + bounds[0] + "\n\t reMax\t" + bounds[2] + "\n\t imMin\t" + bounds[1] + "\n\t imMax\t"
                    + bounds[3] + "#Pixel x: " + this.xPixel + "\n\t#Pixel y: " + this.yPixel + "Pixel buffer size: "
                    + (bufSize * 4) + "byte raw data.");

            PiVector pixBuffer = new PiVector(bufSize);

            PuComplex z = new PuComplex();
            PuComplex fz = new PuComplex();
            PdVector vWrapper = new PdVector(2);
            // xInc is positive when REmax > REmin. yInc is negative, so row 0 is at IMmax and rows
            // descend, e.g. IM range -1..1 over 200 rows gives -0.01.
            final double xInc = ((double) bounds[2] - bounds[0]) / xPixel;
            final double yInc = ((double) bounds[1] - bounds[3]) / yPixel;

            //if sphereMode is true, we are displaying on a sphere
            if (sphereMode) {
                // Sphere mode ignores REmin, REmax and IMmin. u spans [0, 1) across the width, and
                // v starts at IMmax and drops by 1 over the height.
                double xInc1 = ((double) 1.0) / xPixel;
                double yInc1 = ((double) -1.0) / yPixel;

                double u, v, newu, newv;
                double sx, sy, sz;

                for (int j = 0; j < yPixel; j++) {
                    for (int i = 0; i < xPixel; i++) {

                        u = i * xInc1;
                        v = bounds[3] + j * yInc1;

                        // convert to hemisphere coordinates
                        sx = Math.cos(2 * Math.PI * u) * Math.cos(Math.PI * (v - 0.5));
                        // Longitude is 2*pi*u and latitude is pi*(v - 0.5), which gives a point on
                        // the unit sphere.
                        sy = Math.sin(2 * Math.PI * u) * Math.cos(Math.PI * (v - 0.5));
                        sz = Math.sin(Math.PI * (v - 0.5));
                        // This is the stereographic projection from the pole (0, 0, 1). When sz is
                        // 1 the denominator is zero and the coordinates become infinite.
                        newu = sx / (1 - sz);
                        newv = sy / (1 - sz);

                        if (this.m_midpointEvaluation) {
                            u += xInc1 / 2.0;
                            v += yInc1 / 2.0;
                        }
                        z.set(newu, newv);
                        for (int l = 0; l < this.m_noi; l++) {
                            fz = f.eval(z);
                            z = fz;
                        }

                        vWrapper.m_data[0] = fz.re;
                        vWrapper.m_data[1] = fz.im;
                        // The buffer is row-major with xPixel entries per row.
                        pixBuffer.m_data[j * xPixel + i] = m_cs.getColor(vWrapper);
                    }
                }

            } else {
                for (int y = 0; y < yPixel; y++) {
                    for (int x = 0; x < xPixel; x++) {
                        // Determine the point in C where the pixel maps to:
                        double u = bounds[0] + x * xInc;
                        double v = bounds[3] + y * yInc;

                        // This samples the pixel centre instead of its top-left corner. Since yInc
                        // is negative, the centre lies below the row's start.
                        if (this.m_midpointEvaluation) {
                            u += xInc / 2.0;
                            v += yInc / 2.0;
                        }
                        z.set(u, v);
                        // Now iterate z[k +1] = f ( z[k] ), z[0] = z for k = 0, 1, 2...
                        for (int k = 0; k < this.m_noi; k++) {
                            fz = f.eval(z);
                            z = fz;
                        }
                        // Now we can do the coloring...
                        vWrapper.m_data[0] = fz.re;
                        vWrapper.m_data[1] = fz.im;
                        pixBuffer.m_data[y * xPixel + x] = cs.getColor(vWrapper);
                    }
                }
            }

            // Now that the buffer is filled, use it to create the sampling image...
            MemoryImageSource mis = new MemoryImageSource(xPixel, yPixel, pixBuffer.m_data, 0, this.xPixel);
            PsDebug.notify("...done.");

            // The int buffer is read in the default ARGB model with scanline width xPixel, so
            // alpha from the scheme is kept in this image.
            img = Toolkit.getDefaultToolkit().createImage(mis);

        } catch (Exception e) {
            // Errors are only printed, and the method still returns img, which is null if it was
            // never created.
            e.printStackTrace();
        }

        return img;
    }

    /**
     * Compute image in parallel using several threads.
     * @param f function to render
     * @param bounds bounds of the region to render (REmin, IMmin, REmax, IMmax)
     * @param xPixel width of the image
     * @param yPixel height of the image
     * @param numOfIterations number of iterations of function f
     * @param cs color scheme to use; this object is cloned to provide one color scheme object per thread.
     * @param sphereMode if not only a circle, but a sphere shall be colored
     * @param numOfThreads number of threads for parallelization; in sphere mode only one thread is used
     * @return the rendered image
     * @throws InterruptedException
     */
    private static Image computeImage(PuComplexFunction f, double[] bounds, int xPixel, int yPixel,
            int numOfIterations, PuAbstractColorScheme cs, boolean sphereMode, int numOfThreads)
            throws InterruptedException {
    	
    	PsDebug.notify("Using " + numOfThreads + " threads."); 
    	
        long start = System.currentTimeMillis();

        // Sphere mode always uses one thread, since its pixel mapping does not follow the strip
        // bounds.
        if (sphereMode) {
            numOfThreads = 1;
        }

        // Strip height uses integer division; the last strip takes the remainder, e.g. 100 rows on
        // 3 threads gives 33, 33 and 34.
        final int yInc = yPixel / numOfThreads;

        // Strips are cut from IMmax downward, matching the top-to-bottom row order.
        final double boundsInc = (bounds[3] - bounds[1]) / numOfThreads;
        List<PuImageRenderer> threads = new ArrayList<PuImageRenderer>(numOfThreads);
        // spawn numOfThreads-1 threads
        for (int i = 0; i < numOfThreads - 1; i++) {
            // Strip i covers imaginary parts from IMmax - (i+1)*boundsInc up to IMmax -
            // i*boundsInc.
            double[] curBounds = new double[] { bounds[0], bounds[3] - ((i + 1) * boundsInc), bounds[2],
                    bounds[3] - (i * boundsInc) };
            // each thread gets its own copy of the function and the color scheme
            try {
                PuComplexFunction f_copy = new PuComplexFunction(1, 1);
                f_copy.setExpression(f.getExpression());
                PuImageRenderer r = new PuImageRenderer(f_copy, curBounds, xPixel, yInc, numOfIterations,
                        (PuAbstractColorScheme) cs.clone(), sphereMode);
                threads.add(r);
                r.start();
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        // spawn remaining thread, do not clone function!
        double[] curBounds = new double[] { bounds[0], bounds[1], bounds[2],
                bounds[3] - ((numOfThreads - 1) * boundsInc) };
        // The bottom strip reaches down to IMmin, gets the leftover rows, and uses the caller's f
        // and cs objects directly.
        PuImageRenderer r = new PuImageRenderer(f, curBounds, xPixel, yPixel - ((numOfThreads - 1) * yInc),
                numOfIterations, cs, sphereMode);
        threads.add(r);
        r.start();

        // wait for all threads to terminate execution
        for (int i = 0; i < numOfThreads; i++) {
            // Every thread is joined before its image is read, so each img has been assigned by
            // then.
            threads.get(i).join();
        }

        // generate a single image
        BufferedImage bufImg = new BufferedImage(xPixel, yPixel, BufferedImage.TYPE_INT_RGB);
        Graphics g = bufImg.getGraphics();
        Image img;
        for (int i = 0; i < numOfThreads; i++) {
            img = threads.get(i).getImg();
            // Strip i is drawn at y = i * yInc, which matches the order the bounds were assigned
            // in.
            g.drawImage(img, 0, i * yInc, null);

        }

        long end = System.currentTimeMillis();
        PsDebug.message("Rendering took " + (end - start) + "ms");
        return (bufImg);
    }

    /**
     * Compute image using a single thread.
     * @param f function to render
     * @param bounds bounds of the region to render (REmin, IMmin, REmax, IMmax)
     * @param xPixel width of the image
     * @param yPixel height of the image
     * @param numOfIterations number of iterations of function f
     * @param cs color scheme to use
     * @param sphereMode if not only a circle, but a sphere shall be colored
     * @return the rendered image
     * @throws InterruptedException
     */
    public static Image computeImage(PuComplexFunction f, double[] bounds, int xPixel, int yPixel,
            int numOfIterations, PuAbstractColorScheme cs, boolean sphereMode) throws InterruptedException {
        // This delegates with one thread, so the whole image is rendered as a single strip.
        return computeImage(f, bounds, xPixel, yPixel, numOfIterations, cs, sphereMode, 1);
    }

    private Image getImg() {
        return img;
    }
}
