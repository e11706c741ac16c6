// Stand-in for the host framework (jv.object.PsConfig), written from the project's calls.
package jv.object;

import java.awt.Frame;

/** Settings of the running program. */
public class PsConfig {
	private static Frame s_frame;

	/** The main window, or a hidden frame where there is none yet, as owner of dialogs. */
	public static Frame getFrame() {
		if (s_frame == null) s_frame = new Frame();
		return s_frame;
	}
	public static void setFrame(Frame frame) { s_frame = frame; }
	/** The programs here run as applications, not in a browser. */
	public static boolean isApplication() { return true; }
	public static String getProgramAndVersion() { return "Geometry viewer (host stand-in) 1.0"; }
	/** The host's messages that the project shows, by number. */
	private static final java.util.Map<Integer, String> s_messages = java.util.Map.of(54018, "Stop", 54377, "Smooth");
	/** The message of the number, or the number where the table has none. */
	public static String getMessage(int id) { return s_messages.getOrDefault(id, "#" + id); }
	/** The message of the number, or the given default where the stand-in has no message table. */
	public static String getMessage(boolean useDefault, int id, String defaultMessage) {
		return defaultMessage;
	}
}
