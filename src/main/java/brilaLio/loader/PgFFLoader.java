/*
 * Writes a per-element frame field of a parametrized geometry, with its covering data, to a text
 * file of "#count keyword" sections, and reads such a file back into the geometry. Saving counts
 * the sections, turns each element's two field vectors into angles and scale offsets relative to
 * an element edge, and then writes the covering lines. Reading walks the same sections in order
 * through one shared lookahead: readLine skips blank and "//" lines and counts lines, and
 * parseLine leaves the section count and keyword in fields that nested parsers overwrite. The
 * scale section multiplies vectors that the angle section or an earlier frame field must already
 * have set.
 */
package brilaLio.loader;

import devCovering.PgCovering;
import devCovering.PgFrameField;

import brilaLio.geom.PgParamGeom;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.StringTokenizer;

import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.number.PuString;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 * This Class loads a frame field file in format
 * <BR>
 * #n elementset
 * <BR> 
 * #n param_field
 * <BR>
 * i angle_0 angle_1
 * <BR>
 *  ...
 * <BR> 
 * #n scale_factor
 * <BR>
 * i scale_0 scale_1
 * <BR>
 *  ...
 * <BR> 
 * #n covering
 * <BR>
 * SymmetryOrder: ... <BR>
 * BranchPoints: ....
 * <BR>
 */
public class PgFFLoader {

	protected		int				m_numElements;
	/**
	 * Count from the last header parseLine accepted; nested parsing overwrites it, so callers pass
	 * or copy it before reading on.
	 */
	private			int 			m_numTags;
	/**
	 * Keyword from that same header, e.g. "matching" for "#3 matching".
	 */
	private 		String 			m_keyString;
	/**
	 * Counts every physical line readLine consumes, skipped ones included; read resets it to zero.
	 */
	private 		int 			m_lineNo;	   // line number, used in error messages


	/** 
	 * Save frame field at elements to file.
	 */
	public boolean saveFrameField(PgParamGeom geom, String fileName) {
		// Check input.
		if (geom == null) {
			PsDebug.warning("missing geometry controlPolygon to save.");
			return false;
		}
		if (fileName == null) {
			PsDebug.warning("missing fileName");
			return false;
		}
		// Any non-empty extension is accepted; it is not checked further.
		String ext = PsUtil.getFileExtension(fileName);
		if (PuString.isEmpty(ext)) {
			PsDebug.warning("missing extension in file name.");
			return false;
		}
		FileWriter writer = null;
		try {
			writer = new FileWriter(fileName);
			// Both lines start with "//", so readLine skips them when the file is read back.
			writer.write("// Save frame field of the geometry with the corresponding matching and branch point\n");
			writer.write("// author: Alex Sample\n");
			writeGeometry(writer, geom);
			writer.close();
		} catch(IOException ex) {
			PsDebug.warning("failed writing to outWriter,", ex);
			// The writer is closed quietly and the partially written file is left in place.
			if (writer != null)
				try {writer.close();} catch(IOException e) {}
			return false;
		}
		return true;
	}

	private void writeGeometry(Writer writer, PgParamGeom geom) throws IOException {
		// Count for the elementset header: one for the elements plus one each for a covering, a
		// finite frame scale factor and a frame field.
		int numTags = 0;
		++numTags;	// element
		if (geom.getCovering() != null)
			++numTags;	// Covering (Matching, Branch point, ...)
		if (!Double.isNaN(geom.getFrameScaleFactor()))
			++numTags;	// scale factor
		if (geom.getFrameField()!= null) {
			++numTags;	// u v corresponding to each element
		}

		writer.write(new StringBuilder("#").append(numTags).append(" elementset\n").toString());
		writer.write('\n');

		if (geom.getFrameField()!= null) {
			// Entries are null for unselected elements when some element carries tag 1; those
			// elements get no line in either section below.
			PdVector[] angleScale = computeAngleScale(geom);
			int numVec = angleScale.length;
			// Both headers carry the element count, not the number of lines written, so a header
			// can announce more entries than follow.
			writer.write(new StringBuilder("#").append(numVec).append(" param_field\n").toString());
			for (int i=0;i<numVec;i++){
				if (angleScale[i] != null) {
					writer.write(new StringBuilder().append(i).append(" ").append(angleScale[i].m_data[0]).append(" ").append(angleScale[i].m_data[1]).append("\n").toString());
				}
			}
			writer.write(new StringBuilder("#").append(numVec).append(" scale_factor\n").toString());
			for (int i=0;i<numVec;i++){
				if (angleScale[i] != null) {
					// Each line holds the length minus one of each field vector, e.g. 0.5 for
					// length 1.5, so unit vectors are written as 0.
					writer.write(new StringBuilder().append(i).append(" ").append(angleScale[i].m_data[2]).append(" ").append(angleScale[i].m_data[3]).append("\n").toString());
				}
			}
		}

		// Write Matching (Covering) if available.
		if (geom.getCovering() != null)
			writeCovering(writer, geom.getCovering());
	}

	private void writeCovering(Writer writer, PgCovering covering) throws IOException {
		// The symmetry order line is always counted; matching, branch points and branch types only
		// when present.
		int numTags = 0;
		++numTags;	// symmetry order
		if (covering.getMatching() != null)
			++numTags;	// matching
		if (covering.getBranchPoints() != null)
			++numTags;	// branchpoints
		if (covering.getBranchTypes() != null)
			++numTags;	// branchpoint types

		writer.write(new StringBuilder("#").append(numTags).append(" covering\n").toString());
		// parseCovering tells these "Key: values" lines from nested sections because they have no
		// leading '#'.
		writer.write(new StringBuilder("SymmetryOrder: ").append(covering.getSymmetryOrder()).append("\n").toString());
		if (covering.getBranchPoints() != null) {
			writer.write("BranchPoints: ");
			PiVector bp	= covering.getBranchPoints();
			int numBp		= bp == null ? 0 : bp.getSize();
			for (int b=0; b<numBp; ++b)
				writer.write(new StringBuilder().append(b > 0 ? " " : "").append(bp.m_data[b]).toString());
			writer.write("\n");
		}
		if (covering.getBranchTypes() != null) {
			writer.write("BranchTypes: ");
			PiVector bt  			= covering.getBranchTypes();
			int numBt			= bt == null ? 0 : bt.getSize();
			for (int b=0; b<numBt; ++b)
				writer.write(new StringBuilder().append(b > 0 ? " " : "").append(bt.m_data[b]).toString()); 
			writer.write("\n");
		}
		if (covering.getMatching() != null) {
			PiVector[] m	= covering.getMatching();
			int size		= m == null ? 0 : m.length;
			// Nested section whose count is the number of rows; each row goes on its own line and
			// may have any length.
			writer.write(new StringBuilder("#").append(size).append(" matching\n").toString());
			for (int i=0; i<size; ++i) {
				int dim = m[i].getSize();
				for (int j=0; j<dim; ++j)
					writer.write(new StringBuilder().append(j > 0 ? " " : "").append(m[i].m_data[j]).toString());
				writer.write("\n");
			}
		}
		writer.write("\n");
	}
	
	/**
	 * Returns one 4-vector per element: the oriented angles of field 0 and field 1 against the
	 * edge from the element's second to third vertex about the element normal, then each vector's
	 * length minus one. When any element has tag 1, the entries of all other elements are set to
	 * null. The frame field is read without a null check.
	 */
	public static PdVector[] computeAngleScale(PgParamGeom geom){
		
		PgFrameField ff 	= geom.getFrameField();
		int noe				= geom.getNumElements();
		PdVector[] vertex   = geom.getVertices();
		PiVector[] elt		= geom.getElements();
		PdVector[] normal	= geom.getElementNormals();
		PgVectorField[] field = ff.getFields();
		
		PdVector[] angle		= new PdVector[noe];	
		PdVector.realloc(angle, noe, 4);
		
		for (int i = 0; i < noe; i++) {
			// Vertex slots 1 and 2 define the reference edge; parseGeometry uses the same pair, so
			// changing them here breaks round trips.
			PdVector v0     = vertex[elt[i].m_data[1]];      
			PdVector v1     = vertex[elt[i].m_data[2]];
			PdVector diff   = PdVector.subNew(v1, v0);   
			angle[i].m_data[0] = PdVector.angleWithOrientation(diff,field[0].getVector(i) ,normal[i] );
			angle[i].m_data[1] = PdVector.angleWithOrientation(diff,field[1].getVector(i) ,normal[i] );
			
			// A unit vector is stored as 0; reading multiplies by one plus the stored value.
			angle[i].m_data[2] = field[0].getVector(i).length() -1 ; 
			angle[i].m_data[3] = field[1].getVector(i).length() -1 ;
		}
		
		// Detect if at least one element is selected (tag 1).
		boolean eltSelected = false;
		for (int i=0; i < noe; i++) {
			if (elt[i].hasTag(1)) {
				eltSelected = true;
				break;
			}
		}
		
		// if there is at least one, ignore all unselected elements.
		if (eltSelected) {
			// Nulling rather than removing keeps array positions equal to element indices, which
			// the writer prints as line indices.
			for (int i=0; i<noe; i++) {
				if (!elt[i].hasTag(1)) {
					angle[i] = null;
				} 
			}
		}
		return angle;
	} 




	/* Read and parse frame field files */

	/* 
	 * Read the next line ignoring empty lines and
	 * lines with comments, starting with //.
	 */
	private String readLine(
			BufferedReader in
			) throws IOException {
		String	line;

		do {
			++m_lineNo;
			line	= in.readLine();
			// Null only at end of input; callers read it as the end of the current section or of
			// the file.
			if(line == null) return null;
			line	= line.trim();
		} while((line.length() == 0) || line.startsWith("//"));
		return line;
	}

	private boolean parseLine(
			String line
			) {	   // just parse # numTags keyString

		// Accepts only "#count keyword" lines, e.g. "#12 matching" sets the count to 12 and the
		// keyword to "matching"; on false both fields keep their earlier values.
		if (!line.startsWith("#"))
			return false;
		int ind	= line.indexOf(' ');
		if (ind < 0 || line.length() <= ind -1)
			return false;
		try {
			m_numTags	= Integer.parseInt(line.substring(1, ind));
		} catch (NumberFormatException e) {
			return false;
		}
		// Everything after the first space is the keyword, so extra words stay part of it and fail
		// the exact comparisons.
		m_keyString	= line.substring(ind + 1);
		return true;
	}

	private void error(String errorMsg) {
		PsDebug.warning("Error in line " + m_lineNo + ": " + errorMsg);
	}


	/**
	 * Reads up to numTags sections after the elementset header and updates geom in place. The
	 * lookahead line is a local advanced inside each section, so every branch must leave it at the
	 * next header or at null. Returns false on a parse error, and also at end of input after it
	 * sets up the sparse field, the trust weights and the covering link.
	 */
	private boolean parseGeometry(
			BufferedReader	in, 
			int numTags, 
			PgParamGeom geom
			) throws IOException {
		int noe = geom.getNumElements();
		
		String line = readLine(in);
		for (int tag=0; tag<numTags; tag++) {
			if (line == null) {
				// Initiate the sparse frame field with the current vector field.
				PgVectorField field = (PgVectorField) geom.getFrameField().getField(0).clone();
				field.setGeometry(geom);
				geom.setSparseField(field);

				// Initiate the trust weights to full value on each element.
				PdVector trustWeight = new PdVector(noe);
				trustWeight.setConstant(1.);
				geom.setTrustWeights(trustWeight);
				
				// Make sure that the frame field refers to the current covering
				geom.getFrameField().setCovering(geom.getCovering());
				return false;
			}
			if (parseLine(line)) {
				if (m_keyString.equals("param_field")) {
					// Read in angles of the frame field
					PgVectorField field_0 = new PgVectorField(3, 1);
					PgVectorField field_1 = new PgVectorField(3, 1);
					field_0.setGeometry(geom);
					field_1.setGeometry(geom);
					PdVector[] vertex = geom.getVertices();
					PiVector[] elt = geom.getElements();
					PdVector[] normal	= geom.getElementNormals();
					
					if ((line = readLine(in)) == null) {
						error("vector expected");
						return false;
					}

					int elt_ind	= -1;
					// Entries must come in increasing element order without repeats, because the
					// line advances only when its index equals i. For lines "0 a b" and "2 c d",
					// element 0 reads the first line, element 1 is zeroed and element 2 reads the
					// second.
					for (int i = 0; i < noe; ++i) {
						StringTokenizer t	= new StringTokenizer(line == null ? "#" : line);
						// A header line or the end of input means the section has ended; elt_ind
						// keeps its last value, so no later element matches.
						if (line != null && !line.contains("#")) {
							try {
								elt_ind	= Integer.parseInt(t.nextToken());
							} catch(NumberFormatException f) {
								error("not a number: " + f.getMessage());
								return false;
							}
						}

						if (i == elt_ind) {
							// Read in two angles
							PdVector v0 = vertex[elt[i].m_data[1]];
							PdVector v1 = vertex[elt[i].m_data[2]];
							PdVector diff = PdVector.subNew(v1, v0);	// difference (aka tangent vector)
							// Normalizing makes each read vector independent of the edge length,
							// leaving its length to the scale section.
							diff.normalize();
							try {
								// Each angle rotates the edge about the element normal into the
								// field vector, the counterpart of the oriented angle measured in
								// computeAngleScale.
								PuVectorGeom.rotatePointAroundVector(field_0.getVector(i), diff, normal[i] , PuDouble.parseDouble(t.nextToken()));
								PuVectorGeom.rotatePointAroundVector(field_1.getVector(i), diff, normal[i] , PuDouble.parseDouble(t.nextToken()));
							} catch(NumberFormatException f) {
								error("not a number: " + f.getMessage());
								return false;
							}

							// The line read after the last entry is the next section header, or
							// null at end of input, which the tag loop then handles.
							line = readLine(in);
						} else {
							// no corresponding value in the file means that both vector on this element are null.
							field_0.getVector(i).setConstant(0.);
							field_1.getVector(i).setConstant(0.);
						}
					}

					// If frame field is not set, initiate it with the current vector field.
					if (geom.getFrameField() == null) {
						// Without an earlier frame field, elements that had no entry stay zero in
						// the new one.
						PgFrameField fField = new PgFrameField(geom.getCovering());
						fField.setField(0, field_0);
						fField.setField(1, field_1);
						geom.setFrameField(fField);
					} else {
						PgFrameField fField = geom.getFrameField();

						// set the new value 
						for (int i = 0; i < noe; ++i){
							// Zero vectors mark elements absent from the file, which keep their
							// previous vectors.
							if (Math.abs(field_0.getVector(i).length()) > 1e-10) {
								fField.getField(0).setVector(i, field_0.getVector(i));
								fField.getField(1).setVector(i, field_1.getVector(i));
							} // else keep the previous value which is the vector field.
						}
						geom.setFrameField(fField);
					}

				} else if (m_keyString.equals("scale_factor")) {
					// Read in scale factors
					if ((line = readLine(in)) == null) {
						error("vector expected");
						return false;
					}

					int elt_ind	= -1;
					for (int i = 0; i < noe; ++i) {
						StringTokenizer t	= new StringTokenizer(line);
						// A header line leaves elt_ind unchanged, so no later element matches and
						// the line is kept for the tag loop.
						if (!line.contains("#")) {
							try {
								elt_ind	= Integer.parseInt(t.nextToken());
							} catch(NumberFormatException f) {
								error("not a number: " + f.getMessage());
								return false;
							}
						}

						if (i == elt_ind) {
							// Read in two scale factors
							try {
								// Multiplies vectors already in the geometry's frame field, which
								// must exist by now; e.g. a stored 0.5 turns a unit vector into
								// one of length 1.5.
								geom.getFrameField().getField(0).getVector(i).multScalar(1 + PuDouble.parseDouble(t.nextToken()));
								geom.getFrameField().getField(1).getVector(i).multScalar(1 + PuDouble.parseDouble(t.nextToken()));
							} catch(NumberFormatException f) {
								error("not a number: " + f.getMessage());
								return false;
							}
							if ((line = readLine(in)) == null) {
								break;
							}
						}
					}
				}  else if (m_keyString.equals("covering")) {
					PgCovering covering = new PgCovering(geom, 0);
					// The covering header's count is the number of lines and nested sections
					// parseCovering reads.
					if (!parseCovering(in, m_numTags, covering))
						return false;
					// parseCovering keeps no lookahead, so the line after the covering block is
					// read here for the tag loop.
					line = readLine(in);
					geom.setCovering(covering);
					if (geom.getFrameField() != null)
						geom.getFrameField().setCovering(covering);
				}
			}
		}
		return true;
	}

	/**
	 * Reads numTags items, each a "Key: values" line or a nested "#n keyword" section; a line with
	 * any other key still uses up one item. Returns false when input ends early or a number fails
	 * to parse.
	 */
	private boolean parseCovering(BufferedReader in, int numTags, PgCovering covering) throws IOException {
		for (int tag=0; tag<numTags; tag++) {
			String line = readLine(in);
			if (line == null) {
				error("Covering expected");
				return false;
			}

			if (parseLine(line)) {
				if (m_keyString.equals("matching")) {
					int num				= m_numTags;
					PiVector[] matching = new PiVector[num];
					for (int i=0; i<num; ++i) {
						if ((line = readLine(in)) == null) {
							error("matching expected");
							return false;
						}
						StringTokenizer t	= new StringTokenizer(line);
						// Each row has as many entries as the line has tokens, e.g. "0 1 2" gives
						// a row of size 3.
						int dim 			= t.countTokens();
						matching[i]			= new PiVector(dim);
						for (int j=0; j<dim; ++j) {
							try {
								matching[i].m_data[j] = Integer.parseInt(t.nextToken());
							} catch(NumberFormatException e) {
								error("invalid matching: " + e.getMessage());
								return false;
							}
						}
					}
					covering.setMatching(matching);
				} else {
					// Unknown nested sections are skipped with their own count, so this block's
					// item count stays in step.
					if (!skip(in, m_numTags))
						return false;
				}
			} else {
				if (line.startsWith("SymmetryOrder:")) {
					try {
						// 14 is the length of "SymmetryOrder:", leaving only the order.
						int symm	= Integer.parseInt(line.substring(14).trim());
						covering.setSymmetryOrder(symm);
					} catch (NumberFormatException e) {
						error("invalid symmetry order: " + line.substring(14).trim());
						return false;
					}
				} else if (line.startsWith("BranchPoints:")) {
					// 13 and 12 below are the lengths of "BranchPoints:" and "BranchTypes:"; an
					// empty list gives a vector of size 0.
					StringTokenizer t	= new StringTokenizer(line.substring(13));
					int num				= t.countTokens();
					PiVector bp 		= new PiVector(num);
					for (int i=0 ;i<num; ++i) {
						try {
							bp.m_data[i] = Integer.parseInt(t.nextToken());
						} catch(NumberFormatException e) {
							error("invalid branch point: " + e.getMessage());
							return false;
						}
					}
					covering.setBranchPoints(bp);
				} else if (line.startsWith("BranchTypes:")) {
					StringTokenizer t	= new StringTokenizer(line.substring(12));
					int num				= t.countTokens();
					PiVector bp 		= new PiVector(num);
					for (int i=0 ;i<num; ++i) {
						try {
							bp.m_data[i] = Integer.parseInt(t.nextToken());
						} catch(NumberFormatException e) {
							error("invalid branch type: " + e.getMessage());
							return false;
						}
					}
					covering.setBranchTypes(bp);
				}
			}
		}
		return true;
	}


	/*
	 * Skip the given numTags unknown tags at the current reading position.
	 */
	private boolean skip(BufferedReader in, int numTags) throws IOException {
		// A header line counts as one item and then recursively consumes its own count; skip(3)
		// over "#2 a", x, y, z, w consumes all five lines.
		for (int i = 0; i < numTags; i++) {
			String line = readLine(in);
			if (line == null) {
				error("tag expected");
				return false;
			}
			if (parseLine(line)) {
				int num	= m_numTags;
				if (!skip(in, num)) 
					return false;
			}
		}
		return true;
	}


	/**
	 * Opens the file, requires an elementset header as its first significant line, and parses the
	 * sections into geom. Once that header is accepted it returns true whatever parseGeometry
	 * returns, and the reader is closed on every path.
	 */
	public boolean read(
			String fileName, 
			PgParamGeom geom
			) throws IOException {

		BufferedReader in = PsUtil.open(fileName);
		if (in == null) {
			PsDebug.warning("could not open = " + fileName);
			return false;
		}

		// Reset so error line numbers count from the top of each file this loader reads.
		m_lineNo=0;
		String line = readLine(in);
		// The elementset count bounds how many sections parseGeometry reads.
		if((line == null) || !parseLine(line) || !m_keyString.equals("elementset")) {
			error("geometries tag expected");
			try {in.close();} catch(IOException e) {}
			return false;
		}

		try {
			parseGeometry(in, m_numTags, geom);
		} finally {
			try {in.close();} catch(IOException e) {}
		}

		return true;

	}
}
