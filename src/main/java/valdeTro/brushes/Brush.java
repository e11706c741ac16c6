package valdeTro.brushes;

import valdeTro.retargeting.PuRetargeting;
import valdeTro.util.PuUtil;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.object.PsObject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * A brush deforms the per-element gradients of a region: it gives each element a linear map of
 * space, and every gradient vector of the element is taken through that map, in full on the marked
 * elements and fading out to the brush radius around their vertices. Retargeting then integrates
 * the changed gradients. Each brush has one parameter, shown by its info panel.
 */
public abstract class Brush extends PsObject {

	protected int m_type;
	protected PuDouble m_parameter;

	protected Brush(String name, int type, String parameter, double min, double max, double value) {
		setName(name);
		m_type = type;
		m_parameter = new PuDouble(parameter, this);
		m_parameter.setDefBounds(min, max, (max-min)/100, (max-min)/10);
		m_parameter.setDefValue(value);
		m_parameter.init();
	}

	public int getType() {
		return m_type;
	}

	public PuDouble getParameter() {
		return m_parameter;
	}

	/**
	 * The linear map of each of the given elements.
	 * @param domain the mesh of the gradients
	 * @param elements the elements the brush reaches
	 * @param frames the local frames of the elements: two principal directions and the normal
	 */
	protected abstract PdMatrix[] transforms(PgElementSet domain, PiVector elements, PgVectorField[] frames);

	/**
	 * Deforms the gradient fields on the marked elements and, fading out, on the elements within
	 * radius of their vertices. Returns for each element of the domain the strength the brush had
	 * there, from 0 (untouched) to 1.
	 */
	public double[] apply(PgElementSet domain, PgVectorField[] gradients, int[] marked, double radius, PgVectorField[] frames) {
		PiVector vertices = new PiVector();
		boolean[] isVertex = new boolean[domain.getNumVertices()];
		for (int e : marked)
			for (int v : domain.getElement(e).m_data)
				if (!isVertex[v]) {
					isVertex[v] = true;
					vertices.addEntry(v);
				}
		// weights 1 + (1 - d/radius) fall from 2 at the vertices to 1 at the radius
		double[] strength = radius > 0 ? PuRetargeting.computeWeightsFromVertices(domain, vertices, 1.0, radius).m_data : new double[domain.getNumElements()];
		PiVector elements = new PiVector();
		for (int e=0; e<strength.length; ++e) {
			strength[e] = Math.max(0, strength[e]-1);
			if (strength[e] > 0)
				elements.addEntry(e);
		}
		for (int e : marked) {
			if (strength[e] == 0)
				elements.addEntry(e);
			strength[e] = 1;
		}
		PdMatrix[] maps = transforms(domain, elements, frames);
		for (int i=0; i<elements.getSize(); ++i) {
			int e = elements.getEntry(i);
			for (PgVectorField field : gradients) {
				PdVector g = field.getVector(e);
				field.setVector(e, PuUtil.interpolate(maps[i].leftMultMatrix(null, g), g, strength[e]));
			}
		}
		return strength;
	}
}
