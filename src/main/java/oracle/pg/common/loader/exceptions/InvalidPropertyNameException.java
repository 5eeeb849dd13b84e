package oracle.pg.common.loader.exceptions;

/**
 * 
 * Invalid property name in the property entry defined for a vertex or edge.
 * 
 */
public class InvalidPropertyNameException extends RuntimeException {

	public enum CauseType {
		EXCEEDED_SIZE
	}

	/**	 
	 * Create a new exception.
	 * 
	 * 
	 * @param name Property name
	 * @param lLineIdx Current line index being processed
	 * @param szLine Full line with their arguments 	
	 * @param type Cause of the error
	 * @param size Maximum property name size
	 */
	public InvalidPropertyNameException(String name, long lLineIdx, String szLine,
			CauseType type, long size) {
		// The size argument is the maximum allowed length, shown in parentheses by getCause.
		super("Invalid Property Name '" + name + "' in line #" + lLineIdx + " with content '" + szLine + "',  property name is invalid due to " + getCause(type, size));
	}

	/**
	 * Get cause description for an error.
	 * @param type Error cause
	 * @param size Maximum property name size
	 * @return Cause description
	 */
	public static String getCause(CauseType type, long size) {
		if (type == null) {
			return null;
		} else if (CauseType.EXCEEDED_SIZE.equals(type)) {
			// The leading space keeps the concatenated message readable.
			return " exceeds maximum property name length (" + size + ")" ;
		} else {
			return null;
		}		
	}



}
