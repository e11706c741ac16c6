// Stand-in for the host framework (jv.object.PsDebug), written from the project's calls.
package jv.object;

/** Messages of the programs: notes and messages go to standard output, warnings and errors to standard error. */
public class PsDebug {
	private static String s_status = "";

	public static void message(String msg) { System.out.println(msg); }
	public static void notify(String msg) { System.out.println("Note: " + msg); }
	public static void warning(String msg) { System.err.println("Warning: " + msg); }
	public static void warning(String msg, java.io.IOException e) { System.err.println("Warning: " + msg + ": " + e); }
	public static void error(String msg) { System.err.println("Error: " + msg); }
	public static void error(String msg, Exception e) { System.err.println("Error: " + msg + ": " + e); }
	/** Shows a status line; the last one is kept. */
	public static void pushStatus(String status) { s_status = status; System.out.println(status); }
	public static String getStatus() { return s_status; }
}
