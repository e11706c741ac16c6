package brilaLio.apps;

/**
 * The QuadCover workshop of the application: the field generation and optimization, the cutting,
 * the parameterization with whole gaps and the singularity tools.
 */
public class PwQuadCover extends PwParameterizerBase {
	/** Global ids of the modules used, in the order they run. */
	private static final int[] USED_MODULES = {0, 1, 2, 5, 6, 7, 8, 20, 3, 10, 11, 12, 13, 14, 15, 16, 19, 17, 18};

	public PwQuadCover() {
		setUsedModuleIDs(USED_MODULES);
		if (getClass() == PwQuadCover.class)
			init();
	}
}
