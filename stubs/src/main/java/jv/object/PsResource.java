// Stand-in for the host framework (jv.object.PsResource), written from the project's calls.
package jv.object;

/**
 * A table of messages of a package, as keys followed by their texts; a package supplies its own by
 * a subclass named rsrc.PsResource that overrides getMessages().
 */
public class PsResource {
	/** Keys and texts by turns; the base table is empty. */
	public String[] getMessages() { return new String[0]; }
	/** The text of the key, or null. */
	public String getString(String key) {
		String[] m = getMessages();
		for (int i = 0; i + 1 < m.length; i += 2) if (m[i].equals(key)) return m[i + 1];
		return null;
	}
}
