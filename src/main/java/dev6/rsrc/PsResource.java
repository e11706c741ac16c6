package dev6.rsrc;

public final class PsResource extends jv.object.PsResource {

/**
 *	Get resource bundle messages as array of strings.
 *	@return Messages
 */
	public String[] getMessages(){
		return m_messages;
	}

/**
 *	Set of messages in this resource class.
 */
	private static final String[] m_messages = {
		"???",
		"",
	};
}
