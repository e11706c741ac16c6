package brilaLio.apps;

/**
 * Panel of the QuadCover workshop: its modules on the tabs Field, Optimize, Parameterize and
 * Singularities.
 */
public class PwQuadCover_IP extends PwParameterizerBase_IP {
	private static final String[] TAB_NAMES = {"Field", "Optimize", "Parameterize", "Singularities"};
	private static final int[][] TAB_MODULES = {
		{0, 1, 2},
		{3, 5, 6, 7, 8},
		{10, 11, 12, 13, 14, 15, 16, 19},
		{17, 18}
	};

	public PwQuadCover_IP() {
		if (getClass() == PwQuadCover_IP.class)
			init();
	}

	protected String[] getTabNames() { return TAB_NAMES; }
	protected int[][] getTabModules() { return TAB_MODULES; }
}
