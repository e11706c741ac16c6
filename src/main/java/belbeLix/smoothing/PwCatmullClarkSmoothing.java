package belbeLix.smoothing;

import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * Smoothing of an element set by the vertex rule of Catmull-Clark subdivision, without refining:
 * an inner vertex P of valence n moves toward (F + 2R + (n-3)P)/n, with F the mean of the centres
 * of its elements and R the mean of the midpoints of its edges, and a border vertex toward
 * (A + 6P + B)/8, with A and B its neighbours along the border. Tangential smoothing keeps only
 * the part of each move in the tangent plane at the vertex.
 */
public class PwCatmullClarkSmoothing extends PjWorkshop {

	/** Part of the move toward the scheme's position made in one step (frame) of the smoothing. */
	public PuDouble m_frame;

	protected boolean m_tangential;

	/** The thread that smooths until stopped, or null. */
	private volatile Thread m_thread;

	public PwCatmullClarkSmoothing() {
		super("Catmull Clark Smoothing");
		m_frame = new PuDouble("Step size", this);
		m_frame.setDefBounds(0., 1., 0.05, 0.1);
		m_frame.setDefValue(1.);
		m_frame.init();
	}

	/** Moves the vertices only within their tangent planes, or freely. */
	public void setTangentialSmooth(boolean tangential) {
		m_tangential = tangential;
	}

	/** Smooths step after step in a thread of its own until stopSmoothing. */
	public void startSmoothing() {
		if (m_thread != null)
			return;
		m_thread = new Thread(() -> {
			while (m_thread == Thread.currentThread()) {
				oneStep();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "Catmull Clark smoothing");
		m_thread.start();
	}

	/** Stops the smoothing and waits for the step that runs. */
	public void stopSmoothing() {
		Thread t = m_thread;
		m_thread = null;
		if (t == null || t == Thread.currentThread())
			return;
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** One smoothing step of all vertices, computed from their old positions. */
	public synchronized void oneStep() {
		PgElementSet geom = (PgElementSet)m_geom;
		int nov = geom.getNumVertices();
		int noe = geom.getNumElements();
		PdVector[] vertex = geom.getVertices();
		PiVector[] element = geom.getElements();
		geom.makeEdgeStars();
		PiVector[] edge = geom.getEdges();
		int[] elementsAtEdge = new int[edge.length];
		for (PiVector e : geom.getElementEdges())
			for (int k : e.m_data)
				elementsAtEdge[k]++;

		PdVector[] faceSum = PdVector.realloc(null, nov, 3);
		PdVector[] midSum = PdVector.realloc(null, nov, 3);
		PdVector[] borderSum = PdVector.realloc(null, nov, 3);
		int[] numFaces = new int[nov], valence = new int[nov], numBorder = new int[nov];
		for (int i = 0; i < noe; i++) {
			PdVector centre = new PdVector(3);
			for (int v : element[i].m_data)
				centre.add(1. / element[i].getSize(), vertex[v]);
			for (int v : element[i].m_data) {
				faceSum[v].add(centre);
				numFaces[v]++;
			}
		}
		for (int k = 0; k < edge.length; k++) {
			int a = edge[k].m_data[0], b = edge[k].m_data[1];
			PdVector mid = PdVector.blendNew(.5, vertex[a], .5, vertex[b]);
			midSum[a].add(mid);
			midSum[b].add(mid);
			valence[a]++;
			valence[b]++;
			if (elementsAtEdge[k] == 1) {
				borderSum[a].add(vertex[b]);
				borderSum[b].add(vertex[a]);
				numBorder[a]++;
				numBorder[b]++;
			}
		}

		if (m_tangential)
			geom.makeVertexNormals();
		double step = m_frame.getValue();
		PdVector[] move = PdVector.realloc(null, nov, 3);
		for (int v = 0; v < nov; v++) {
			int n = valence[v];
			if (numBorder[v] == 0 && n > 0)
				move[v].blend(1. / (n * numFaces[v]), faceSum[v], 2. / (n * n), midSum[v], (n - 3.) / n, vertex[v]);
			else if (numBorder[v] == 2)
				move[v].blend(1. / 8., borderSum[v], 6. / 8., vertex[v]);
			else
				continue;
			move[v].sub(vertex[v]);
			if (m_tangential) {
				PdVector normal = geom.getVertexNormal(v);
				move[v].add(-move[v].dot(normal), normal);
			}
		}
		for (int v = 0; v < nov; v++)
			vertex[v].add(step, move[v]);
		geom.update(geom);
	}
}
