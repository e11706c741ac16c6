// Stand-in for the host framework (jv.loader.PgLoader), written from the project's calls.
package jv.loader;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.Locale;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Reads and writes geometries in the formats Movie.BYU (.byu: element sets, one geometry per
 * part) and Wavefront (.obj: element sets from faces, polygon sets from lines, else point sets).
 * Relative file names are taken from the working directory.
 */
public class PgLoader {
	/**
	 * The geometries in the file, or null with a warning where it cannot be read. The source
	 * (an applet or component in the host) is not needed to read from the file system.
	 */
	public PgGeometry[] loadGeometry(Object source, String fileName) {
		try {
			String lower = fileName.toLowerCase(Locale.ROOT);
			PgGeometry[] g;
			// This stub recognizes only .byu and .obj and returns null with a warning for any
			// other extension, while JavaView's own loader also reads further formats, among them
			// its native .jvx.
			if (lower.endsWith(".byu")) g = readByu(fileName);
			else if (lower.endsWith(".obj")) g = new PgGeometry[] {readObj(fileName)};
			else {
				PsDebug.warning("unknown format of " + fileName + ", known are .byu and .obj");
				return null;
			}
			String name = new java.io.File(fileName).getName().replaceFirst("\\.[^.]*$", "");
			for (int i = 0; i < g.length; i++) if (g[i].getName() == null) g[i].setName(g.length == 1 ? name : name + "_" + i);
			return g;
		} catch (IOException | RuntimeException e) {
			PsDebug.warning("cannot read " + fileName + ": " + e);
			return null;
		}
	}

	/** Writes the geometries by the extension of the file name; returns false with a warning on failure. */
	public boolean saveGeometry(PgGeometryIf[] geoms, String fileName) {
		try (PrintWriter out = new PrintWriter(new FileWriter(fileName))) {
			String lower = fileName.toLowerCase(Locale.ROOT);
			if (lower.endsWith(".byu")) writeByu(geoms, out);
			else if (lower.endsWith(".obj")) writeObj(geoms, out);
			else {
				PsDebug.warning("unknown format of " + fileName + ", known are .byu and .obj");
				return false;
			}
			return !out.checkError();
		} catch (IOException | RuntimeException e) {
			PsDebug.warning("cannot write " + fileName + ": " + e);
			return false;
		}
	}

	private static PgGeometry[] readByu(String fileName) throws IOException {
		try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
			StreamTokenizer t = new StreamTokenizer(in);
			t.resetSyntax();
			t.wordChars('!', '~');
			t.whitespaceChars(0, ' ');
			int numParts = nextInt(t), numVertices = nextInt(t), numPolys = nextInt(t);
			nextInt(t);
			int[][] parts = new int[numParts][2];
			for (int[] p : parts) { p[0] = nextInt(t) - 1; p[1] = nextInt(t) - 1; }
			PdVector[] v = new PdVector[numVertices];
			for (int i = 0; i < numVertices; i++) v[i] = new PdVector(nextDouble(t), nextDouble(t), nextDouble(t));
			PiVector[] poly = new PiVector[numPolys];
			for (int i = 0; i < numPolys; i++) {
				poly[i] = new PiVector();
				int k;
				do {
					k = nextInt(t);
					poly[i].addEntry(Math.abs(k) - 1);
				} while (k > 0);
			}
			PgGeometry[] g = new PgGeometry[numParts];
			for (int p = 0; p < numParts; p++) g[p] = elementSet(v, poly, parts[p][0], parts[p][1] + 1);
			return g;
		}
	}
	private static int nextInt(StreamTokenizer t) throws IOException { return (int)Math.round(nextDouble(t)); }
	private static double nextDouble(StreamTokenizer t) throws IOException {
		if (t.nextToken() != StreamTokenizer.TT_WORD) throw new IOException("file ends early");
		return Double.parseDouble(t.sval.replace('D', 'E').replace('d', 'e'));
	}
	/** The elements from..to-1 with the vertices they use. */
	private static PgElementSet elementSet(PdVector[] v, PiVector[] poly, int from, int to) {
		PgElementSet g = new PgElementSet(3);
		g.setNumVertices(v.length);
		for (int i = 0; i < v.length; i++) g.setVertex(i, v[i]);
		int dim = to > from ? poly[from].getSize() : 3;
		for (int i = from; i < to; i++) if (poly[i].getSize() != dim) dim = -1;
		g.setDimOfElements(dim);
		g.setNumElements(to - from);
		for (int i = from; i < to; i++) g.getElement(i - from).set(poly[i].m_data);
		g.removeUnusedVertices();
		g.makeElementNormals();
		return g;
	}

	private static PgGeometry readObj(String fileName) throws IOException {
		ArrayList<PdVector> v = new ArrayList<PdVector>();
		ArrayList<PiVector> faces = new ArrayList<PiVector>(), lines = new ArrayList<PiVector>();
		String name = null;
		try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] w = line.trim().split("\\s+");
				if (w[0].equals("v")) v.add(new PdVector(Double.parseDouble(w[1]), Double.parseDouble(w[2]), w.length > 3 ? Double.parseDouble(w[3]) : 0));
				else if (w[0].equals("f") || w[0].equals("l")) {
					PiVector p = new PiVector();
					for (int k = 1; k < w.length; k++) {
						int i = Integer.parseInt(w[k].split("/")[0]);
						p.addEntry(i < 0 ? v.size() + i : i - 1);
					}
					(w[0].equals("f") ? faces : lines).add(p);
				} else if (w[0].equals("o") && w.length > 1 && name == null) name = w[1];
			}
		}
		PdVector[] vertices = v.toArray(new PdVector[0]);
		PgPointSet g;
		if (!faces.isEmpty()) g = elementSet(vertices, faces.toArray(new PiVector[0]), 0, faces.size());
		else if (!lines.isEmpty()) {
			PgPolygonSet s = new PgPolygonSet(3);
			s.setVertices(vertices);
			s.setNumPolygons(lines.size());
			for (int i = 0; i < lines.size(); i++) s.getPolygon(i).set(lines.get(i).m_data);
			g = s;
		} else {
			g = new PgPointSet(3);
			g.setVertices(vertices);
		}
		g.setName(name);
		return g;
	}

	private static PiVector[] cells(PgGeometryIf g) {
		if (g instanceof PgElementSet) return java.util.Arrays.copyOf(((PgElementSet)g).getElements(), ((PgElementSet)g).getNumElements());
		if (g instanceof PgPolygonSet) return java.util.Arrays.copyOf(((PgPolygonSet)g).getPolygons(), ((PgPolygonSet)g).getNumPolygons());
		return new PiVector[0];
	}
	private static String coords(PdVector v) {
		StringBuilder b = new StringBuilder();
		for (int k = 0; k < 3; k++) b.append(' ').append(k < v.getSize() ? v.m_data[k] : 0);
		return b.toString();
	}
	private static void writeObj(PgGeometryIf[] geoms, PrintWriter out) {
		int offset = 1;
		for (PgGeometryIf gi : geoms) {
			PgPointSet g = (PgPointSet)gi;
			out.println("o " + (g.getName() == null ? "geometry" : g.getName().replace(' ', '_')));
			for (int i = 0; i < g.getNumVertices(); i++) out.println("v" + coords(g.getVertex(i)));
			String key = g instanceof PgElementSet ? "f" : "l";
			for (PiVector c : cells(g)) {
				StringBuilder b = new StringBuilder(key);
				for (int k : c.m_data) b.append(' ').append(k + offset);
				out.println(b);
			}
			offset += g.getNumVertices();
		}
	}
	private static void writeByu(PgGeometryIf[] geoms, PrintWriter out) {
		int nv = 0, np = 0, ne = 0;
		for (PgGeometryIf g : geoms) {
			if (!(g instanceof PgElementSet)) throw new IllegalArgumentException(g.getName() + " is no element set");
			nv += ((PgElementSet)g).getNumVertices();
			for (PiVector c : cells(g)) { np++; ne += c.getSize(); }
		}
		out.println(geoms.length + " " + nv + " " + np + " " + ne);
		StringBuilder parts = new StringBuilder();
		int start = 1;
		for (PgGeometryIf g : geoms) {
			int n = ((PgElementSet)g).getNumElements();
			parts.append(start).append(' ').append(start + n - 1).append(' ');
			start += n;
		}
		out.println(parts.toString().trim());
		for (PgGeometryIf g : geoms)
			for (int i = 0; i < ((PgElementSet)g).getNumVertices(); i++) out.println(coords(((PgElementSet)g).getVertex(i)).trim());
		int offset = 1;
		for (PgGeometryIf g : geoms) {
			for (PiVector c : cells(g)) {
				StringBuilder b = new StringBuilder();
				for (int k = 0; k < c.getSize(); k++) b.append(k > 0 ? " " : "").append(k + 1 < c.getSize() ? c.m_data[k] + offset : -(c.m_data[k] + offset));
				out.println(b);
			}
			offset += ((PgElementSet)g).getNumVertices();
		}
	}
}
