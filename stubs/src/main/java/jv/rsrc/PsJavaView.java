// Stand-in for the host framework (jv.rsrc.PsJavaView), written from the project's calls.
package jv.rsrc;

/** Settings of the host that hold for all its parts. */
public class PsJavaView {
	private static boolean s_workshopBackup = true;

	/** Whether a workshop keeps a copy of the geometry handed to it, for its reset. */
	public static boolean isEnabledWorkshopBackup() { return s_workshopBackup; }
	public static void setEnabledWorkshopBackup(boolean enabled) { s_workshopBackup = enabled; }
}
