// Stand-in for the host framework (jv.object.PsUtil), written from the project's calls.
package jv.object;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/** Utilities for files and URLs. */
public class PsUtil {
	/** A reader of the file, or of the URL where the name has a protocol; null where it cannot be opened. */
	public static BufferedReader open(String name) {
		try {
			if (name.matches("[a-zA-Z][a-zA-Z0-9+.-]+:/.*"))
				return new BufferedReader(new InputStreamReader(new java.net.URL(name).openStream()));
			return new BufferedReader(new java.io.FileReader(name));
		} catch (IOException e) {
			PsDebug.warning("cannot open " + name, e);
			return null;
		}
	}
	/** The extension of the file name without the dot, or "" where it has none. */
	public static String getFileExtension(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 || dot < name.lastIndexOf('/') ? "" : name.substring(dot + 1);
	}
}
