/*
 * Holds one branch description: a branch point flag, a connectivity code, a distance, an angle, a
 * branch type and a minimum vertex index. The constructors set these values and the getters read
 * them back.
 */
package eldaBex.branchgraph;

public class PdBranchDescription { 
	
	boolean isBranchPoint;
	/**
	 * Taken from the relativePosition argument; toString labels 1 as LEFT, -1 as RIGHT and any
	 * other value as NONE.
	 */
	private int m_connectivity;
	private double m_distance;
	private double m_angle;
	private int branchType;
	private int m_minVertex;
	
	public PdBranchDescription(boolean isBranchPoint, int relativePosition, double distance, int matching, double angle, int minVertex){
		this.isBranchPoint = isBranchPoint;
		m_connectivity = relativePosition;
		m_distance = distance;
		// The matching argument is stored as the branch type.
		branchType = matching;
		m_angle = angle;
		m_minVertex = minVertex;
	}
	
	/**
	 * Leaves m_minVertex at its default of 0, so getMinVertex returns 0 for objects built here.
	 */
	public PdBranchDescription(boolean isBranchPoint, int relativePosition, double distance, int matching, double angle){
		this.isBranchPoint = isBranchPoint;
		m_connectivity = relativePosition;
		m_distance = distance;
		branchType = matching;
		m_angle = angle;
	}
	
	/**
	 * Sets neither the angle nor the minimum vertex, so both getters return 0.
	 */
	public PdBranchDescription(boolean isBranchPoint, int relativePosition, double distance, int matching){
		this.isBranchPoint = isBranchPoint;
		m_connectivity = relativePosition;
		m_distance = distance;
		branchType = matching;
	}
	
	public boolean isBranchPoint(){
		return isBranchPoint;
	}
	
	public int getConnectivity(){
		return m_connectivity;
	}
	
	public double getDistance(){
		return m_distance;
	}
	
	public double getAngle(){
		return m_angle;
	}
	
	public int getBranchType(){
		return branchType;
	}
	
	/**
	 * Builds five labelled lines followed by a blank line, so consecutive descriptions print
	 * separated; the minimum vertex is not included.
	 */
	public String toString(){
		String s = "";
		s += "Is BranchPoint: "+isBranchPoint+"\n";
		s += "Angle: "+m_angle+"\n";
		if (m_connectivity==1)
			s += "Connectivity: "+m_connectivity+"(LEFT)\n";
		else if (m_connectivity==-1)
			s += "Connectivity: "+m_connectivity+"(RIGHT)\n";		
		else 
			s += "Connectivity: "+m_connectivity+"(NONE)\n";	
		s += "Distance: "+m_distance+"\n";
		s += "Branch type: "+branchType+"\n\n";
		return s;
	}
	
	public int getMinVertex() {
		return m_minVertex;
	}

}
