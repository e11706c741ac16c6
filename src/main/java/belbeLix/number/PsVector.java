package belbeLix.number;

/**
 * Class implementing string with typical functionality for a vector based on string values.
 */
public class PsVector {
	
	public String m_s;
	
	public PsVector( String s) {
		m_s=s;
	}
	public void setString(String s) {
		m_s=s;
	}
	/**
	 * Shares the String reference. Strings are immutable, so neither object can change the other's
	 * text.
	 */
	public void copy(PsVector s) {
		setString(s.m_s);
	}
}
