package devGraph;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * A graph on an element set: its nodes are the vertices (based on 0) or the elements (based on 1)
 * of the geometry.
 */
public class PgGraphOnElementSet extends PgAbstractGraph {
	/** The element set the nodes belong to. */
	protected PgElementSet	m_geom;
	/** 0: the nodes are the vertices, 1: the nodes are the elements. */
	protected int			m_basedOn;

	public PgGraphOnElementSet(PgElementSet geom, int basedOn) {
		m_geom = geom;
		m_basedOn = basedOn;
		setNumNodes(basedOn == 0 ? geom.getNumVertices() : geom.getNumElements());
	}

	public PgElementSet getGeometry() {
		return m_geom;
	}

	/** 0 where the nodes are the vertices, 1 where they are the elements. */
	public int getBasedOn() {
		return m_basedOn;
	}

	/** A new graph on the same geometry with the same edges and tree parents. */
	public static PgGraphOnElementSet copyNew(PgGraphOnElementSet g) {
		PgGraphOnElementSet c = new PgGraphOnElementSet(g.m_geom, g.m_basedOn);
		for (int i=0; i<g.m_numNodes; i++)
			c.m_neighbour[i] = PiVector.copyNew(g.m_neighbour[i]);
		c.m_parent = PiVector.copyNew(g.m_parent);
		c.setName(g.getName());
		return c;
	}

	/**
	 * A geometry to show the graph: a polygon set with one segment per edge, between the nodes'
	 * positions (the vertex, or the centre of the element).
	 */
	public PgPointSet getVisualizingGeometry() {
		PgPolygonSet ps = new PgPolygonSet(m_geom.getDimOfVertices());
		ps.setName(getName());
		ps.setGlobalPolygonColor(Color.magenta);
		PiVector index = new PiVector(m_numNodes);
		index.setConstant(-1);
		for (int i=0; i<m_numNodes; i++) {
			for (int j : m_neighbour[i].m_data) {
				if (j < i)
					continue;
				for (int n : new int[] {i, j}) {
					if (index.m_data[n] < 0)
						index.m_data[n] = ps.addVertex(getPosition(n));
				}
				ps.addPolygon(new PiVector(index.m_data[i], index.m_data[j]));
			}
		}
		return ps;
	}

	/** The position of a node: its vertex, or the centre of its element. */
	private PdVector getPosition(int node) {
		if (m_basedOn == 0)
			return m_geom.getVertex(node);
		int[] e = m_geom.getElement(node).m_data;
		PdVector c = new PdVector(m_geom.getDimOfVertices());
		for (int v : e)
			c.add(1./e.length, m_geom.getVertex(v));
		return c;
	}
}
