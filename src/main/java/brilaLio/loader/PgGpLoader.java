/*
 * Reads and writes arrays of PgParamGeom in a line-based text format built from nested "#n key"
 * tag blocks, where n counts the entries inside the block; an entry is either a plain line or
 * another tag block. On load, loadGeometries opens the file and passes each elementset block to
 * parseGeometry. parseGeometry switches on the tag key, hands covering blocks to parseCovering and
 * sends unknown blocks to skip. All of them read through readLine and parseLine and share the
 * fields m_numTags, m_keyString and m_lineNo. On save, writeGeometries calls writeGeometry and
 * writeCovering, which first count the entries they will emit so that every header count matches
 * what the reader loops over.
 */
package brilaLio.loader;

import devCovering.PgCovering;
import devCovering.PgFrameField;
import devCovering.PgPathOnCovering;

import devGraph.PgGraphOnElementSet;

import brilaLio.geom.PgParamGeom;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.StringTokenizer;

import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.vector.PwVectorField;

/**
 *
 * File format definition:
 *
 * Extended Java-View style file format for geometries with parameterization data.
 * A tag line has the form "#n key", where n is the number of entries (lines or
 * nested tags) following. Empty lines and lines starting with "//" are ignored.
 * Example:
 *
 * #1 geometries
 * #3 elementset
 * Name: example
 * #5 vertices
 * 1.1	0 0
 * -1	0 0
 * 0	1 1
 * -2	1 1
 * -3	2 2
 * #3 elements
 * 0 1 2
 * 0 2 3
 * 1 3 4
 *
 */
public class PgGpLoader
{
/////////////////////////////////////////////////////////////////////
//	private data
// Number of entries announced by the last parsed tag line.
private int m_numTags;

// Key of the last parsed tag line.
private String m_keyString;

// current Line Number in File.
private int m_lineNo;

/////////////////////////////////////////////////////////////////////
//	public methods
/**
 * Load Geometries from file.
 */
	public PgParamGeom[] loadGeometries(final String filename)
	{		PgParamGeom[] geoms=null;
	
		// Any failure in the nested parsers makes the whole load return null, so a caller never
		// receives a partly filled array.
		BufferedReader in = null;
		try {
			// Open the file and extract all geometries.
			in = new BufferedReader(new FileReader(filename));
			// m_lineNo counts every physical line read, including skipped blank and comment lines,
			// so error messages refer to real file lines.
			m_lineNo = 0;
			
			String line = readLine(in);
			// Check for file type.
			if(line==null || !parseLine(line) || !m_keyString.equals("geometries")) {
				error("geometries tag expected");
				return null;
			}
			// The count is copied out at once because every later parseLine call overwrites
			// m_numTags. For "#2 geometries" the loop expects exactly two elementset blocks.
			final int numGeometries = m_numTags;
			 
			geoms = new PgParamGeom[numGeometries];
			
			// Read in all geometries.
			for(int i=0; i<numGeometries; i++) {
				line = readLine(in);
				// Check for geometry tag.
				if(line==null || !parseLine(line) || !m_keyString.equals("elementset")) {
					error("geometry tag expected");
					return null;
				}
				geoms[i] = new PgParamGeom();
				
				// parseGeometry consumes exactly m_numTags entries of this block, which leaves the
				// reader at the next elementset tag.
				if (!parseGeometry(in, m_numTags, geoms[i]))
					return null;
			}
		}
		catch(IOException e) {
			PsDebug.warning("I/O error: "+e.getMessage());
			return null;
		}
		finally {
			// Closing runs on every exit path, including the early returns inside the try.
			if(in!=null) try { in.close(); } catch(IOException e) {}
		}
	
	
		return geoms;
	}


	/**
	 * Reads numTags entries of one elementset into geom. A tag line starts a block whose content
	 * is consumed here. Any other line is a single entry, matched by its prefix and otherwise
	 * ignored. Derived data (normals, neighbours, cut paths) is built only after the loop, since
	 * vertices and elements may appear in any order.
	 */
	private boolean parseGeometry(BufferedReader in, int numTags, PgParamGeom geom) throws IOException {
		String line;
		// Cut paths are kept as raw vertex index lists until the end, because they are turned into
		// path objects only after the mesh connectivity has been built.
		PiVector[] paths = null;
		
		geom.showEdges(false);
		for(int tag=0; tag<numTags; tag++) {
			line = readLine(in);
			if(line==null) {
				error("Geometry expected");
				return false;
			}
			if(parseLine(line)) {
				if(m_keyString.equals("vertices")) {
					// Each vertex takes its dimension from its own token count, so "1.1 0 0" gives
					// a 3-vector.
					final int numV = m_numTags;
					geom.setNumVertices(numV);					
					for(int v=0; v<numV; v++) {
						if((line=readLine(in))==null) {
							error("vertex expected");
							return false;
						}
						final StringTokenizer t = new StringTokenizer(line);
						final int dim = t.countTokens();
						final PdVector vertex = new PdVector(dim);
						try {
							for(int j=0; j<dim; j++) {
								vertex.m_data[j] = PuDouble.parseDouble(t.nextToken());
							}
						}
						catch(NumberFormatException e) {
							error("Invalid vertex format");
							return false;
						}
						geom.setVertex(v, vertex);
					}
				}
				else if(m_keyString.equals("elements")) {
					final int numE = m_numTags;
					geom.setNumElements(numE);		
					for(int e=0; e<numE; e++) {
						if((line=readLine(in))==null) {
							error("element expected");
							return false;
						}
						final StringTokenizer t = new StringTokenizer(line);
						final int dim = t.countTokens();
						// Element indices are read as ints, one per token, so "0 2 3" yields an
						// element with vertices 0, 2 and 3.
						final PiVector element = new PiVector(dim);
						try {
							for(int j=0; j<dim; j++) {
								element.m_data[j] = Integer.parseInt(t.nextToken());
							}
						}
						catch(NumberFormatException f) {
							error("Invalid element format");
							return false;
						}
						geom.setElement(e, element);
					}
				}
				else if(m_keyString.equals("param_textures")) {
					final int numE = m_numTags;
					// Entry e holds the texture coordinates of element e. Entries left null stand
					// for elements without a texture.
					final PdVector[][] tex = new PdVector[numE][];
					for(int e=0; e<numE; e++) {
						// Read here, not by readLine, which skips the empty line of a missing entry.
						m_lineNo++;
						if((line=in.readLine())==null) {
							error("element expected");
							return false;
						}
						// An empty line leaves tex[e] null but still counts as one of the numE
						// entries. This matches writeGeometry, which writes an empty line for a
						// null texture.
						if((line=line.trim()).length()==0) continue;
						final StringTokenizer t = new StringTokenizer(line);
						final int dim = t.countTokens();
						// Tokens come in u v pairs, so "0 0 1 0 0 1" has six tokens and gives
						// three 2-vectors.
						if(dim%2!=0) {
							PsDebug.warning("Texture size must be even");
							return false;
						}
						
						tex[e] = PdVector.realloc(null, dim/2, 2);
						try {
							for(int j=0; j<dim/2; j++) {
								tex[e][j].m_data[0] = PuDouble.parseDouble(t.nextToken());
								tex[e][j].m_data[1] = PuDouble.parseDouble(t.nextToken());
							}
						}
						catch(NumberFormatException f) {
							error("Invalid texture format");
							return false;
						}
					}
					geom.setParamTexture(tex);
				}
				else if(m_keyString.equals("param_discoTextures")) {
					final int numE = m_numTags;
					// Same layout and empty-line rule as param_textures, stored as the
					// discontinuous texture instead.
					final PdVector[][] tex = new PdVector[numE][];
					for(int e=0; e<numE; e++) {
						// Read here, not by readLine, which skips the empty line of a missing entry.
						m_lineNo++;
						if((line=in.readLine())==null) {
							error("element expected");
							return false;
						}
						if((line=line.trim()).length()==0) continue;
						final StringTokenizer t = new StringTokenizer(line);
						final int dim = t.countTokens();
						if(dim%2!=0) {
							PsDebug.warning("Texture size must be even");
							return false;
						}
						
						tex[e] = PdVector.realloc(null, dim/2, 2);
						try {
							for(int j=0; j<dim/2; j++) {
								tex[e][j].m_data[0] = PuDouble.parseDouble(t.nextToken());
								tex[e][j].m_data[1] = PuDouble.parseDouble(t.nextToken());
							}
						}
						catch(NumberFormatException f) {
							error("Invalid texture format");
							return false;
						}
					}
					geom.setDiscontinuousTexture(tex);
				}
				else if(m_keyString.equals("covering")) {
					// parseCovering reads the covering block's own nested entries. The covering is
					// attached to geom only if the whole block parsed.
					final PgCovering covering = new PgCovering(geom,0);
					if (!parseCovering(in, m_numTags, covering))
						return false;
					geom.setCovering(covering);
				}
				else if(m_keyString.equals("param_sparseField")) {
					final int num = m_numTags;
					// Each line must hold exactly three numbers. Any other count aborts the load
					// rather than padding or truncating the vector.
					final PgVectorField field = new PgVectorField(3,1);
					field.setGeometry(geom);
					for(int e=0; e<num; e++) {
						if((line=readLine(in))==null) {
							error("sparse field expected");
							return false;
						}
						final StringTokenizer t = new StringTokenizer(line);
						if(t.countTokens()!=3) {
							PsDebug.warning("vector of dimension 3 expected");
							return false;
						}
						else {
							try {
								for(int i = 0; i<3; i++ )
									field.getVector(e).m_data[i] = PuDouble.parseDouble(t.nextToken());
							}
							catch(NumberFormatException f) {
								error("not a number: "+f.getMessage());
								return false;
							}
						}
					}
					field.setName("Sparse Field");
					geom.setSparseField(field);
				}
				else if(m_keyString.equals("param_field")) {
					final int num = m_numTags;
					final PgVectorField field = new PgVectorField(3,1);
					field.setGeometry(geom);
					for(int e=0; e<num; e++) {
						if((line=readLine(in))==null) {
							error("vector expected");
							return false;
						}
						final StringTokenizer t = new StringTokenizer(line);
						if(t.countTokens()!=3) {
							PsDebug.warning("vector of dimension 3 expected");
							return false;
						}
						else {
							try {
								for(int i = 0; i<3; i++ )
									field.getVector(e).m_data[i] = PuDouble.parseDouble(t.nextToken());
							}
							catch(NumberFormatException f) {
								error("not a number: "+f.getMessage());
								return false;
							}
						}
					}
					field.setName("Field0");
					// The second frame field is the rotated copy of the first one.
					final PgFrameField fField = new PgFrameField(geom.getCovering());
					fField.setField(0, field);
					final PgVectorField rotField = new PgVectorField(3,1);
					rotField.setGeometry(geom);
					rotField.setName("Field1");
					// Only field 0 is stored in the file (see writeGeometry), so field 1 is
					// rebuilt on every load by copying field 0 and rotating the copy.
					rotField.copy(field);
					PwVectorField.rotateVectorField(rotField);
					fField.setField(1, rotField);
					geom.setFrameField(fField);
				}
				else if(m_keyString.equals("param_curvatureValues")) {
					final int num = m_numTags;
					final PdVector[] cValues = new PdVector[num];
					for(int e=0; e<num; e++) {
						if((line=readLine(in))==null) {
							error("vector expected");
							return false;
						}
						final StringTokenizer t = new StringTokenizer(line);
						// Curvature values are pairs, so a line with any other token count aborts.
						// The found size is reported in the warning.
						if(t.countTokens()!=2) {
							PsDebug.warning("vector of dimension 2 expected (found vector of size "+t.countTokens()+")");
							return false;
						}
						else {
							try {
								cValues[e]= new PdVector(2);
								for(int i = 0; i<2; i++ )
									cValues[e].m_data[i] = PuDouble.parseDouble(t.nextToken());
							}
							catch(NumberFormatException f) {
								error("not a number: "+f.getMessage());
								return false;
							}
						}
					}
					geom.setCurvatureValues(cValues);
				}
				else if(m_keyString.equals("param_curvatureField")) {
					final int num = m_numTags;
					final PgVectorField field = new PgVectorField(3,1);
					field.setGeometry(geom);
					for(int e=0; e<num; e++) {
						if((line=readLine(in))==null) {
							error("vector expected");
							return false;
						}
						final StringTokenizer t = new StringTokenizer(line);
						if(t.countTokens()!=3) {
							PsDebug.warning("vector of dimension 3 expected");
							return false;
						}
						else {
							try {
								for(int i = 0; i<3; i++ )
									field.getVector(e).m_data[i] = PuDouble.parseDouble(t.nextToken());
							}
							catch(NumberFormatException f) {
								error("not a number: "+f.getMessage());
								return false;
							}
						}
					}
					field.setName("curvature field");
					geom.setCurvatureVectorField(field);
				}
				else if(m_keyString.equals("param_elementTree")) {
					final int num = m_numTags;
					// Line i lists the neighbour indices of element i in the tree.
					final PgGraphOnElementSet graph = new PgGraphOnElementSet(geom,1);					
					for(int i=0; i<num; i++) {
						PiVector n;
						if((line=readLine(in))==null) {
							error("element tree expected");
							return false;
						}
						// A line starting with "-" denotes an element without neighbours.
						if(!line.startsWith("-")) {
							final StringTokenizer t = new StringTokenizer(line);
							final int dim = t.countTokens();
							n = new PiVector(dim);
							try {
								for(int j=0; j<dim; j++)
									n.m_data[j] = Integer.parseInt(t.nextToken());
							}
							catch(NumberFormatException e) {
								error("invalid number: "+e.getMessage());
								return false;
							}
						}
						else
							n = new PiVector(0);
						// An empty neighbour vector for a "-" line keeps index i in step with the
						// element order.
						graph.setNeighbours(i, n);						
					}
					geom.setElementTree(graph);
				}				
				else if(m_keyString.equals("param_cutPaths")) {
					final int num = m_numTags;
					paths = new PiVector[num];					
					for(int i=0; i<num; i++) {
						if((line=readLine(in))==null) {
							error("cut path expected");
							return false;
						}
						// A literal "null" line leaves paths[i] null, which is the form
						// writeGeometry uses for a missing path. The slot is kept so that path
						// indices stay aligned.
						if(line.equals("null")) continue;
						final StringTokenizer t = new StringTokenizer(line);
						final int size = t.countTokens();
						paths[i] = new PiVector(size);
						try {
							for(int j=0; j<size; j++)
								paths[i].m_data[j] = Integer.parseInt(t.nextToken());
						}
						catch(NumberFormatException e) {
							error("invalid number: "+e.getMessage());
							return false;
						}
					}
				}
				else {
					// Unknown tags are skipped together with all their nested content, so
					// unrecognised keys do not break loading.
					if(!skip(in, m_numTags))
						return false;
				}
			}
			else {
				// A plain line is matched by prefix. An unrecognised plain line is ignored but
				// still uses up one of the numTags entries.
				if(line.startsWith("Name: ")) {
					// The 6 skips "Name: ", and the rest of the trimmed line becomes the name.
					final String name = line.substring(6);
					geom.setName(name);
				}
				else if(line.startsWith("param_frameScaleFactor:")) {
					try {
						// 23 is the length of "param_frameScaleFactor:", so the number is taken
						// from the text after the colon.
						geom.setFrameScaleFactor(PuDouble.parseDouble(line.substring(23)));
					}
					catch(NumberFormatException e) {
						error("invalid frame scale factor: "+e.getMessage());
						return false;						
					}
				}
				else if(line.startsWith("param_trustWeights:")) {
					// 19 is the length of "param_trustWeights:". All remaining
					// whitespace-separated values go into one vector.
					final StringTokenizer t = new StringTokenizer(line.substring(19));
					final int num = t.countTokens();
					final PdVector trustWeights = new PdVector(num);
					try {
						for(int i=0; i<num; i++) {
							trustWeights.m_data[i] = PuDouble.parseDouble(t.nextToken());
						}
					}
					catch(NumberFormatException e) {
						error("invalid trust weight: "+e.getMessage());
						return false;
					}
					geom.setTrustWeights(trustWeights);
				}				
				else if(line.startsWith("param_gaps:")) {
					// 11 skips "param_gaps:". Every remaining token is one gap value.
					final StringTokenizer t = new StringTokenizer(line.substring(11));
					final int num = t.countTokens();
					final PdVector gaps = new PdVector(num);
					try {
						for(int i=0; i<num; i++)
							gaps.m_data[i] = PuDouble.parseDouble(t.nextToken()); 
					}
					catch(NumberFormatException e) {
						error("invalid number: "+e.getMessage());
						return false;
					}
					geom.setGaps(gaps);
				}
				else if(line.startsWith("param_bridges:")) {
					// 14 skips "param_bridges:". Bridges are parsed as integer indices.
					final StringTokenizer t = new StringTokenizer(line.substring(14));
					final int num = t.countTokens();
					final PiVector bridges = new PiVector(num);
					try {
						for(int i=0; i<num; i++)
							bridges.m_data[i] = Integer.parseInt(t.nextToken()); 
					}
					catch(NumberFormatException e) {
						error("invalid number: "+e.getMessage());
						return false;
					}
					geom.setBridges(bridges);
				}
			}
		}
		
		// Runs after every entry is read, so it sees the final vertices and elements whatever
		// their order in the file.
		geom.makeElementNormals();
		geom.makeNeighbour();

		// Cut paths are built after makeNeighbour, on the finished mesh, and only when a
		// param_cutPaths block was present.
		if(paths!=null) {
			final int num = paths.length;
			
			// Edge stars are allocated only when cut paths exist.
			geom.allocateEdgeStars();
			
			final PgPathOnCovering[] cutPaths = new PgPathOnCovering[num];
			// The element-per-vertex table is computed once and shared by all paths.
			final PiVector elementPerVertex = PgVertexStar.getElementPerVertex(geom);
			for(int i=0; i<num; i++) {
				// Null entries from "null" lines stay null in cutPaths, so the array keeps the
				// length given in the file.
				if(paths[i]==null) continue;
				cutPaths[i]	= new PgPathOnCovering(geom.getDimOfVertices());
				cutPaths[i].setGeometry(geom, geom.getCovering());
				cutPaths[i].makePath(paths[i], elementPerVertex);
			}
			geom.setCutPaths(cutPaths);
		}
		return true;		
	}
	
	/**
	 * Consumes numTags entries without using them, and a nested tag line recurses with its own
	 * count. After "#2 foo", for example, it reads "#3 bar", that block's three lines and one more
	 * line, five lines in all.
	 */
	private boolean skip(BufferedReader in, int numTags) throws IOException {
		String line;
		for(int i=0; i<numTags; i++) {
			line = readLine(in);
			if(line==null) {
				error("tag expected");
				return false;
			}
			if(parseLine(line)) {
				if(!skip(in, m_numTags)) {
					return false;
				}				
			}
		}
		return true;
	}
	
/////////////////////////////////////////////////////////////////////
//	private methods
	private void error(String errorMsg) {
		// Messages carry m_lineNo, the count of physical lines read so far.
		PsDebug.warning("Error in line "+m_lineNo+": "+errorMsg);
	}
	
	/**
	 * Parses a tag line "#n key". For "#5 vertices" it sets m_numTags to 5 and m_keyString to
	 * "vertices" and returns true. A line without '#', without a space, or with a non-integer
	 * count returns false and leaves both fields unchanged, so callers treat it as a plain line.
	 */
	private boolean parseLine(String line) {
		if(!line.startsWith("#")) return false;
		final int ind = line.indexOf(' ');
		if(ind<0 || line.length()<=ind-1) return false;
		try {
			m_numTags = Integer.parseInt(line.substring(1,ind));
		}
		catch(NumberFormatException e) {
			return false;
		}
		// The key is everything after the first space, so it may itself contain spaces.
		m_keyString = line.substring(ind+1);
		return true;
	}
	
	/**
	 * Returns the next line that is neither blank nor a "//" comment, trimmed, or null at the end
	 * of the file. m_lineNo advances for every line read, skipped ones included.
	 */
	private String readLine(BufferedReader in) throws IOException {
		while(true) {
			m_lineNo++;
			String line = in.readLine();
			if(line==null) return null;
			line = line.trim();
			if(line.length()==0 || line.startsWith("//")) continue;
			else return line;
		}
	}

	
	

	/**
	 * Returns false when the array is null or empty or its first entry is null. It also returns
	 * false on an I/O error, without a message in that case.
	 */
	public boolean writeGeometries(PgParamGeom[] geomArr, String filename)
	{
		if(geomArr==null || geomArr.length==0 || geomArr[0]==null) {
			PsDebug.warning("missing geometry");
			return false;
		}
		
		FileWriter writer = null;
		try {
			writer = new FileWriter(filename);
			
			// Both header lines start with "//", so readLine skips them on load.
			writer.write("// GP geometry and parameterization file\n");
			writer.write("// File format by Jane Doe and John Roe (2010)\n\n");

			final int numGeometries = geomArr.length;
			// The count equals the array length, matching the number of elementset blocks written
			// below.
			writer.write("#"+numGeometries+" geometries\n\n");
			
			for(int g=0; g<numGeometries; g++) {
				writeGeometry(writer, geomArr[g]);
			}
			writer.close();
			return true;
		}
		catch(IOException e) {
			return false;
		}
		finally {
			if(writer!=null) try { writer.close(); } catch(IOException e) {}
		}
	}
	
	private void writeGeometry(Writer writer, PgParamGeom geom) throws IOException {
		// The elementset count must equal the number of entries written below, because
		// parseGeometry reads exactly that many. Each tagged block counts as one entry, and so
		// does each flat line such as param_gaps.
		int num=0;
		
		// Count the entries of the element set; the name line is always written.
		num++;
		if(geom.getVertices()!=null) num++;
		if(geom.getElements()!=null) num++;
		if(geom.getParamTexture()!=null) num++;
		if(geom.getDiscontinuousTexture()!=null) num++;
		if(geom.getCovering()!=null) num++;
		// NaN marks an unset frame scale factor, so no line is written and none is counted.
		if(!Double.isNaN(geom.getFrameScaleFactor())) num++;
		if(geom.getSparseField()!=null) num++;
		if(geom.getFrameField()!=null) num++;
		if(geom.getTrustWeights()!=null) num++;
		if(geom.getElementTree()!=null) num++;
		if(geom.getGaps()!=null) num++;
		if(geom.getBridges()!=null) num++;
		if(geom.getCutPaths()!=null) num++;
		if(geom.getCurvatureVectorField()!=null) num++;
		if(geom.getCurvatureValues()!=null) num++;
		
		writer.write("#"+num+" elementset\n");
		
		writer.write("Name: "+geom.getName()+"\n");
		// Blank separator lines are not entries, because readLine skips them on load.
		writer.write('\n');
		
		final PdVector[] vertices = geom.getVertices();
		if(vertices!=null) {
			final int numV = vertices.length;
			writer.write("#"+numV+" vertices\n");
			for(int v=0; v<numV; v++) {
				final PdVector vertex = vertices[v];
				final int dim = vertex.getSize();
				for(int i=0; i<dim; i++)
					writer.write((i>0?" ":"")+vertex.m_data[i]);
				writer.write('\n');					
			}
			writer.write('\n');
		}
		final PiVector[] elements = geom.getElements();
		if(elements!=null) {
			final int numE = elements.length;
			writer.write("#"+numE+" elements\n");
			for(int e=0; e<numE; e++) {
				final PiVector element = elements[e];
				final int dim = element.getSize();
				for(int i=0; i<dim; i++)
					writer.write((i>0?" ":"")+element.m_data[i]);
				writer.write('\n');					
			}
			writer.write('\n');
		}

		// Both texture blocks use the element count and write one line per element, even where
		// that element's texture is null.
		final int numE = geom.getNumElements();
		
		if(geom.getParamTexture()!=null) {
			final PdVector[][] tex = geom.getParamTexture();			
			writer.write("#"+numE+" param_textures\n");
			for(int e=0; e<numE; e++) {
				// A null texture gives an empty line, which the reader turns back into a null
				// entry.
				final int dim = tex[e]==null?0:tex[e].length;
				for(int i=0; i<dim; i++)
					writer.write((i>0?" ":"")+tex[e][i].m_data[0]+" "+tex[e][i].m_data[1]);
				writer.write("\n");
			}
			writer.write("\n");
		}
		
		if(geom.getDiscontinuousTexture()!=null) {
			final PdVector[][] tex = geom.getDiscontinuousTexture();			
			writer.write("#"+numE+" param_discoTextures\n");
			for(int e=0; e<numE; e++) {
				final int dim = tex[e]==null?0:tex[e].length;
				for(int i=0; i<dim; i++)
					writer.write((i>0?" ":"")+tex[e][i].m_data[0]+" "+tex[e][i].m_data[1]);
				writer.write("\n");
			}
			writer.write("\n");			
		}
		
		if(geom.getCovering()!=null) {
			// writeCovering emits its own nested header and counts as one entry of the elementset.
			writeCovering(writer, geom.getCovering());
		}
		
		if(!Double.isNaN(geom.getFrameScaleFactor())) {
			writer.write("param_frameScaleFactor: "+geom.getFrameScaleFactor()+"\n");
		}
		
		if(geom.getSparseField()!=null) {
			final int numV = geom.getSparseField().getNumVectors();			
			writer.write("#"+numV+" param_sparseField\n");
			for(int v=0; v<numV; v++) {
				final PdVector vec = geom.getSparseField().getVector(v);
				final int dim = vec.getSize();
				for(int i=0; i<dim; i++)
					writer.write((i>0?" ":"")+vec.m_data[i]);
				writer.write("\n");
			}
			writer.write("\n");
		}
		
		if(geom.getFrameField()!=null) {
			// Only the first frame field is written, because the loader regenerates the second by
			// rotation.
			final PgVectorField field = geom.getFrameField().getField(0);
			final int numV = field.getNumVectors();			
			writer.write("#"+numV+" param_field\n");
			for(int v=0; v<numV; v++) {
				final PdVector vec = field.getVector(v);
				final int dim = vec.getSize();
				for(int i=0; i<dim; i++)
					writer.write((i>0?" ":"")+vec.m_data[i]);
				writer.write("\n");
			}
			writer.write("\n");
		}
		
		if(geom.getTrustWeights()!=null) {
			final int size = geom.getTrustWeights().getSize();
			writer.write("param_trustWeights: ");
			for(int i=0; i<size; i++) writer.write((i>0?" ":"")+geom.getTrustWeights().m_data[i]);
			writer.write("\n");
		}
		
		if(geom.getElementTree()!=null) {
			final PiVector[] neighb = geom.getElementTree().getNeighbours();			
			final int size = neighb==null?0:neighb.length;
			writer.write("#"+size+" param_elementTree\n");
			for(int i=0; i<size; i++) {
				PiVector n = neighb[i];
				final int dim = n.getSize();
				// Elements without neighbours are written as "-", since an empty line would be
				// skipped by readLine and shift every following entry.
				if(dim!=0)
					for(int j=0; j<dim; j++)
						writer.write((j>0?" ":"")+n.m_data[j]);
				else
					writer.write("-");
				writer.write('\n');
			}
			writer.write('\n');			
		}
		if(geom.getCutPaths()!=null) {
			
			final int numPaths = geom.getCutPaths().length;
			writer.write("#"+numPaths+" param_cutPaths\n");
			
			for(int i=0; i<numPaths; i++) {
				if(geom.getCutPaths()[i] != null) {
					final PiVector vert = geom.getCutPaths()[i].getVertexIndices();
					final int dim = vert.getSize();
					for(int j=0; j<dim; j++)
						writer.write((j>0?" ":"")+vert.m_data[j]);
					writer.write("\n");
				}
				else {
					// A null path is written as "null" so that the line count still matches
					// numPaths on load.
					writer.write("null\n");
					PsDebug.warning("Path "+i+" is null.");
				}
			}
			writer.write("\n");
		}
		
		if(geom.getGaps()!=null) {
			writer.write("param_gaps: ");
			final int size = geom.getGaps()==null?0:geom.getGaps().getSize();
			for(int i=0; i<size; i++) writer.write((i>0?" ":"")+geom.getGaps().m_data[i]);
			writer.write("\n\n");
		}
		
		if(geom.getBridges()!=null) {
			writer.write("param_bridges: ");
			final int size = geom.getBridges()==null?0:geom.getBridges().getSize();
			for(int i=0; i<size; i++) writer.write((i>0?" ":"")+geom.getBridges().m_data[i]);
			writer.write("\n\n");
		}
		
		if(geom.getCurvatureValues()!=null) {
			writer.write("#"+geom.getCurvatureValues().length+" param_curvatureValues\n");
			// A mismatch with the element count only produces a warning; the values are still
			// written unchanged.
			if (geom.getNumElements()!=geom.getCurvatureValues().length) {
				PsDebug.warning("Illegal number of curvature values.");
			}
			for (int i=0; i<geom.getCurvatureValues().length; i++) {
				for (int d=0; d<geom.getCurvatureValues()[i].getSize(); d++) {
					writer.write((d>0?" ":"")+geom.getCurvatureValues()[i].m_data[d]);
				}
				writer.write("\n");
			}
			writer.write("\n\n");
		}
		
		if(geom.getCurvatureVectorField()!=null) {
			writer.write("#"+geom.getCurvatureVectorField().getNumVectors()+" param_curvatureField\n");
			if (geom.getNumElements()!=geom.getCurvatureVectorField().getNumVectors()) {
				PsDebug.warning("Illegal number of curvature vectors.");
			}
			for (int i=0; i<geom.getCurvatureVectorField().getNumVectors(); i++) {
				for (int d=0; d<geom.getCurvatureVectorField().getDimOfVectors(); d++) {
					writer.write((d>0?" ":"")+geom.getCurvatureVectorField().getVector(i).m_data[d]);
				}
				writer.write("\n");
			}
			writer.write("\n\n");
		}
	}
	
	private void writeCovering(Writer writer, PgCovering covering) throws IOException {
		// The covering count always includes the SymmetryOrder line, plus one for each of
		// matching, branch points and branch types that is present.
		int num=0;
	
		num++;
		if(covering.getMatching()!=null) num++;
		if(covering.getBranchPoints()!=null) num++;
		if(covering.getBranchTypes()!=null) num++;
		writer.write("#"+num+" covering\n");
		writer.write("SymmetryOrder: "+covering.getSymmetryOrder()+"\n");
		
		if(covering.getBranchPoints()!=null) {
			writer.write("BranchPoints: ");
			final PiVector bp = covering.getBranchPoints();
			final int numBp = bp==null?0:bp.getSize();
			for(int b=0; b<numBp; b++)
				writer.write((b>0?" ":"")+bp.m_data[b]);
			writer.write("\n");
		}
		if(covering.getBranchTypes()!=null) {
			writer.write("BranchTypes: ");
			final PiVector bt = covering.getBranchTypes();
			final int numBt = bt==null?0:bt.getSize();
			for(int b=0; b<numBt; b++)
				writer.write((b>0?" ":"")+bt.m_data[b]);
			writer.write("\n");
		}
		if(covering.getMatching()!=null) {
			final PiVector[] m = covering.getMatching();
			final int size = m==null?0:m.length;
			// Matching is a nested tag block with one index vector per line, which parseCovering
			// reads back into a PiVector array.
			writer.write("#"+size+" matching\n");
			for(int i=0; i<size; i++) {
				final int dim = m[i].getSize();
				for(int j=0; j<dim; j++)
					writer.write((j>0?" ":"")+m[i].m_data[j]);
				writer.write("\n");
			}
		}
		writer.write("\n");
	}
	
	/**
	 * Reads numTags entries of a covering block. The matching block is parsed, other nested tags
	 * are skipped with their content, and SymmetryOrder, BranchPoints and BranchTypes lines are
	 * matched by prefix. Any other plain line is ignored but still counted.
	 */
	private boolean parseCovering(BufferedReader in, int numTags, PgCovering covering) throws IOException {
		String line;
		for(int tag=0; tag<numTags; tag++) {
			line = readLine(in);
			if(line==null) {
				error("Covering expected");
				return false;
			}
			if(parseLine(line)) {
				if(m_keyString.equals("matching")) {
					final int num = m_numTags;
					final PiVector[] matching = new PiVector[num];					
					for(int i=0; i<num; i++) {
						if((line=readLine(in))==null) {
							error("matching expected");
							return false;
						}
						final StringTokenizer t = new StringTokenizer(line);
						final int dim = t.countTokens();						
						matching[i] = new PiVector(dim);
						try {
							for(int j=0; j<dim; j++)
								matching[i].m_data[j] = Integer.parseInt(t.nextToken());
						}
						catch(NumberFormatException e) {
							error("invalid matching: "+e.getMessage());
							return false;
						}
					}
					covering.setMatching(matching);
				}
				else {
					if(!skip(in, m_numTags))
						return false;
				}				
			}
			else {
				if(line.startsWith("SymmetryOrder:")) {
					try {
						// 14 is the length of "SymmetryOrder:". The value is trimmed because the
						// writer puts a space after the colon.
						int symm = Integer.parseInt(line.substring(14).trim());
						covering.setSymmetryOrder(symm);
					}
					catch(NumberFormatException e) {
						error("invalid symmetry order: "+line.substring(14).trim());
						return false;						
					}
				}
				else if(line.startsWith("BranchPoints:")) {
					// 13 skips "BranchPoints:". StringTokenizer drops the leading space before the
					// first index.
					final StringTokenizer t = new StringTokenizer(line.substring(13));
					final int num = t.countTokens();
					final PiVector bp = new PiVector(num);
					try {
						for(int i=0; i<num; i++)
							bp.m_data[i] = Integer.parseInt(t.nextToken());
					}
					catch(NumberFormatException e) {
						error("invalid branch point: "+e.getMessage());
						return false;
					}
					covering.setBranchPoints(bp);
				}
				else if(line.startsWith("BranchTypes:")) {
					// 12 skips "BranchTypes:". The types are parsed as integers, one per token.
					final StringTokenizer t = new StringTokenizer(line.substring(12));
					final int num = t.countTokens();
					final PiVector bp = new PiVector(num);
					try {
						for(int i=0; i<num; i++)
							bp.m_data[i] = Integer.parseInt(t.nextToken());
					}
					catch(NumberFormatException e) {
						error("invalid branch type: "+e.getMessage());
						return false;
					}
					covering.setBranchTypes(bp);
				}
			}
		}
		return true;
	}


}
