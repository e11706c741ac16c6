package brilaLio.loader;

import brilaLio.geom.PgParamGeom;

import jv.loader.PgLoader;
import jv.loader.PjImportModel;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;

/**
 * Load/save job for geometries, additionally supporting parameterized
 * geometries of type PgParamGeom in the .gp format.
 */
public class PjImportParamModel extends PjImportModel { 
	
	/**
	 * When true, saving writes .gp and the load dialog also offers .gp files.
	 */
	protected boolean m_saveAsGp = true;
	
	public PjImportParamModel() {
	}
	
	/**
	 * Load geometry from input string supposed to be the name of a file.
	 * @param fullFileName input string (file name or url).
	 * @return false if some error occurs, true otherwise.
	 */
	public boolean load(String fullFileName)  {
		// Only names ending in ".gp" use the parameterization loader; others go to the generic
		// importer. Only the first geometry in the file is kept.
		if (!fullFileName.endsWith(".gp"))
			return super.load(fullFileName);
		PgGpLoader loader = new PgGpLoader();
		PgParamGeom[] geoms = loader.loadGeometries(fullFileName);
		if (geoms==null || geoms.length==0)  {
			PsDebug.warning("No geometry found in file.");
			return false;
		} 
		setGeometry(geoms[0]);
		setFileName(fullFileName);
		// Notifies listeners; the panel then shows the new file name.
		update(this);
		return true;
	}

	/**
	 * Set geometry of this job.
	 * @return true
	 */
	public boolean setGeometry(PgGeometryIf geomNew)  {
		// Stores the reference only, with no update sent.
		m_geom=geomNew;
		return true;
	}
	
	public void setSaveAsGp(boolean saveAsGp)  {
		m_saveAsGp = saveAsGp;
	}

	/**
	 * Save geometry to file, in .gp format if enabled, otherwise with PgLoader.
	 */
	public boolean saveFile(String filename)  {
		if (m_geom == null)  {
			PsDebug.warning("Missing geometry to save.");
			return false;
		}  else if (m_saveAsGp)  {
			if (!(m_geom instanceof PgParamGeom))  {
				PsDebug.warning("Geometry must be instance of PgParamGeom");
				return false;
			}
			PgGpLoader loader = new PgGpLoader();
			PgParamGeom[] geoms = new PgParamGeom[1];
			geoms[0] = (PgParamGeom)m_geom;
			return loader.writeGeometries(geoms, filename);
		}  else  {
			PgLoader loader = new PgLoader();
			PgGeometryIf[] geoms = new PgGeometryIf[1];
			geoms[0] = m_geom;
			return loader.saveGeometry(geoms, filename);
		}
	}

}
