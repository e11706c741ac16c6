package sellaTro.colors;

import java.util.Vector;

import jv.number.PuBoolean;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;

public class PuColorSchemeManager extends PsObject {
	// =========================================
	// FIELDS
	// =========================================
	Vector m_bkgColorSchemes;

	Vector m_ftrColorSchemes;

	/**
	 * The first background scheme until the info panel selects another. The composed scheme
	 * dereferences it on every call.
	 */
	PuColorSchemeIf	m_activeBkgColorScheme;
	
	/**
	 * One PuBoolean flag per feature scheme, matched by index, so the feature list must not change
	 * after construction.
	 */
	Vector m_activeFtrColorSchemes;
	
	// =========================================
	// CLASS METHODS
	// =========================================
	public PuColorSchemeManager(Vector bkgColorSchemes, Vector ftrColorSchemes) {
		m_bkgColorSchemes = bkgColorSchemes;		
		m_ftrColorSchemes = ftrColorSchemes;
		if (m_bkgColorSchemes.size() > 0)
			m_activeBkgColorScheme = (PuColorSchemeIf) m_bkgColorSchemes.get(0);
		
		// init active feature color schemes (all are disabled initially)
		m_activeFtrColorSchemes = new Vector(m_ftrColorSchemes.size());
		for (int i=0; i<m_ftrColorSchemes.size(); i++) {
			// The manager is the flag's parent, so toggling the flag reaches update() below.
			m_activeFtrColorSchemes.add(new PuBoolean(" ", this, false));
		}
		
		// listen to all color scheme updates
		for (Object cs : m_bkgColorSchemes) {
			((PuAbstractColorScheme)cs).addUpdateListener(this);
		}
		for (Object cs : m_ftrColorSchemes) {
			((PuAbstractColorScheme)cs).addUpdateListener(this);
		}
	}
	
	public void enableFtrCS(PuColorSchemeIf ftrCS) {
		// Matched with equals, and a scheme not in the list is ignored.
		int index = m_ftrColorSchemes.indexOf(ftrCS);
		
		if (index != -1) {
			// color scheme has been found
			((PuBoolean)m_activeFtrColorSchemes.get(index)).setState(true);
		}
	}
	
	public void disableFtrCS(PuColorSchemeIf ftrCS) {
		int index = m_ftrColorSchemes.indexOf(ftrCS);
		
		if (index != -1) {
			((PuBoolean)m_activeFtrColorSchemes.get(index)).setState(false);
		}
	}
	
	public PuColorSchemeIf getActiveBkgCS() {
		return m_activeBkgColorScheme;
	}
	
	public Vector getActiveFtrCSs() {
		Vector activeFtrCSList = new Vector();
		
		for (int i=0; i < m_ftrColorSchemes.size(); i++) {
			if (((PuBoolean)m_activeFtrColorSchemes.get(i)).getState()) {
				activeFtrCSList.add(m_ftrColorSchemes.get(i));
			}
		}
		
		return activeFtrCSList;
	}
	
	public PuAbstractColorScheme getComposedColorScheme() {
		// Reads the manager state on each call, so later selection or flag changes take effect
		// without building a new composed scheme. It is a PuAbstractColorScheme, which the
		// renderer needs.
		PuAbstractColorScheme cs = new PuAbstractColorScheme(PuAbstractColorScheme.DIMENSIONLESS, null) {
			// dimension depends on the bkg color scheme
			public String getName() { return null; };
			public int getDimension() {return m_activeBkgColorScheme.getDimension(); };
			public int getColor(PdVector v) {
				// init with bkg color scheme
				int col = m_activeBkgColorScheme.getColor(v);
				
				// color with all active foreground color schemes
				for (int i=0, size=m_ftrColorSchemes.size(); i<size; i++) {
					if (((PuBoolean)m_activeFtrColorSchemes.get(i)).getState()) {
						PuColorSchemeIf cs = (PuColorSchemeIf)m_ftrColorSchemes.get(i);
						// Active features are applied in list order, each blended over the color
						// built so far.
						col = PuColorUtil.blendOver(cs.getColor(v), col);
					}
				}
				
				return col;
			}
		};
		
		return cs;
	}
	
	// =========================================
	// UPDATE METHODS
	// =========================================
	public boolean update(Object event) {
		// Changes from any scheme or flag are forwarded with the manager itself as the event.
		if (m_bkgColorSchemes.contains(event) || 
				m_activeFtrColorSchemes.contains(event) || 
				m_ftrColorSchemes.contains(event)) {
			PsDebug.notify("Color Scheme updated");
			return super.update(this);
		}
		return super.update(event);
	}
}
