package belbeLix.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

/** The group tables from the coset enumerator, which the build puts on the PATH. */
public class PuGenerateListOfElementsTest {

	/** An enumerator output left empty, as by a run stopped while it ran, is refused instead of keeping the last group's tables. */
	@Test
	public void emptyEnumeratorOutputIsRefused() throws IOException {
		PuGenerateListOfElements.setParameter(0, 1, 3, 3, false);
		assertEquals(24, PuGenerateListOfElements.getOrdG());
		File group = new File("data/belbeLix/R0.1{4_3}"), coset = new File("data/belbeLix/R0.1{4_3}_coset");
		group.createNewFile();
		coset.createNewFile();
		try {
			PuGenerateListOfElements.setParameter(0, 1, 4, 3, false);
			fail("the tables of the tetrahedron were kept for the cube: " + PuGenerateListOfElements.getOrdG());
		} catch (IllegalStateException e) {
		} finally {
			group.delete();
			coset.delete();
		}
	}
}
