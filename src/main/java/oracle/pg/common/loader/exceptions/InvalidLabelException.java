package oracle.pg.common.loader.exceptions;

/**
 * 
 * Invalid label based on length of the element
 * 
 */
public class InvalidLabelException extends RuntimeException {

	public enum CauseType {
		EXCEEDED_SIZE
	}

	/**	 
	 * Create a new exception.
	 * 
	 * @param label Label value
	 * @param lLineIdx Current line index being processed
	 * @param szLine Full line with their arguments 	
	 * @param type Cause of the error
	 * @param size Maximum label size
	 */
	public InvalidLabelException(String label, long lLineIdx, String szLine, CauseType type, long size) {
		// The text says "property name" even though the subject is a label; the size is the
		// maximum allowed length, not the actual length.
		super("Invalid Label '" + label + "' in line #" + lLineIdx + " with content '" + szLine + "',  property name is invalid due to " + getCause(type, size));
	}

	/**
	 * Get cause description for an error.
	 * @param type Error cause
	 * @param size Maximum label size
	 * @return Cause description
	 */
	public static String getCause(CauseType type, long size) {
		if (type == null) {
			return null;
		} else if (CauseType.EXCEEDED_SIZE.equals(type)) {
			// The result starts with a space because the constructor appends it straight after
			// "due to".
			return " exceeds maximum label length (" + size + ")" ;
		} else {
			return null;
		}		
	}

}
