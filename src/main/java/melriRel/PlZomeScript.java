/*
 * Records the zome editor's operations as one text line each and replays them to rebuild the
 * geometry. Each log call encodes an event name followed by optional tagged groups C{..}, D{..},
 * L{..}, V{..}, E{..} and I{..}, separated by single spaces. performStep splits such a line,
 * decodes the groups and drives the editor's selection and edit methods. Two counters share the
 * log: m_numOperations counts stored lines and m_numPerformedSteps counts those currently applied,
 * and logging a new operation discards any lines past the applied ones. storeScript writes the
 * applied lines to a fixed file path, and loadScript reads that file back and replays it.
 */
package melriRel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import jv.object.PsDebug;
import jv.vecmath.PiVector;

/**
 * The class PlZomeScript is used to log the steps performed by the zome editor.
 * It allows to manage scripts and play them back. It is maintained mainly by class PwZomeEditor.
 */
public class PlZomeScript	{
    //---------------------------------------------------------------------------
    //   DATA FIELDS
    //---------------------------------------------------------------------------
    // Each operation is an event name which is combined with additional parameters.

    protected String m_fullScriptFileName = "D:\\test\\testScript.txt";

	/** Backup of number of logged events, bigger than m_numPerformedSteps if some of them
      * where rolled back.
	  */
	protected int m_numOperations;
	/** Number of operations performed, increased for new operations = rebuild or script run.
	  */
	protected int m_numPerformedSteps;

	/** Array of strings which each resemble a complete operation.
	  */
	protected String[] m_operation;

	/**
	 * Editor whose geometry and selection every replayed step changes; its m_bLogOperation flag is
	 * cleared by stepBack, stepForward and loadScript while they replay.
	 */
	protected PwZomeEditor m_pwEditor;

	/**
	 * A color's position in this array is the code stored for it: getColorString writes the name
	 * and performStep maps the name back to its index, so reordering entries changes how saved
	 * scripts decode.
	 */
	private String[] m_colorString = {
		"Red",
		"Yellow",
		"Blue",
		"Green",
		"HalfGreen",
	};
	
    /**
     * Each name's position must equal the matching EVENT_ constant, because logging looks names up
     * by constant and performStep turns the first token back into that index; names must not
     * contain spaces, since lines are split on " ".
     */
    private String[] m_eventString = {
		"AddEdge",
		"ParallelCopyAll",
		"ParallelCopy",
		"SetVirtual",
		"SetSolid",
		"ScaleUp",
		"ScaleDown",
		"OrientedEdgeSymmetry",
		"AllEdgeSymmetry",
		"OrientedVertexSymmetry",
		"AllVertexSymmetry",
		"PointReflection",
		"PlaneReflection",
		"OffsetCopy",
		"OffsetTransform",
		"Connect",
		"CloseCycle",
		"SplitEdge",
	};

    //---------------------------------------------------------------------------
	// CONSTANTS
    //---------------------------------------------------------------------------
	protected static final int EVENT_ADD_EDGE 						= 0;
	protected static final int EVENT_PARALLEL_COPY_ALL 		= 1;
	protected static final int EVENT_PARALLEL_COPY_SEL 		= 2;
	protected static final int EVENT_SET_VIRTUAL 					= 3;
	protected static final int EVENT_SET_SOLID 						= 4;
	protected static final int EVENT_SCALE_UP 						= 5;
	protected static final int EVENT_SCALE_DOWN 						= 6;
	protected static final int EVENT_ORIENTED_EDGE_SYMMETRY 		= 7;
	protected static final int EVENT_ALL_EDGE_SYMMETRY 			= 8;
	protected static final int EVENT_ORIENTED_VERTEX_SYMMETRY 	= 9;
	protected static final int EVENT_ALL_VERTEX_SYMMETRY 		= 10;
	protected static final int EVENT_POINT_REFLECTION 				= 11;
	protected static final int EVENT_PLANE_REFLECTION 				= 12;
	protected static final int EVENT_OFFSET_COPY 						= 13;
	protected static final int EVENT_OFFSET_TRANSFORM 				= 14;
	protected static final int EVENT_CONNECT 							= 15;
	protected static final int EVENT_CLOSE_CYCLE 					= 16;
	protected static final int EVENT_SPLIT_EDGES 					= 17;
	/**
	 * Bound of the name lookup in performStep; it has to match the number of entries in
	 * m_eventString.
	 */
	private static final int m_numTypes = 18;

    //---------------------------------------------------------------------------
	// CONSTRUCTORS
    //---------------------------------------------------------------------------
	/** Constructor
	  */
	public PlZomeScript(PwZomeEditor editor) {
		m_pwEditor = editor;
		m_numOperations		 = 0;
		m_numPerformedSteps 	 = 0;
		// An empty array rather than null, so the copy loop in logOperation and the loop in
		// storeScript work when nothing has been logged yet.
		m_operation 			 = new String[0];;
	}

    //---------------------------------------------------------------------------
	// PUBLIC METHODS
    //---------------------------------------------------------------------------
	/** Clears the complete log.
	  */
	public void clearLog() {
		// Only the log is reset; the editor's current geometry is left as it is.
		m_numOperations	 	= 0;
		m_numPerformedSteps = 0;
		m_operation 			= new String[0];;
	}

	/** Rebuild all operations starting with and including so far logged given operation step.
	  * @param stepIndex specified operation to be included.
	  **/
	public void rebuildToStep(int stepIndex) {
		// Negative indices pass this check: rebuildToStep(-1) clears the zome set, runs no step
		// and leaves zero performed steps, which is how stepping back from a single step and
		// loading an empty script yield an empty set.
		if(stepIndex >= m_numOperations) {
			PsDebug.message("Step index > num Operations.");
			return;
		}

		// Clear Zome Set.
		m_pwEditor.clearZomeSet();

		// Steps are replayed from an empty set in their logged order, because logged vertex and
		// edge indices refer to the geometry as the earlier steps left it.
		for (int i = 0; i < stepIndex + 1; i++) {			
			performStep(i);		
		}
		// set number of performed steps
		m_numPerformedSteps = stepIndex+1;
	}

	/** Revert back one step.
	  */
	public void stepBack() {
		// Logging is switched off around the replay and switched on again on both branches; a
		// logged replay would pass through logOperation, which cuts the log at m_numPerformedSteps
		// and appends.
		m_pwEditor.m_bLogOperation = false;
		// Example: with 3 performed steps this rebuilds through index 1, replaying steps 0 and 1
		// and leaving 2 performed, while m_numOperations stays 3 so stepForward can redo the
		// third.
		if(m_numPerformedSteps > 0)
			 rebuildToStep(m_numPerformedSteps - 2);
		else PsDebug.message("Can't step back");
		m_pwEditor.m_bLogOperation = true;
	}

	/** Proceed with one new step.
	  */
	public void stepForward() {
		m_pwEditor.m_bLogOperation = false;
		if(m_numPerformedSteps < m_numOperations) {
			// No rebuild is needed here: m_numPerformedSteps is the index of the next unapplied
			// line, so it is applied on top of the current geometry.
			performStep(m_numPerformedSteps);
			m_numPerformedSteps++;
		}
		else PsDebug.message("Can't step forward");
		m_pwEditor.m_bLogOperation = true;
	}

	// methods to log different operations
	public void logOperationVE(int type, int vertexIndex, int edgeIndex) {
		// The log wrappers name in their suffix which groups they fill; -1 and null mark a group
		// as absent, and logOperation then leaves it out of the line.
		logOperation(type, -1, null, null, new int[]{vertexIndex}, new int[]{edgeIndex}, -1);		
	}

	public void logOperationCDV(int type, int color, int direction, int vertexIndex) {
		logOperation(type, color, new int[]{direction}, null, new int[]{vertexIndex}, null, -1);		
	}
	
	public void logOperationDV(int type, int direction, PiVector vertexIndex) {
		// Only the first getSize() entries of the vector's m_data are copied into a plain array,
		// so the logged line lists exactly the vector's used indices.
		int nov = vertexIndex.getSize();
		int[] vi = new int[nov];
		for (int i = 0; i < nov; i++)
			vi[i] = vertexIndex.m_data[i];
		logOperation(type, -1, new int[]{direction}, null, vi, null, -1);		
	}
	
	public void logOperationDV(int type, int direction, int vertexIndex) {
		logOperation(type, -1, new int[]{direction}, null, new int[]{vertexIndex}, null, -1);		
	}
	
	public void logOperationE(int type, int edgeIndex) {
		logOperation(type, -1, null, null, null, new int[]{edgeIndex}, -1);		
	}

	public void logOperationE(int type, PiVector edgeIndex) {
		int nop = edgeIndex.getSize();
		int[] ei = new int[nop];
		for (int i = 0; i < nop; i++)
			ei[i] = edgeIndex.m_data[i];
		logOperation(type, -1, null, null, null, ei, -1);		
	}
	
	public void logOperationEV(int type, int edgeIndex, PiVector vertexIndex) {
		int nov = vertexIndex.getSize();
		int[] vi = new int[nov];
		for (int i = 0; i < nov; i++)
			vi[i] = vertexIndex.m_data[i];
		logOperation(type, -1, null, null, vi, new int[]{edgeIndex}, -1);		
	}
	public void logOperationEV(int type, int edgeIndex, int vertexIndex) {
		logOperation(type, -1, null, null, new int[]{vertexIndex}, new int[]{edgeIndex}, -1);		
	}
		
	public void logOperationV(int type, int vertexIndex) {
		logOperation(type, -1, null, null, new int[]{vertexIndex}, null, -1);		
	}

	public void logOperationV(int type, PiVector vertexIndex) {
		int nov = vertexIndex.getSize();
		int[] vi = new int[nov];
		for (int i = 0; i < nov; i++)
			vi[i] = vertexIndex.m_data[i];
		logOperation(type, -1, null, null, vi, null, -1);		
	}

	public void logOperationCDL(int type, int color, int[] direction, int length) {
		// A single length is wrapped as a one-element array, so it is written as L{n}; replay
		// reads only its first entry.
		logOperation(type, color, direction, new int[]{length}, null, null, -1);
	}

	public void logOperationCDLV(int type, int color, int[] direction, int length, PiVector vertexIndex) {
		int nov = vertexIndex.getSize();
		int[] vi = new int[nov];
		for (int i = 0; i < nov; i++)
			vi[i] = vertexIndex.m_data[i];
		logOperation(type, color, direction, new int[]{length}, vi, null, -1);
	}

	public void logOperationCDVI(int type, int color, int direction, PiVector vertexIndex, int index) {
		int nov = vertexIndex.getSize();
		int[] vi = new int[nov];
		for (int i = 0; i < nov; i++)
			vi[i] = vertexIndex.m_data[i];
		// index becomes the I{} group, which the OFFSET_TRANSFORM replay reads as its rotation
		// index.
		logOperation(type, color, new int[]{direction}, null, vi, null, index);
	}

	public void logOperationCDLVE(int type, int color, int[] direction, int length, PiVector vertexIndex, PiVector edgeIndex) {
		int nov = vertexIndex.getSize();
		int[] vi = new int[nov];
		for (int i = 0; i < nov; i++)
			vi[i] = vertexIndex.m_data[i];
		int nop = edgeIndex.getSize();
		int[] ei = new int[nop];
		for (int i = 0; i < nop; i++)
			ei[i] = edgeIndex.m_data[i];
		logOperation(type, color, direction, new int[]{length}, vi, ei, -1);
	}
	
	/** Append an operation to the log array, discarding operations that were rolled back.
	  * The operation itself is not performed here.
	  */
	private void logOperation(int type, int color, int[] direction, int[] length,
									  int[] vertexList, int edgeList[], int index)	{

		// Drop operations beyond the performed steps.
		m_numOperations = m_numPerformedSteps;

		// Allocate new operation array with increased size, containig all old operations.
		String[] operation = new String[m_numOperations+1];
		// Copies only the first m_numOperations lines, which by now equals the performed count:
		// with 5 stored and 3 performed, a new operation yields 4 lines and the 2 rolled-back
		// lines are dropped.
		for (int i=0; i<m_numOperations; i++)
			operation[i] = m_operation[i];

		// create new String with operation information;
		operation[m_numOperations] = getEventString(type);
		// Groups are appended in the fixed order C, D, L, V, E, I. For example, type
		// EVENT_ADD_EDGE, color 0, directions {3,7}, length 1 and vertex 12 give "AddEdge C{Red}
		// D{3,7} L{1} V{12}". Empty arrays are skipped like null ones, so parseList never sees an
		// empty group.
		if(color != -1)
			operation[m_numOperations] = operation[m_numOperations] + " " + getColorString(color);
		if(direction != null && direction.length > 0)
			operation[m_numOperations] = operation[m_numOperations] + " " + getDirectionString(direction);
		if(length != null && length.length > 0)
			operation[m_numOperations] = operation[m_numOperations] + " " + getLengthString(length);
		if(vertexList != null && vertexList.length > 0)
			operation[m_numOperations] = operation[m_numOperations] + " " + getVertexString(vertexList);
		if(edgeList != null && edgeList.length > 0)
			operation[m_numOperations] = operation[m_numOperations] + " " + getEdgeString(edgeList);
		if(index != -1)
			operation[m_numOperations] = operation[m_numOperations] + " " + getIndexString(index);

		// increase number of performed steps, counters and size
		m_numPerformedSteps++;
		// The new line counts as both stored and performed, so the next stepForward has nothing to
		// redo.
		m_numOperations++;

		// Replace old list of operations with new one.
		m_operation = operation;

	}

	/** Perform one single operation stored in the log array.
	  */
	public void performStep(int index) {
		// Indices at or past m_numOperations are rejected, so lines kept for redo but not yet
		// applied can still be performed.
		if(index < 0 || index >= m_numOperations) {
			PsDebug.message("Invalid index");
			return;
		}

		// parse string and identify operation
		String operation = m_operation[index];
		// Only single spaces separate tokens, and list entries inside a group are separated by
		// commas.
		String[] information = operation.split(" ");
		int numParts = information.length;
		int type = -1;
		// type stays -1 when the first token matches no event name, and the switch then falls to
		// the default branch.
		for(int i=0; i < m_numTypes; i++) {
			if(information[0].compareTo(m_eventString[i]) == 0) {
				type = i;
				break;
			}
		}

		// parse string
		int color 					=-1;
		int[]	direction 			= null;
		int[]	length 				= null;
		int[]	vertex 				= null;
		int[]	edge 					= null;
		int   rotationIndex 		= -1;
		for(int i=1; i < numParts; i++) {
			// Each group drops its two-character prefix and its closing brace, for example
			// "C{Red}" becomes "Red" and then 0; an unknown color name leaves color at -1.
			if(information[i].startsWith("C{")) {
				String colString = information[i].substring(2,information[i].length()-1);
				for(int j=0; j < m_colorString.length; j++) {
					if(colString.compareTo(m_colorString[j]) == 0) {
						color = j;
						break;
					}
				}
			}
			else if(information[i].startsWith("D{")) {
				// A repeated group replaces the earlier value, so the last occurrence in the line
				// wins.
				direction = parseList( information[i].substring(2,information[i].length()-1));
			}
			else if(information[i].startsWith("L{")) {
				length = parseList( information[i].substring(2,information[i].length()-1));
			}
			else if(information[i].startsWith("V{")) {
				vertex = parseList( information[i].substring(2,information[i].length()-1));
			}
			else if(information[i].startsWith("E{")) {
				edge = parseList( information[i].substring(2,information[i].length()-1));
			}
			else if(information[i].startsWith("I{")) {
				String indString = information[i].substring(2,information[i].length()-1);
				// The I{} value is parsed as a plain integer; non-numeric text throws
				// NumberFormatException.
				rotationIndex = Integer.valueOf(indString);
			}
		}

		// perform according operations
		int numDirections,nov,nop;
		boolean[] bVertexTag, bEdgeTag;
		PiVector[] edgeInformation;
		int dir,edgeIndex;
		int rootIndex,targetIndex,permutationIndex;
		switch(type) {
			// The group checks below ask only for D, L and V; color is not checked, so it is
			// passed on as -1 when the line has no C{} group.
			case EVENT_ADD_EDGE: //parse string and create Edge information vector
				if(direction == null || length == null || vertex == null) {
					PsDebug.warning("Missing data.");
					return;
				}
				numDirections = direction.length;
				// One six-slot vector is built per direction, with slot 1 holding the color, slot
				// 2 holding the length and slot 3 holding the direction. Every direction shares
				// length[0], so D{3,7} L{1} gives two vectors that differ only in slot 3. The
				// other slots stay as PiVector.realloc leaves them.
				edgeInformation = PiVector.realloc(null,numDirections,6);
				for(int k=0;k < numDirections; k++) {
					edgeInformation[k].m_data[1] = color;
					edgeInformation[k].m_data[2] = length[0];
					edgeInformation[k].m_data[3] = direction[k];
				}
				m_pwEditor.select(vertex,null);
				m_pwEditor.addEdgeAtSelectedVertices(edgeInformation);
				break;
			case EVENT_PARALLEL_COPY_ALL:
				if(direction == null || length == null) {
					PsDebug.warning("Missing data.");
					return;
				}
				// create edge information vector
				numDirections = direction.length;
				edgeInformation = PiVector.realloc(null,numDirections,6);
				for(int k=0;k < numDirections; k++) {
					edgeInformation[k].m_data[1] = color;
					edgeInformation[k].m_data[2] = length[0];
					edgeInformation[k].m_data[3] = direction[k];
				}
				// update vertex and edge selections
				nov = m_pwEditor.m_geom.getNumVertices();
				bVertexTag = new boolean[nov];
				for(int k=0; k<nov; k++) 
					bVertexTag[k] = true;
				nop = m_pwEditor.m_geom.getNumPolygons();
				bEdgeTag = new boolean[nop];
				for(int k=0; k<nop; k++) 
					bEdgeTag[k] = true;
				// perform operation
				m_pwEditor.parallelConnectedCopy(bVertexTag, bEdgeTag, edgeInformation);
				break;
			case EVENT_PARALLEL_COPY_SEL:
				if(direction == null || length == null) {
					PsDebug.warning("Missing data.");
					return;
				}
				// create edge information vector
				numDirections = direction.length;
				edgeInformation = PiVector.realloc(null,numDirections,6);
				for(int k=0;k < numDirections; k++) {
					edgeInformation[k].m_data[1] = color;
					edgeInformation[k].m_data[2] = length[0];
					edgeInformation[k].m_data[3] = direction[k];
				}
				// update vertex and edge selections
				nov = m_pwEditor.m_geom.getNumVertices();
				// The logged vertices and edges are selected first, and tag 1 is then read back
				// from the geometry, so the flags reflect what select marked.
				m_pwEditor.select(vertex,edge);
				bVertexTag = new boolean[nov];
				for(int k=0; k<nov; k++) 
					bVertexTag[k] = m_pwEditor.m_geom.hasTagVertex(k, 1);
				nop = m_pwEditor.m_geom.getNumPolygons();
				bEdgeTag = new boolean[nop];
				for(int k=0; k<nop; k++) 
					bEdgeTag[k] = m_pwEditor.m_geom.hasTagPolygon(k, 1);
				// perform operation
				m_pwEditor.parallelConnectedCopy(bVertexTag, bEdgeTag, edgeInformation);
				break;
			case EVENT_SET_VIRTUAL:
				// A line without an E{} group passes a null edge list to select.
				m_pwEditor.select(null,edge);
				m_pwEditor.m_geom.setSolidSelectedEdges(false);
				break;
			case EVENT_SET_SOLID:
				m_pwEditor.select(null,edge);
				m_pwEditor.m_geom.setSolidSelectedEdges(true);
				break;
			case EVENT_SCALE_UP:
				m_pwEditor.select(null,edge);
				m_pwEditor.scaleSelectedEdges(1);
				break;
			case EVENT_SCALE_DOWN:
				m_pwEditor.select(null,edge);
				m_pwEditor.scaleSelectedEdges(-1);			
				break;
			case EVENT_ORIENTED_EDGE_SYMMETRY:
				// overwrite direction, color and vertex selection if only edge is present
				dir = -1;
				if(direction != null && direction.length > 0) 
					dir = direction[0];
				edgeIndex = -1;
				if(edge != null && edge.length > 0) {
					edgeIndex =	edge[0];
					if(dir == -1) 	dir = m_pwEditor.m_geom.getEdgeDirection(edgeIndex);
					if(color == -1) color = m_pwEditor.m_geom.getEdgeColor(edgeIndex);
				}
				m_pwEditor.select(vertex,edge);
				// perform operation
				m_pwEditor.addEdgeSymmetry(color, dir, edgeIndex, true);
				break;
			case EVENT_ALL_EDGE_SYMMETRY:
				// overwrite direction, color and vertex selection if only edge is present
				dir = -1;
				if(direction != null && direction.length > 0) 
					dir = direction[0];
				edgeIndex = -1;
				if(edge != null && edge.length > 0) {
					edgeIndex =	edge[0];
					if(dir == -1) 	dir = m_pwEditor.m_geom.getEdgeDirection(edgeIndex);
					if(color == -1) color = m_pwEditor.m_geom.getEdgeColor(edgeIndex);
				}
				m_pwEditor.select(vertex,edge);

				// perform operation
				m_pwEditor.addEdgeSymmetry(color, dir, edgeIndex, false);
				break;
			case EVENT_ORIENTED_VERTEX_SYMMETRY:
				m_pwEditor.select(vertex,null);
				m_pwEditor.addFullOrientedSymmetry();
				break;
			case EVENT_ALL_VERTEX_SYMMETRY:
				m_pwEditor.select(vertex,null);
				m_pwEditor.addFull120Symmetry();
				break;
			case EVENT_POINT_REFLECTION:
				m_pwEditor.select(vertex,edge);
				m_pwEditor.addPointReflection();
				break;
			case EVENT_PLANE_REFLECTION:
				// overwrite direction and vertex selection if only edge is present
				dir = -1;
				if(direction != null && direction.length > 0) 
					dir = direction[0];
				edgeIndex = -1;
				if(edge != null && edge.length > 0) {
					edgeIndex =	edge[0];
					if(dir == -1) dir = m_pwEditor.m_geom.getEdgeDirection(edgeIndex);
				}
				
				m_pwEditor.select(vertex,edge);
				// perform operation
				m_pwEditor.addPlaneReflection(dir, edgeIndex);
				break;
			case EVENT_OFFSET_COPY:
				m_pwEditor.select(vertex,null);
				m_pwEditor.addOffsetCopyTwoPoints();
				break;
			case EVENT_OFFSET_TRANSFORM:
				// Without a D{} group nothing is done beyond the message.
				dir = -1;
				if(direction != null && direction.length > 0) {
					dir 					= direction[0];
					// The I{} value is 1-based and is turned into an index by subtracting 1;
					// color, direction and that index select the permutation from the symmetry
					// table.
					permutationIndex 	= PnZomeSymmetry.fixEdgeRotationIndex[color][dir][rotationIndex-1];
					rootIndex 			= -1;
					targetIndex 		= -1;
					// At least two vertices are needed: the first is the root and the second the
					// target, and any further vertices are ignored.
					if(vertex != null && vertex.length > 1) {
						rootIndex 		= vertex[0];
						targetIndex 	= vertex[1];
						m_pwEditor.addOffsetPermutation(rootIndex, targetIndex, permutationIndex);
					}
					else
						PsDebug.message("Missing data.");
				}
				else
					PsDebug.message("Missing data.");
				break;
			case EVENT_CONNECT:
				m_pwEditor.select(vertex,null);
				m_pwEditor.connectSelectedPoints();
				break;
			case EVENT_CLOSE_CYCLE:
				m_pwEditor.select(null,edge);
				m_pwEditor.closeCycle();
				break;
			case EVENT_SPLIT_EDGES:
				m_pwEditor.select(null,edge);
				m_pwEditor.splitSelectedEdges();
				break;
			default:
				PsDebug.message("Type not found.");
		}
		return;
	}


	//---------------------------------------------------------------------------
	// PRIVATE METHODS
	//---------------------------------------------------------------------------
	private int[] parseList(String list) {
		// Example: "3,7" gives {3,7}. An entry that is not an integer, including the empty entry
		// that "" would give, throws NumberFormatException.
		String[] item = list.split(",");
		int num = item.length;
		int[] index = new int[num];
		for(int i=0;i<num;i++)
			index[i] = Integer.valueOf(item[i]);
		return index;
	}

	private String getEventString(int index) {
		// type must be one of the EVENT_ constants; any other value is outside the array and
		// throws.
		return m_eventString[index];
	}

	private String getColorString(int color) {
		return "C{" + m_colorString[color] + "}";
	}

	/**
	 * Directions are joined with commas and wrapped in braces, for example {3,7} becomes "D{3,7}";
	 * the length, vertex and edge strings below use the same format.
	 */
	private String getDirectionString(int[] direction) {
		String ds = "D{";
		int numDir = direction.length;
		for(int i = 0; i < numDir; i++) {
			if(i != 0) ds = ds+",";
			ds = ds+direction[i];
		}
		ds = ds+"}";
		return ds;
	}

	private String getLengthString(int[] length) {
		String ls = "L{";
		int numLength = length.length;
		for(int i = 0; i < numLength; i++) {
			if(i != 0) ls = ls+",";
			ls = ls+length[i];
		}
		ls = ls+"}";
		return ls;
	}

	private String getIndexString(int index) {
		// A single value with no list, for example 2 becomes "I{2}".
		return "I{"+index+"}";
	}

	private String getVertexString(int[] index) {
		String vs = "V{";
		int numSel = index.length;
		for(int i = 0; i < numSel; i++) {
			if(i != 0) vs = vs+",";
			vs = vs+index[i];
		}
		vs = vs+"}";
		return vs;
	}

	private String getEdgeString(int[] index) {
		String es = "E{";
		int numSel = index.length;
		for(int i = 0; i < numSel; i++) {
			if(i != 0) es = es+",";
			es = es+index[i];
		}
		es = es+"}";
		return es;
	}

	public void storeScript() {
		File scriptFile;
		String fileName;
		FileWriter fw;
		fileName = m_fullScriptFileName;
		scriptFile = new File(fileName);
		try {
			// false makes the writer overwrite the file rather than append to it.
			fw = new FileWriter(scriptFile,false);
			BufferedWriter bw = new BufferedWriter(fw);
			// Only performed lines are saved, so rolled-back lines kept for stepForward are not
			// written.
			for (int i=0; i < m_numPerformedSteps; i++) {
				// Each line ends with "\r\n" whatever the platform, and BufferedReader.readLine in
				// loadScript accepts that ending.
				bw.write(m_operation[i] + "\r\n");
			}
			bw.close();
		} catch (IOException ioe) {ioe.printStackTrace();}
	}

    public void loadScript() {	
		File scriptFile;
		String fileName;
		String line;
		FileReader fr;
		Vector lines = new Vector();
		fileName = m_fullScriptFileName;
		// Reads the same fixed path that storeScript writes.
		scriptFile = new File(fileName);
		try {
			fr = new FileReader(scriptFile);
			BufferedReader br = new BufferedReader(fr);
			line = br.readLine();
			while(line != null) {
				lines.addElement(line);
				line = br.readLine();
			}
			fr.close();
		} catch (IOException ioe) {ioe.printStackTrace(); return;}

		// The loaded lines replace the whole log; m_numPerformedSteps is set by the rebuild below.
		m_numOperations = lines.size();
		m_operation		 = new String[m_numOperations];
		for(int i=0; i < m_numOperations; i++) 
			m_operation[i] = (String)lines.elementAt(i);
			
		// perform new Script
		m_pwEditor.m_bLogOperation = false;
		// All loaded lines are replayed from an empty set, which leaves every line performed; an
		// empty file passes -1 and only clears the set.
		rebuildToStep(m_numOperations-1);
		m_pwEditor.m_bLogOperation = true;
	}
}
