/*
 * Reads parameterization data from a sectioned text file into a PgParamGeom. readInformation scans
 * for the Faces count and the [Pjumps], [Theta] and [Singularities] sections. It turns the jumps
 * into a per-edge matching, the angles into two perpendicular frame fields, and the singularities
 * into branch points and types, then attaches a new PgCovering. A second, tag-based format of "#n
 * keyword" headers is handled by parseGeometry, parseCovering and skip. These share m_numTags,
 * m_keyString and m_lineNo through parseLine and readLine, so a caller must copy m_numTags before
 * any nested parse overwrites it.
 */
package brilaLio.loader;

import devCovering.PgCovering;
import devCovering.PgFrameField;

import brilaLio.geom.PgParamGeom;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.StringTokenizer;

import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 * Loader for frame fields and covering data of a parameterization.
 */
public class PgNdfLoader
{
	protected int m_numElements;

	/**
	 * Set by parseLine to the count n of a "#n keyword" header; any nested header overwrites it.
	 */
	private int m_numTags;	// number of records following a tag
	private String m_keyString;	// last read keyword (tag name)
	/**
	 * Counts every physical line readLine consumes, skipped blank and comment lines included, so
	 * warnings point at the last line read.
	 */
	private int m_lineNo;	// number of last read line

	private void error(String errorMsg)  {
		PsDebug.warning("Error in line "+m_lineNo+": "+errorMsg);
	}
	
	/**
	 * Splits a header such as "#3 covering" into m_numTags=3 and m_keyString="covering"; returns
	 * false without setting either field when the line lacks the leading '#' or a space, or the
	 * count is not an integer.
	 */
	private boolean parseLine(String line)  {
		if (!line.startsWith("#"))
			return false;
		int ind = line.indexOf(' ');
		if (ind<0 || line.length()<=ind-1)  // something wrong with line
			return false;
		try {
			m_numTags = Integer.parseInt(line.substring(1, ind));
		} catch (NumberFormatException e)  {
			return false;  // something wrong with line
		}
		m_keyString = line.substring(ind+1);
		return true;
	}
	
	/**
	 * Returns the next trimmed line that is neither empty nor starts with "//", or null at end of
	 * input.
	 */
	private String readLine(BufferedReader in) throws IOException  {
		String line;
		do {  // read next line, skip empty ones and comments
			m_lineNo++;
			line = in.readLine();
			if (line == null)
				return null;
			line = line.trim();
		} while (line.length() == 0 || line.startsWith("//"));
		return line;
	}
		
	/**
	 * Reads numTags top-level tags into geom. The first line is read ahead, and each known branch
	 * leaves line on the first line after its data; an unrecognised line or keyword leaves line
	 * unchanged for the next iteration.
	 */
	private boolean parseGeometry(BufferedReader in, int numTags, PgParamGeom geom) 
	throws IOException  {
		int noe = geom.getNumElements();
		String line = readLine(in);
		for (int tag=0; tag<numTags; tag++)  {
			// Input ended before all tags were read: a copy of field 0 of the existing frame field
			// becomes the sparse field, every element gets trust weight 1.0, and false is
			// returned; geom must already have a frame field here.
			if (line == null)  {
				PgVectorField field;
				field = (PgVectorField) geom.getFrameField().getField(0).clone();
				field.setGeometry(geom);
				geom.setSparseField(field);
				PdVector trustWeight = new PdVector(noe);
				trustWeight.setConstant(1.0);
				geom.setTrustWeights(trustWeight);
				geom.getFrameField().setCovering(geom.getCovering());
				return false;
			}
			if (parseLine(line))  {
				if (m_keyString.equals("param_field"))  {  // parameterization field
					PgVectorField field0 = new PgVectorField(3, 1);
					PgVectorField field1 = new PgVectorField(3, 1);
					field0.setGeometry(geom);
					field1.setGeometry(geom);
					PdVector[] vertex = geom.getVertices();
					PiVector[] elt = geom.getElements();
					PdVector[] normal = geom.getElementNormals();
					if ((line=readLine(in)) == null)  {
						error("vector expected");
						return false;
					}
					int elt_ind = -1;
					// Data lines read "element angle0 angle1" and must come in increasing element
					// order. A line is consumed only when i reaches its element index; a header
					// line (containing '#') or end of input keeps elt_ind at its last value, so no
					// later element matches. Elements without a line get zero vectors.
					for (int i=0; i<noe; i++)  { // read parameterization vector for every element
						StringTokenizer t = new StringTokenizer(line == null ? "#" : line);
						if (line != null && !line.contains("#"))
							elt_ind = Integer.parseInt(t.nextToken());
						if (i == elt_ind)  {  // read next parameterization vector
							// Each vector is the unit direction from the element's second to third
							// vertex, rotated about the element normal by the parsed angle.
							int j0 = elt[i].m_data[1], j1 = elt[i].m_data[2];
							PdVector v0 = vertex[j0];
							PdVector v1 = vertex[j1];
							PdVector diff = PdVector.subNew(v1, v0);
							diff.normalize();
							try {  // parse both vectors within one element
								PuVectorGeom.rotatePointAroundVector(field0.getVector(i), diff, normal[i], PuDouble.parseDouble(t.nextToken()));
								PuVectorGeom.rotatePointAroundVector(field1.getVector(i), diff, normal[i], PuDouble.parseDouble(t.nextToken()));
							} catch (NumberFormatException f)  {
								error("not a number: "+f.getMessage());
								return false;
							}
							// After the loop, line holds the first line past the data, usually the
							// next tag, or null at end of input.
							line = readLine(in);
						}
						else  {  // no parameterization data available
							field0.getVector(i).setConstant(0);
							field1.getVector(i).setConstant(0);
						}
					}
					if (geom.getFrameField() == null)  {  // create new frame field
						PgFrameField fField = new PgFrameField(geom.getCovering());
						fField.setField(0, field0);
						fField.setField(1, field1);
						geom.setFrameField(fField);
					}
					else  {  // add to existing frame field
						PgFrameField fField = geom.getFrameField();
						for (int i=0; i<noe; i++)  {
							// Copies only elements that had a data line: rotated unit vectors have
							// length 1, while unlisted ones were set to zero.
							if (Math.abs(field0.getVector(i).length()) > 1e-10)  {
								fField.getField(0).setVector(i, field0.getVector(i));
								fField.getField(1).setVector(i, field1.getVector(i));
							}
						}
						geom.setFrameField(fField);
					}
				}
				else if (m_keyString.equals("scale_factor"))  {  // scale factors of the frame field
					if ((line=readLine(in)) == null)  {
						error("vector expected");
						return false;
					}
					int elt_ind = -1;
					// Uses the same sparse, increasing-order lines as param_field. Element i's two
					// frame vectors are scaled by 1 plus the factor, so 0.25 gives 1.25 and -1
					// gives zero. Needs an existing frame field; end of input right after a data
					// line is an error here.
					for (int i=0; i<noe; i++)  { // read scale factors for every element
						StringTokenizer t = new StringTokenizer(line);
						if (!line.contains("#"))
							elt_ind = Integer.parseInt(t.nextToken());
						if (i == elt_ind)  {  // read next scale factors
							try {  // parse both scale factors within one element
								geom.getFrameField().getField(0).getVector(i).multScalar(1+PuDouble.parseDouble(t.nextToken()));
								geom.getFrameField().getField(1).getVector(i).multScalar(1+PuDouble.parseDouble(t.nextToken()));
							} catch (NumberFormatException f)  {
								error("not a number: "+f.getMessage());
								return false;
							}
							if ((line=readLine(in)) == null)  {
								error("vector expected");
								return false;
							}
						}
					}
				}
				else if (m_keyString.equals("covering"))  {  // covering spaces
					PgCovering covering = new PgCovering(geom, 0);
					if (!parseCovering(in, m_numTags, covering))
						return false;
					// parseCovering consumed exactly its own records, so this line is the next
					// top-level tag.
					line = readLine(in);
					geom.setCovering(covering);
				}
			}
		}
		return true;
	}

	/**
	 * Reads numTags covering records. Each is a "#n matching" header with n lines of integers,
	 * another header skipped with all its nested records, or a SymmetryOrder:, BranchPoints: or
	 * BranchTypes: line; any other line still counts as one record.
	 */
	private boolean parseCovering(BufferedReader in, int numTags, PgCovering covering) 
	throws IOException  {
		for (int tag=0; tag<numTags; tag++)  { // cover through subtags
			String line = readLine(in);
			if (line == null)  {
				error("Covering expected");
				return false;
			}
			if (parseLine(line))  {
				if (m_keyString.equals("matching"))  {  // matching table
					int num = m_numTags;
					PiVector[] matching = new PiVector[num];
					for (int i=0; i< num; i++) {
						if ((line=readLine(in)) == null)  {
							error("matching expected");
							return false;
						}
						StringTokenizer t = new StringTokenizer(line);
						int dim = t.countTokens();
						// Each matching row gets as many entries as its line has tokens, so rows
						// may differ in length.
						matching[i] = new PiVector(dim);
						for (int j=0; j<dim; j++)  {  // read whole matching
							try {
								matching[i].m_data[j] = Integer.parseInt(t.nextToken());
							} catch (NumberFormatException e)  {
								error("invalid matching: "+e.getMessage());
								return false;
							}
						}
					}
					covering.setMatching(matching);
				}
				else if (!skip(in, m_numTags))
					return false;
			}
			else if (line.startsWith("SymmetryOrder:"))  {
				try {
					// 14 is the length of "SymmetryOrder:", so "SymmetryOrder: 4" yields 4.
					int symm = Integer.parseInt(line.substring(14).trim());
					covering.setSymmetryOrder(symm);
				} catch (NumberFormatException e)  {
					error("invalid symmetry order: "+line.substring(14).trim());
					return false;
				}
			}
			else if (line.startsWith("BranchPoints:"))  {
				// 13 here and 12 below are the lengths of "BranchPoints:" and "BranchTypes:"; the
				// remaining whitespace-separated integers fill the vector.
				StringTokenizer t = new StringTokenizer(line.substring(13));
				int num = t.countTokens();
				PiVector bp = new PiVector(num);
				for (int i=0; i<num; i++)  {
					try {
						bp.m_data[i] = Integer.parseInt(t.nextToken());
					} catch (NumberFormatException e)  {
						error("invalid branch point: "+e.getMessage());
						return false;
					}
				}
				covering.setBranchPoints(bp);
			}
			else if (line.startsWith("BranchTypes:"))  {
				StringTokenizer t = new StringTokenizer(line.substring(12));
				int num = t.countTokens();
				PiVector bp = new PiVector(num);
				for (int i=0; i<num; i++)  {
					try {
						bp.m_data[i] = Integer.parseInt(t.nextToken());
					} catch (NumberFormatException e)  {
						error("invalid branch type: "+e.getMessage());
						return false;
					}
				}
				covering.setBranchTypes(bp);
			}
		}
		return true;
	}

	/**
	 * Consumes numTags records, where a "#n name" header counts as one record and recursively
	 * consumes its own n records; e.g. for skip(1), "#1 a", "#1 b", "x" is a single record
	 * spanning three lines.
	 */
	private boolean skip(BufferedReader in, int numTags) throws IOException  {
		for (int i=0; i<numTags; i++)  {
			String line = readLine(in);
			if (line == null)  {
				error("tag expected");
				return false;
			}
			if (parseLine(line))  {
				int num = m_numTags;
				if (!skip(in, num))
					return false;
			}
		}
		return true;
	}

	public boolean read(String fileName, PgParamGeom geom) throws IOException {
		return readInformation(fileName, geom);
	}

	/**
	 * Scans for a line containing "Faces", then one containing "Singularities", then [Pjumps],
	 * [Theta] and [Singularities] in that order. The stream is closed in the finally block on
	 * every return or exception.
	 */
	public boolean readInformation(String fileName, PgParamGeom geom) throws IOException {
		int i, j;
		String jumps;
		String[] jumpArray;

		BufferedReader in = PsUtil.open(fileName);
		if (in == null)  {
			PsDebug.warning("could not open = "+fileName);
			return false;
		}
		try {
		
		m_lineNo = 0;

		String line;
		// reach number of faces
		line = readLine(in);
		while (!line.contains("Faces"))
			line = readLine(in);

		// The count must start at the seventh character, as in "Faces 120"; any other character
		// there makes parseInt throw.
		int numElements = Integer.parseInt(line.substring(6));

		// reach pjumps
		while (!line.contains("Singularities"))
			line = readLine(in); // skip to [Pjumps]
		while (!line.equals("[Pjumps]"))
			line = readLine(in);

		// read jump values
		line = readLine(in);
		// Drops the first seven characters and splits the rest on ';'. For "[1;0;-1;]" the entries
		// become "1", "0", "-1" and a final "]" that is not counted, so numEdge is 3.
		jumps = line.substring(7);
		jumpArray = jumps.split(";");
		jumpArray[0] = jumpArray[0].substring(1); // get rid of '['
		int numEdge = jumpArray.length - 1; // last entry is not a jump value
		// A mismatch is only warned about; the loop below still reads one value per edge it
		// visits.
		int numGeomEdge = geom.getNumEdges();
		if (numEdge != numGeomEdge)
			PsDebug.warning("Number of edges does not agree");

		// set matching
		PiVector[] element = geom.getElements();
		PiVector[] neighbor = geom.getNeighbours();
		boolean[] checked = new boolean[numElements];
		PiVector[] matching = new PiVector[numElements];
		PiVector.realloc(matching, numElements, 3);
		int index = 0;
		// Local edge slots are visited in the order 2, 0, 1. Each edge takes the next jump value
		// when first met, from a boundary side or from the lower-indexed element. That element
		// stores the negated jump, and the neighbour stores the opposite sign at the slot from
		// getOppVertexLocInd; e.g. a jump of 1 gives -1 in element i and 1 in its neighbour.
		for (i = 0; i < numElements; i++)
		{
			for (j = 0; j < 3; j++)
			{
				if (neighbor[i].m_data[(j + 2) % 3] < 0 || !checked[neighbor[i].m_data[(j + 2) % 3]])
				{
					matching[i].m_data[(j + 2) % 3] = -Integer.parseInt(jumpArray[index]);
					if (neighbor[i].m_data[(j + 2) % 3] >= 0)
					matching[neighbor[i].m_data[(j + 2) % 3]].m_data[geom
							.getOppVertexLocInd(i, (j + 2) % 3)] = -matching[i].m_data[(j + 2) % 3];
					index++;
				}
			}
			checked[i] = true;
		}

		// get theta values (cardinal directions)
		PgVectorField field0 = new PgVectorField(3, 1);
		PgVectorField field1 = new PgVectorField(3, 1);
		PgVectorField field2 = new PgVectorField(3, 1);
		PgVectorField field3 = new PgVectorField(3, 1);
		field0.setGeometry(geom);
		field1.setGeometry(geom);
		field2.setGeometry(geom);
		field3.setGeometry(geom);
		// reach theta label
		while (!line.equals("[Theta]"))
			line = readLine(in);

		line = readLine(in);
		// Drops the first eight characters; the rest holds one ';'-separated angle per element, in
		// element order.
		String angle = line.substring(8);
		String[] angleArray = angle.split(";");
		PdVector[] vertex = geom.getVertices();
		PdVector[] normal = geom.getElementNormals();
		for (i = 0; i < numElements; i++) // rotate all vectors
		{
			// Starts from the unit direction from the element's first to third vertex, unlike
			// parseGeometry's second-to-third. Field 0 rotates it about the normal by theta and
			// field 1 by theta + π/2, giving perpendicular vectors.
			int indv0 = element[i].m_data[0];
			int indv1 = element[i].m_data[2];
			PdVector v0 = vertex[indv0];
			PdVector v1 = vertex[indv1];
			PdVector diff = PdVector.subNew(v1, v0);
			diff.normalize();
			PuVectorGeom.rotatePointAroundVector(field0.getVector(i), diff, normal[i],
					PuDouble.parseDouble(angleArray[i]));
			PuVectorGeom.rotatePointAroundVector(field1.getVector(i), diff, normal[i],
					PuDouble.parseDouble(angleArray[i]) + Math.PI / 2);
		}

		checked = new boolean[numElements];
		checked[0] = true;
		// The frame field is built with the covering geom has at this point; it gets the new
		// covering at the end.
		PgFrameField fField = new PgFrameField(geom.getCovering());
		fField.setField(0, field0);
		fField.setField(1, field1);
		geom.setFrameField(fField);

		// reach singularity panel and set branch points and types
		while (!line.equals("[Singularities]"))
			line = readLine(in);

		line = readLine(in); // read branchpoints
		// Branch points follow the ninth character and types the fifteenth; both are split on ';'
		// with the last entry dropped. numSing comes from the branch point line, so the type line
		// needs at least as many values.
		String bp = line.substring(9);
		String[] bpArray = bp.split(";");
		int numSing = (bpArray.length - 1);
		PiVector sing = new PiVector(numSing);
		for (i = 0; i < numSing; i++)
			sing.m_data[i] = Integer.parseInt(bpArray[i]);

		line = readLine(in); // read branchtypes
		bp = line.substring(15);
		bpArray = bp.split(";");
		PiVector bpType = new PiVector(numSing);
		for (i = 0; i < numSing; i++)
		{
			// (t + 4) % 4 maps -1 to 3 and 2 to 2; values of -5 or below stay negative, because
			// Java's % keeps the dividend's sign.
			int tempType = (Integer.parseInt(bpArray[i]) + 4) % 4; // shift type from file convention to ours
			bpType.m_data[i] = tempType;
		}

		// initialize covering domain
		PgCovering covering = new PgCovering(geom, 0);
		geom.setCovering(covering);
		covering.setMatching(matching);
		covering.setSymmetryOrder(4);
		covering.setBranchPoints(sing);
		covering.setBranchTypes(bpType);
		// The covering goes to geom first and then to the frame field, which was built earlier
		// with geom's previous covering.
		fField.setCovering(covering);

		return true;
		} finally {
			in.close();
		}
	}

}
