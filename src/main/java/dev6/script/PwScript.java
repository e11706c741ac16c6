package dev6.script;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;

import jvx.project.PjWorkshop;

/**
 * Workshop running a user supplied JavaScript on the current geometry.
 */
public class PwScript extends PjWorkshop {

	private String m_script;
	protected boolean m_useImporter = false;

	public static final String example0 = "";

	public static final String example1 = 
	"importClass(Packages.jv.object.PsObject);" +
	"\n\n" +
	"// Select all elements whose normals point to the camera\n" +
	"for (var i=0; i<geom.getNumElements(); i++) {\n" +
	"	if (disp.getCamera().getViewDir().dot(geom.getElementNormal(i)) < 0) {\n" +
	"		geom.setTagElement(i, PsObject.IS_SELECTED);\n" +
	"	}\n" +
	"}\n";

	public static final String example2 = 
	"importPackage(Packages.java.awt);" +
	"\n\n" +
	"// add 0.05 to the hue of each element's color\n" +
	"for (var i=0; i < geom.getNumElements(); i++) {\n" +
	"	var c = geom.getElementColor(i);\n" +
	"	var red = c.getRed();\n" +
	"	var green = c.getGreen();\n" +
	"	var blue = c.getBlue();\n" +
	"	var hsb = Color.RGBtoHSB(red, green, blue, null);\n" +
	"	var newRGB = Color.HSBtoRGB((hsb[0]+0.05), hsb[1], hsb[2]);\n" +
	"	geom.setElementColor(i, new Color(newRGB));\n" +
	"}";

	/**
	 * This array is static, so edited scripts stored by any info panel are shared by every
	 * workshop instance.
	 */
	public static String[] m_example = {
	example0,
	example1,
	example2
	};

	// constructor
	public PwScript( String name){
		// Only an exact PwScript runs init() here; subclasses call init() themselves once their
		// own fields are set.
		super( name);
		if( getClass() == PwScript.class)
			init();
	}

	public PwScript( String name, PgElementSet geom){
		this( name);
		setGeometry( geom);
	}

	/**
	 * Get readable name of this workshop.
	 * @return name
	 */
	public String getName(){
		return "Script workshop";
	}

	/**
	 * Start the script workshop.
	 * @return result message, may be null.
	 */
	public String start() {
		ScriptEngine jsEngine;

		// get engine by name
		jsEngine = new ScriptEngineManager().getEngineByName("JavaScript");
		
		// put current objects into the Java-script engine
		jsEngine.put("geom", m_geom);
		jsEngine.put("disp", m_display);
		jsEngine.put("PdVector", new PdVector(0));

		try {
			String scriptWithImporter = 
				"var imp = new JavaImporter(); " +
				"with (imp) {" +
				m_script +
				"}";
			Object returnValue;
			// The importer variant wraps the script in a with block over a JavaImporter, so
			// packages the script imports resolve without the Packages prefix.
			returnValue = jsEngine.eval(m_useImporter ? scriptWithImporter : m_script);

			// update geometry to notify also visual representation
			m_geom.update(m_geom);
			if (returnValue == null) return null;
			return returnValue.toString();
		} catch (ScriptException ex) {
			String message = ex.getMessage();
			int index = message.indexOf(":");
			// Drops the message up to its first colon and the character after it; a message
			// without a colon stays whole.
			return index < 0 ? message : message.substring(index + 2);
		}
	}	

	/**
	 * Set script.
	 * @param script
	 */
	public void setScript(String script){
		m_script = script;
	}
	
	/**
	 * Reset the geometry from the copy saved in the Workshop.
	 */
	public void reset(){
		// The saved copy is restored only when both the geometry and the saved copy exist;
		// otherwise nothing happens.
		if (m_geom != null && m_geomSave != null) {
			m_geom.copy(m_geomSave);
			m_geom.update(m_geom);
		}
	}
}
