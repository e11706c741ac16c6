package belbeLix.vecmath;

public class PuSpace{
	
	/**
	 * Set the space of discretisation:
	 * spherical, euclidean or hyperbolic
	 * If spherical SPACE=1(SPHERICAL), 
	 * If euclidean SPACE =0, if hyberbolic
	 * SPACE = -1.
	 * */
	public final static int HYPERBOLIC = -1; // -1
	
	public final static int EUCLIDEAN = 0; // 0
	
	public final static int SPHERICAL = 1; // +1
	
	/** 
	 * For the discretisation
	 * */
	public final static int discr = 7;
	
	
	/** 
	 * Current space.
	 * */
	public static int SPACE = -1;
	
	
	/**
	 * Set the space according to the genus.
	 * @param genus The genus -> the space.
	 * */
	public static void setSpace(int genus) {
		// Genus 0 maps to spherical and 1 to euclidean; every other value, negative included,
		// gives hyperbolic, which is also SPACE's value before this runs.
		if(genus == 0)
			SPACE = SPHERICAL;
		else if(genus == 1)
			SPACE = EUCLIDEAN;
		else
			SPACE = HYPERBOLIC;
	}
	


}
