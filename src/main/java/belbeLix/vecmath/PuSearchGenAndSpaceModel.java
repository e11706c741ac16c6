/*
 * Searches for a generator triple of words A, B, C and a matching space model for the tiling given
 * by p, q, g and i. Results are kept in static fields, so every instance and every static method
 * shares them. The constructor stores the element words and their orders and sets up the Lorentz
 * and hyperbolic helpers, so it has to run before any search. getGeneratorOld reads a results file
 * under the working directory's data/belbeLix folder; if that fails, it calls
 * suitableSpaceModelAndGenerator to write the file and then reads it again. The two search methods
 * build candidate A and C lists from the element words and keep the triples whose composed
 * transforms pass identity and angle tests.
 */
package belbeLix.vecmath;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import jv.vecmath.PdVector;

/*
 * ***************************** The object of this class we search the space model associate to a generator.
 */
/**
 * The Class PuSearchGenAndSpaceModel.
 */
public class PuSearchGenAndSpaceModel {
  
  /** The p. */
  protected static int  m_p;
  
  /** The q. */
  protected static int  m_q;
  
  /** The g. */
  protected static int  m_g;
  
  /** The i. */
  protected static int  m_i;
  
  /** The ord g. */
  protected static int  m_ordG;
  
  /** The elt. */
  protected static String[] m_elt;
  
  /** The ord elt. */
  protected static int[]    m_ordElt;

  /** The generator. */
  protected static String[] m_generator;
  
  /** The space model. */
  protected static int[]    m_spaceModel;
  
  /** The dual is enable. */
  protected static boolean  m_dualIsEnable;

  /**
 * Instantiates a new pu search gen and space model.
 *
 * @param p the p
 * @param q the q
 * @param g the g
 * @param i the i
 * @param elt the elt
 * @param ordElt the ord elt
 * @param dualIsEnable the dual is enable
 */
public PuSearchGenAndSpaceModel(int p, int q, int g, int i, final String[] elt, final int[] ordElt, boolean dualIsEnable) {
    // Every field is static, so building a second instance replaces the parameters and results
    // seen by all earlier instances and by the static search methods.
    m_p = p;
    m_q = q;
    m_g = g;
    m_i = i;
    // elt and ordElt are kept by reference as parallel arrays, with ordElt[k] the order of elt[k].
    // The searches loop to ordElt.length and index elt with the same k, so elt must be at least
    // that long.
    m_ordG = elt.length;
    m_ordElt = ordElt;
    m_elt = elt;
    // The three generator slots hold the A, B and C words. The five space model slots hold a kind
    // constant, two tiling numbers and, for tori only, the two offsets a and b.
    m_generator = new String[3];
    m_spaceModel = new int[5];
    m_dualIsEnable = dualIsEnable;
    // The search methods call PuHyperbolic and PuLorentz3D, so both are set up here from p and q
    // before any search runs.
    PuLorentz3D.initLorentzUtility(p, q, -1);
    PuHyperbolic.setParameter(p, q);
  }

  /**
   * Sets the generator.
   *
   * @param gen the new generator
   */
  public static void setGenerator(final String[] gen) {
    // The array is stored by reference, not copied, and getGeneratorOld writes into slots 0 to 2,
    // so the array given here needs at least three slots.
    m_generator = gen;
  }

  /**
   * Gets the generator.
   *
   * @return the generator
   */
  public String[] getGenerator() {
    // Returns the shared array itself, so a caller that changes it also changes what every other
    // caller sees.
    return m_generator;
  }

  /**
   * Gets the generator old.
   *
   * @return the generator old
   */
  public String[] getGeneratorOld() {
    // For example, g=3, i=1, p=6, q=4 gives R3.1{6,4}_gen.out, or R3.1{6,4}d_gen.out when dual is
    // enabled. This must match the name suitableSpaceModelAndGenerator writes.
    File output = new File("R" + m_g + "." + m_i + "{" + m_p + "," + m_q + "}_gen.out");
    if (m_dualIsEnable) {
      output = new File("R" + m_g + "." + m_i + "{" + m_p + "," + m_q + "}d_gen.out");
    }
    // Any failure in this block falls into the catch, which regenerates the file. That includes a
    // missing file, a file too short, so that readLine returns null, or a character that won't
    // parse as a digit.
    try (FileInputStream fstream = new FileInputStream(
        System.getProperty("user.dir") + "/data/belbeLix/" + output)) {
      // Get the object of DataInputStream
      DataInputStream in = new DataInputStream(fstream);
      BufferedReader br = new BufferedReader(new InputStreamReader(in));
      // Read File Line By Line
      String str = br.readLine();
      // The writer puts the title, author, a blank line, the model name and one more blank line
      // before the first A= line, so five lines are skipped here.
      str = br.readLine();
      str = br.readLine();
      str = br.readLine();
      str = br.readLine();

      str = br.readLine();
      // Each column is written as a label of two characters plus a word padded to ten characters,
      // so word i starts at 2 + 12*i. For example, A=rsR followed by seven spaces puts B= at index
      // 12 and its word at 14.
      for (int i = 0; i < 3; i++) {
        final StringBuffer sb = new StringBuffer();
        // A word ends at the first space or at the end of the line. The column offsets only line
        // up while each word is shorter than ten characters, because a longer word gets no
        // padding.
        for (int j = 2 + i * 12; j < str.length() && (str.charAt(j) != ' ' && str.charAt(j) != '\n'); j++) {
          sb.append(str.charAt(j));
        }
        m_generator[i] = sb.toString();
      }
      str = br.readLine();
      // The line before is "Space model: ", so this line holds the label written by the search,
      // and only the first entry in the file is ever read.
      str = br.readLine();
      Character tmp_pT = str.charAt(0);

      // An H_ label keeps the number of the hosohedron at index 2, which means only one digit is
      // read.
      if (str.charAt(0) == 'H') {
        final Character tmp_qT = str.charAt(2);
        m_spaceModel[0] = PuBasicRM.HOSOHEDRA;
        m_spaceModel[1] = 2;
        m_spaceModel[2] = Integer.parseInt(tmp_qT.toString());
      } else
        if (str.charAt(0) == '{') {
          tmp_pT = str.charAt(3);
          final Character tmp_qT = str.charAt(1);
          final Character tmp_a = str.charAt(6);
          final Character tmp_b = str.charAt(8);
          m_spaceModel[0] = PuBasicRM.TORI;
          m_spaceModel[1] = Integer.parseInt(tmp_pT.toString());
          m_spaceModel[2] = Integer.parseInt(tmp_qT.toString());
          m_spaceModel[3] = Integer.parseInt(tmp_a.toString());
          m_spaceModel[4] = Integer.parseInt(tmp_b.toString());
        } else
          if (Integer.parseInt(tmp_pT.toString()) == PuBasicRM.CUBE) {
            m_spaceModel[0] = PuBasicRM.CUBE;
            m_spaceModel[1] = 3;
            m_spaceModel[2] = 4;
          } else
            if (Integer.parseInt(tmp_pT.toString()) == PuBasicRM.TETRAHEDRON) {
              m_spaceModel[0] = PuBasicRM.TETRAHEDRON;
              m_spaceModel[1] = 3;
              m_spaceModel[2] = 3;
            }

      // Closing the reader chain closes the file too, and the try-with-resources also closes
      // fstream.
      in.close();
    } catch (final Exception e) {// Catch exception if any
      /* Default generator and space model */
      suitableSpaceModelAndGenerator();
      // After the file is regenerated it is parsed again with the same fixed layout. A second
      // failure is only printed, so m_generator keeps its earlier contents.
      try {
        final FileInputStream fstream = new FileInputStream(
            System.getProperty("user.dir") + "/data/belbeLix/" + output);
        // Get the object of DataInputStream
        final DataInputStream in = new DataInputStream(fstream);
        final BufferedReader br = new BufferedReader(new InputStreamReader(in));
        // Read File Line By Line
        String str = br.readLine();
        str = br.readLine();
        str = br.readLine();
        str = br.readLine();
        str = br.readLine();
        str = br.readLine();

        for (int i = 0; i < 3; i++) {
          final StringBuffer sb = new StringBuffer();
          for (int j = 2 + i * 12; j < str.length() && (str.charAt(j) != ' ' && str.charAt(j) != '\n'); j++) {
            sb.append(str.charAt(j));
          }
          m_generator[i] = sb.toString();
        }
        str = br.readLine();
        str = br.readLine();

        Character tmp_pT = str.charAt(0);
        if (str.charAt(0) == 'H') {
          final Character tmp_qT = str.charAt(2);
          m_spaceModel[0] = PuBasicRM.HOSOHEDRA;
          m_spaceModel[1] = 2;
          m_spaceModel[2] = Integer.parseInt(tmp_qT.toString());
        } else
          if (str.charAt(0) == '{') {
            tmp_pT = str.charAt(3);
            final Character tmp_qT = str.charAt(1);
            final Character tmp_a = str.charAt(6);
            final Character tmp_b = str.charAt(8);
            m_spaceModel[0] = PuBasicRM.TORI;
            m_spaceModel[1] = Integer.parseInt(tmp_pT.toString());
            m_spaceModel[2] = Integer.parseInt(tmp_qT.toString());
            m_spaceModel[3] = Integer.parseInt(tmp_a.toString());
            m_spaceModel[4] = Integer.parseInt(tmp_b.toString());
          } else
            if (Integer.parseInt(tmp_pT.toString()) == 1) {
              m_spaceModel[0] = PuBasicRM.CUBE;
              m_spaceModel[1] = 3;
              m_spaceModel[2] = 4;
            } else
              if (Integer.parseInt(tmp_pT.toString()) == 0) {
                m_spaceModel[0] = PuBasicRM.TETRAHEDRON;
                m_spaceModel[1] = 3;
                m_spaceModel[2] = 3;
              }
        in.close();
        fstream.close();
      } catch (final IOException e1) {
        // Catch exception if any
        e1.printStackTrace();
      }
    }
    // If both reads fail, this returns the array as it was before. After the constructor alone,
    // that is three nulls.
    return m_generator;
  }

  /**
   * Sets the space model.
   *
   * @param sm the new space model
   */
  public static void setSpaceModel(final int[] sm) {
    // The array is stored by reference. getGeneratorOld writes up to index 4, so it needs five
    // slots.
    m_spaceModel = sm;
  }

  /**
   * Gets the space model.
   *
   * @return the space model
   */
  public static int[] getSpaceModel() {
    return m_spaceModel;
  }

  /**
   * Tries the candidate space models, searches a generator for each and
   * writes the results to the output file.
   */
  private static void suitableSpaceModelAndGenerator() {
    FileWriter fstream;
    // This name must match the one getGeneratorOld opens, including the d suffix used for the
    // dual.
    String output = "R" + m_g + "." + m_i + "{" + m_p + "," + m_q + "}_gen.out";
    if (m_dualIsEnable) {
      output = "R" + m_g + "." + m_i + "{" + m_p + "," + m_q + "}d_gen.out";
    }
    try {
      fstream = new FileWriter(System.getProperty("user.dir") + "/data/belbeLix/" + output);
      final BufferedWriter out = new BufferedWriter(fstream);
      // Each slot index pairs a triple with its label. The branches below fill at most six slots:
      // one hosohedron, one cube or tetrahedron, and at most four tessellations for any one type.
      final String[] sm = new String[10];
      final String[][] ABC = new String[10][10];

      int n = 0;
      String B = " ";
      int qT = 0;
      int pT = 0;
      int indstr = 0;

      /* for finite space */
      /* heuristic */
      if (m_p % (m_g + 1) == 0) {
        n = m_p / (m_g + 1);
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < n; i++) {
          sb.append("r");
        }
        B = sb.toString();
        qT = m_g + 1;
        pT = 2;
        ABC[indstr] = searchGeneratorNew(pT, qT, B);
        if (ABC[indstr][0] != null) {
          sm[indstr] = "H_" + (m_g + 1);
        }
        indstr++;
      } else
        if (m_q % (m_g + 1) == 0) {
          // The label is set before the search runs. The write loop still prints only slots whose
          // first word is non-null.
          sm[indstr] = "H_" + (m_g + 1);
          n = m_q / (m_g + 1);
          final StringBuffer sb = new StringBuffer();
          for (int i = 0; i < n; i++) {
            sb.append("s");
          }
          B = sb.toString();
          qT = m_g + 1;
          pT = 2;
          ABC[indstr] = searchGeneratorNew(pT, qT, B);
          if (ABC[indstr][0] != null) {
            sm[indstr] = "H_" + (m_g + 1);
          }
          indstr++;

        }

      /*
       * Cube and tetrahedron
       */
      if (m_p % 3 == 0 && m_g == 5) {
        n = m_p / 3;
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < n; i++) {
          sb.append("r");
        }
        B = sb.toString();
        qT = 3;
        pT = 4;
        ABC[indstr] = searchGeneratorNew(pT, qT, B);

        if (ABC[indstr][0] != null) {
          sm[indstr] = PuBasicRM.CUBE + " " + "C";
        }
        indstr++;
      } else
        if (m_q % 3 == 0 && m_g == 5) {
          sm[indstr] = "C";
          n = m_q / 3;
          final StringBuffer sb = new StringBuffer();
          for (int i = 0; i < n; i++) {
            sb.append("s");
          }
          B = sb.toString();
          qT = 3;
          pT = 4;
          ABC[indstr] = searchGeneratorNew(pT, qT, B);
          if (ABC[indstr][0] != null) {
            sm[indstr] = PuBasicRM.CUBE + " " + "C";
          }
          indstr++;

        }

      // The tetrahedron case needs g to be 3, so it can never fire together with the cube case. It
      // uses pT=qT=3.
      if (m_p % 3 == 0 && m_g == 3) {
        n = m_p / 3;
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < n; i++) {
          sb.append("r");
        }
        B = sb.toString();
        qT = 3;
        pT = 3;
        ABC[indstr] = searchGeneratorNew(pT, qT, B);
        if (ABC[indstr][0] != null) {
          sm[indstr] = PuBasicRM.TETRAHEDRON + " " + "T";
        }
        indstr++;
      } else
        if (m_q % 3 == 0 && m_g == 3) {
          n = m_q / 3;
          final StringBuffer sb = new StringBuffer();
          for (int i = 0; i < n; i++) {
            sb.append("s");
          }
          B = sb.toString();
          pT = 3;
          qT = 3;
          ABC[indstr] = searchGeneratorNew(pT, qT, B);

          if (ABC[indstr][0] != null) {
            sm[indstr] = PuBasicRM.TETRAHEDRON + " " + "T";
          }
          indstr++;
        }

      /* Squared and triangle tessellation */
      int a = 0;
      int type = 1;/*
                    * type = 1 : {4,4}a,0 and {6,3}a,0
                    * type = 2 : {4,4}a,a and {3,6}a,0
                    * type = 3 : {3,6}a,a
                    * type = 4 : {6,3}a,a
                    */
      for (int inda = 1; inda <= m_g - 1; inda++) {
        if (inda * inda == m_g - 1) {
          a = inda;
          type = 1;
        }
        if (2 * inda * inda == m_g - 1) {
          a = inda;
          type = 2;
        }
        if (6 * inda * inda == m_g - 1) {
          a = inda;
          type = 3;
        }
        if (3 * inda * inda == m_g - 1) {
          a = inda;
          type = 4;
        }
      }
      // If a is still 0, no k*a*a equals g-1, so no torus tessellation is tried.
      if (a != 0) {
        // Squares {4,4} are tried for types 1 and 2. Type 1 is labelled a,0 and type 2 is labelled
        // a,a.
        if (m_p % 4 == 0 && (type == 1 || type == 2)) {
          n = m_p / 4;
          final StringBuffer sb = new StringBuffer();
          for (int i = 0; i < n; i++) {
            sb.append("r");
          }
          B = sb.toString();
          pT = 4;
          qT = 4;
          ABC[indstr] = searchGeneratorNew(pT, qT, B);
          if (ABC[indstr][0] != null) {
            if (type == 1) {
              sm[indstr] = "{4,4}_" + a + "," + 0;
            }
            if (type == 2) {
              sm[indstr] = "{4,4}_" + a + "," + a;
            }
          }
          indstr++;
        }

        if (m_q % 4 == 0 && (type == 1 || type == 2)) {
          n = m_q / 4;
          final StringBuffer sb = new StringBuffer();
          for (int i = 0; i < n; i++) {
            sb.append("s");
          }
          B = sb.toString();
          pT = 4;
          qT = 4;
          ABC[indstr] = searchGeneratorNew(pT, qT, B);
          if (ABC[indstr][0] != null) {
            if (type == 1) {
              sm[indstr] = "{4,4}_" + a + "," + 0;
            }
            if (type == 2) {
              sm[indstr] = "{4,4}_" + a + "," + a;
            }
          }
          indstr++;
        }

        // Triangles {3,6} are tried for types 2 and 3. The label is a,0 for type 2 and a,a for
        // type 3.
        if (m_p % 3 == 0 && (type == 2 || type == 3)) {
          n = m_p / 3;
          final StringBuffer sb = new StringBuffer();
          for (int i = 0; i < n; i++) {
            sb.append("r");
          }
          B = sb.toString();
          pT = 3;
          qT = 6;
          ABC[indstr] = searchGeneratorNew(pT, qT, B);
          if (ABC[indstr][0] != null) {
            if (type == 2) {
              sm[indstr] = "{3,6}_" + a + "," + 0;
            }
            if (type == 3) {
              sm[indstr] = "{3,6}_" + a + "," + a;
            }
          }
          indstr++;
        }

        if (m_q % 3 == 0 && (type == 2 || type == 3)) {
          n = m_q / 3;
          final StringBuffer sb = new StringBuffer();
          for (int i = 0; i < n; i++) {
            sb.append("s");
          }
          B = sb.toString();
          pT = 3;
          qT = 6;
          ABC[indstr] = searchGeneratorNew(pT, qT, B);
          if (ABC[indstr][0] != null) {
            if (type == 2) {
              sm[indstr] = "{3,6}_" + a + "," + 0;
            }
            if (type == 3) {
              sm[indstr] = "{3,6}_" + a + "," + a;
            }
            // Only in this branch does the slot index advance just when a generator is found, so a
            // failed slot here is reused by the next candidate.
            indstr++;
          }
        }

        // Hexagons {6,3} are tried for types 1 and 4, when 6 divides p or q.
        if (m_p % 6 == 0 && (type == 1 || type == 4)) {
          n = m_p / 6;
          final StringBuffer sb = new StringBuffer();
          for (int i = 0; i < n; i++) {
            sb.append("r");
          }
          B = sb.toString();
          pT = 6;
          qT = 3;
          ABC[indstr] = searchGeneratorNew(pT, qT, B);
          if (ABC[indstr][0] != null) {
            if (type == 1) {
              sm[indstr] = "{6,3}_" + a + "," + 0;
            }
            if (type == 4) {
              sm[indstr] = "{6,3}_" + a + "," + a;
            }
          }
          indstr++;
        }

        if (m_q % 6 == 0 && (type == 1 || type == 4)) {
          n = m_q / 6;
          final StringBuffer sb = new StringBuffer();
          for (int i = 0; i < n; i++) {
            sb.append("s");
          }
          B = sb.toString();
          pT = 6;
          qT = 3;
          ABC[indstr] = searchGeneratorNew(pT, qT, B);
          if (ABC[indstr][0] != null) {
            if (type == 1) {
              sm[indstr] = "{6,3}_" + a + "," + 0;
            }
            if (type == 4) {
              sm[indstr] = "{6,3}_" + a + "," + a;
            }
          }
          indstr++;
        }
      }

      /* Write the header and the found generators to the output file */
      out.write("List of generators found and possible space model for mapping.");
      out.newLine();
      out.write("Author: Jane Doe");
      out.newLine();
      // The title, the author and this blank line make the first three lines that the reader
      // skips.
      out.newLine();
      // The model name is written once, before the first slot, and an entry's words and label are
      // written only when that slot's first word is non-null.
      boolean notWritten = true;
      for (int i = 0; i < indstr; i++) {
        if (ABC[i] != null && notWritten) {
          if (m_dualIsEnable) {
            out.write("R" + m_g + "." + m_i + "{" + m_p + "," + m_q + "}d");
          } else {
            out.write("R" + m_g + "." + m_i + "{" + m_p + "," + m_q + "}");
          }
          out.newLine();
          notWritten = false;
        }
        if (ABC[i][0] != null) {
          out.newLine();
          out.write("A=" + ABC[i][0]);
          // Each word is padded to ten characters, so each column is twelve characters wide. This
          // gives the offsets 2, 14 and 26 that getGeneratorOld expects.
          for (int i1 = 0; i1 < 10 - ABC[i][0].length(); i1++) {
            out.write(" ");
          }
          out.write("B=" + ABC[i][1]);
          for (int i1 = 0; i1 < 10 - ABC[i][1].length(); i1++) {
            out.write(" ");
          }
          out.write("C=" + ABC[i][2]);
          for (int i1 = 0; i1 < 10 - ABC[i][2].length(); i1++) {
            out.write(" ");
          }
          out.newLine();
          out.write("Space model: ");
          out.newLine();
          out.write(sm[i]);
        }
      }
      // Close the output stream
      out.close();
    } catch (final Exception e) {// Catch exception if any
      // Errors are only printed. getGeneratorOld then reads whatever file is there, or fails
      // again.
      System.err.println("Error: " + e.getMessage());
    }
  }

  /**
   * Searches generator triples A, B, C and prints the ones that fit.
   *
   * @param pT the p t
   * @param qT the q t
   * @param B the b
   * @return the string[]
   */
  public static String[] searchGeneratorNew(final int pT, final int qT, final String B) {
    String[] ABC = new String[3];

    // Each element word adds at most five candidates, the word itself and four extended words. A
    // size of 6*maxElt leaves trailing nulls, which the loops below treat as the end of the list.
    final int maxElt = m_ordElt.length;
    final String[] A = new String[6 * maxElt];
    final String[] C = new String[6 * maxElt];
    int ind = 0;
    final String[] a = { "r", "s", "S", "R" };
    for (int i = 0; i < maxElt; i++) {
      // Words ending in t are skipped. Each other word is tried alone, using its stored order, and
      // with each of the four letters r, s, S and R appended.
      if (m_elt[i].charAt(m_elt[i].length() - 1) != 't') {
        // C collects candidates of order 2, meaning words whose stored order is 2 and extended
        // words that PuHyperbolic.isOrder accepts for 2.
        if (m_ordElt[i] == 2) {
          C[ind] = m_elt[i];
          ind++;
        }
        for (int j = 0; j < 4; j++) {
          if (PuHyperbolic.isOrder(m_elt[i] + a[j], 2)) {
            C[ind] = m_elt[i] + a[j];
            ind++;
          }
        }
      }
    }
    // The index is reset so that A fills from slot 0 with candidates of order pT, built the same
    // way as C.
    ind = 0;
    for (int i = 0; i < maxElt; i++) {
      if (m_elt[i].charAt(m_elt[i].length() - 1) != 't') {
        if (m_ordElt[i] == pT) {
          A[ind] = m_elt[i];
          ind++;
        }
        for (int j = 0; j < 4; j++) {
          if (PuHyperbolic.isOrder(m_elt[i] + a[j], pT)) {
            A[ind] = m_elt[i] + a[j];
            ind++;
          }
        }
      }
    }

    PuLorentz3D cabcBA = PuLorentz3D.Identity();
    PuLorentz3D mB = PuHyperbolic.getTrans(B);
    PdVector N1 = new PdVector(0, 0, 0);
    // N1 stays the zero vector for an r-word B. For an s-word B it becomes the point that
    // getPofTriangle gives for p and q.
    if (B.charAt(0) == 's') {
      PdVector P = PuHyperbolic.getPofTriangle(m_p, m_q);
      N1 = P;
    }

    // The candidate arrays are filled from the front, so the first null marks the end.
    for (int i = 0; i < A.length; i++) {
      PuLorentz3D mA;
      if (A[i] == null) {
        break;
      }
      mA = PuHyperbolic.getTrans(A[i]);

      for (int j = 0; j < C.length; j++) {
        PuLorentz3D mC;
        if (C[j] == null) {
          break;
        }
        mC = PuHyperbolic.getTrans(C[j]);
        // The composed product of the C,A pair, the B,C pair and the inverses of B then A must
        // pass isIdentity before the costlier checks run.
        final PuLorentz3D ca = new PuLorentz3D();
        ca.TransMult(mC, mA);
        final PuLorentz3D bc = new PuLorentz3D();
        bc.TransMult(mB, mC);
        PuLorentz3D invB = mB.inverse();
        PuLorentz3D invA = mA.inverse();
        final PuLorentz3D BA = new PuLorentz3D();
        BA.TransMult(invB, invA);
        cabcBA.TransMult(ca, bc);
        cabcBA.TransMult(cabcBA, BA);
        if (PuHyperbolic.isIdentity(cabcBA)) {
          /* (ABC)^2 = Identity */
          PuLorentz3D mABC2 = PuLorentz3D.Identity();
          mABC2.TransMult(mA, mB);
          mABC2.TransMult(mABC2, mC);
          mABC2.TransMult(mABC2, mABC2);
          if (PuHyperbolic.isIdentity(mABC2)) {

            /* (AB)^2 = Identity */
            PuLorentz3D mAB2 = new PuLorentz3D();
            mAB2.TransMult(mA, mB);
            mAB2.TransMult(mAB2, mAB2);
            if (PuHyperbolic.isIdentity(mAB2)) {
              PuLorentz3D mBC2 = new PuLorentz3D();
              mBC2.TransMult(mB, mC);
              mBC2.TransMult(mBC2, mBC2);
              // alpha is the hyperbolic angle at N1 between its images under A and C. The test
              // rejects angles within 1e-8 of 0 or pi, and triangles whose area is not above 1e-8,
              // which rules out degenerate images.
              PdVector AN1 = PuHyperbolic.transform(N1, A[i], 0);
              PdVector CN1 = PuHyperbolic.transform(N1, C[j], 0);
              double alpha = PuHyperbolic.hangle(AN1, N1, CN1);
              if (PuHyperbolic.isIdentity(mBC2) && !(Math.abs(alpha - Math.PI) < 1e-8) && !(Math.abs(alpha) < 1e-8)
                  && PuHyperbolic.computeAreaHyperbolic(N1, CN1, AN1) > 1e-8) {

                /* Corners of the quarter tube around N1 */
                final PdVector[] basecorner = PuHyperbolic.getOtherPointQuarterTube(N1, new String[] { A[i], B, C[j] });
                final PdVector[] ct1 = { basecorner[0], basecorner[1], basecorner[2] };
                final PdVector[] ct2 = { basecorner[0], basecorner[2], basecorner[3] };

                /* it have to be ccw */
                if (!PuHyperbolic.ccw(ct1)) {
                  final PdVector tmp = basecorner[1];
                  basecorner[1] = basecorner[3];
                  basecorner[3] = tmp;
                } else if (!PuHyperbolic.ccw(ct2)) {
                  final PdVector tmp = basecorner[2];
                  basecorner[2] = basecorner[3];
                  basecorner[3] = tmp;
                }
                // alpha is the angle at corner 0 and beta the angle at corner 3. qT copies must
                // close a full turn, so with qT=4, alpha + beta must be pi/2 within 1e-8.
                alpha = PuHyperbolic.hangle(basecorner[3], basecorner[0], basecorner[1]);
                final double beta = PuHyperbolic.hangle(basecorner[2], basecorner[3], basecorner[0]);
                final double angR = qT * (alpha + beta);
                if (Math.abs(angR - 2 * Math.PI) < 1e-8) {
                  // Each passing triple is printed to standard output, one per line.
                  System.out.println(A[i] + " " + B + " " + C[j]);
                }

              } // end if
            }
          }
        }
      }
    }
    return ABC;
  }

  /**
   * Searches a generator triple A, B, C, trying C and then its inverses.
   *
   * @param pT the p t
   * @param qT the q t
   * @param B the b
   * @return the string[]
   */
  public static String[] searchGenerator(final int pT, final int qT, final String B) {
    final String[] ABC = new String[3];

    final int maxElt = m_ordElt.length;
    final String[] A = new String[6 * maxElt];
    final String[] C = new String[6 * maxElt];
    boolean found = false;
    int ind = 0;
    final String[] a = { "r", "s", "S", "R" };
    for (int i = 0; i < maxElt; i++) {
      if (m_elt[i].charAt(m_elt[i].length() - 1) != 't') {
        if (m_ordElt[i] == 2) {
          C[ind] = m_elt[i];
          ind++;
        }
        for (int j = 0; j < 4; j++) {
          if (PuHyperbolic.isOrder(m_elt[i] + a[j], 2)) {
            C[ind] = m_elt[i] + a[j];
            ind++;
          }
        }
      }
    }
    ind = 0;
    for (int i = 0; i < maxElt; i++) {
      if (m_elt[i].charAt(m_elt[i].length() - 1) != 't') {
        if (m_ordElt[i] == pT) {
          A[ind] = m_elt[i];
          ind++;
        }
        for (int j = 0; j < 4; j++) {
          if (PuHyperbolic.isOrder(m_elt[i] + a[j], pT)) {
            A[ind] = m_elt[i] + a[j];
            ind++;
          }
        }
      }
    }
    // The clone keeps the null positions of C, and only non-null entries are replaced, so both
    // lists end at the same null.
    final String[] invC = C.clone();
    for (int i = 0; i < C.length; i++) {
      if (C[i] != null) {
        invC[i] = PuHyperbolic.inverseRepresentation(C[i]);
      }
    }

    // All inverse words are tried only after the plain C list has given no match.
    final String[][] CandCinv = { C, invC };
    PuLorentz3D mB = PuHyperbolic.getTrans(B);
    PdVector N1 = new PdVector(0, 0, 0);
    if (B.charAt(0) == 's') {
      PdVector P = PuHyperbolic.getPofTriangle(m_p, m_q);
      N1 = P;
    }

    // The m and i loops stop once found is set. The j loop does not test found, so a later C for
    // the same A that also passes replaces the stored triple.
    for (int m = 0; m < CandCinv.length && !found; m++) {
      for (int i = 0; i < A.length && !found; i++) {
        PuLorentz3D mA;
        if (A[i] == null) {
          break;
        }
        mA = PuHyperbolic.getTrans(A[i]);
        /* (AB)^2 = Identity */
        PuLorentz3D mAB2 = new PuLorentz3D();
        mAB2.TransMult(mA, mB);
        mAB2.TransMult(mAB2, mAB2);
        if (PuHyperbolic.isIdentity(mAB2)) {
          for (int j = 0; j < CandCinv[m].length; j++) {
            PuLorentz3D mC;
            if (CandCinv[m][j] == null) {
              break;
            }
            mC = PuHyperbolic.getTrans(CandCinv[m][j]);
            PuLorentz3D mBC2 = new PuLorentz3D();
            mBC2.TransMult(mB, mC);
            mBC2.TransMult(mBC2, mBC2);
            if (PuHyperbolic.isIdentity(mBC2)) {
              PuLorentz3D mABC2 = PuLorentz3D.Identity();
              mABC2.TransMult(mA, mB);
              mABC2.TransMult(mABC2, mC);
              mABC2.TransMult(mABC2, mABC2);
              if (PuHyperbolic.isIdentity(mABC2)) {

                /* Corners of the quarter tube around N1 */
                final PdVector[] basecorner = PuHyperbolic.getOtherPointQuarterTube(N1, new String[] { A[i], B, CandCinv[m][j] });
                final PdVector[] ct1 = { basecorner[0], basecorner[1], basecorner[2] };
                final PdVector[] ct2 = { basecorner[0], basecorner[2], basecorner[3] };

                /* it have to be ccw */
                if (!PuHyperbolic.ccw(ct1)) {
                  final PdVector tmp = basecorner[1];
                  basecorner[1] = basecorner[3];
                  basecorner[3] = tmp;
                } else if (!PuHyperbolic.ccw(ct2)) {
                  final PdVector tmp = basecorner[2];
                  basecorner[2] = basecorner[3];
                  basecorner[3] = tmp;
                }
                final double alpha = PuHyperbolic.hangle(basecorner[3], basecorner[0], basecorner[1]);
                final double beta = PuHyperbolic.hangle(basecorner[2], basecorner[3], basecorner[0]);
                final double angR = qT * (alpha + beta);
                // Unlike searchGeneratorNew, this also demands that both corner angles be
                // non-zero.
                if (Math.abs(angR - 2 * Math.PI) < 1e-8 && Math.abs(alpha) > 1e-8 && Math.abs(beta) > 1e-8) {
                  System.out.println("The angle at the junction is : " + alpha + " " + beta + " and the sum " + angR);
                  ABC[0] = A[i];
                  ABC[1] = B;
                  ABC[2] = CandCinv[m][j];
                  System.out.println(ABC[0] + " " + ABC[1] + " " + ABC[2]);
                  found = true;
                } // end if

              }
            }
          }
        }
      }
    }

    // If nothing is found, ABC stays all null, which callers detect by testing ABC[0].
    if (!found) {
      System.err.println("Generator and Space model not found");
    } else {
      System.out.println("Generator and Space model found");
    }

    return ABC;
  }

}
