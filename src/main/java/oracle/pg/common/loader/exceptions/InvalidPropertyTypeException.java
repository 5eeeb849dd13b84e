package oracle.pg.common.loader.exceptions;

/**
 * 
 * Invalid property type for a vertex or edge.
 * 
 */
public class InvalidPropertyTypeException extends RuntimeException {

	public enum CauseType {
		INVALID_NUMERIC_VALUE,
		INVALID_PROPERTY_TYPE
	}

	/**	 
	 * Create a new exception.
	 * 
	 * @param typeCode Property type value
	 * @param lLineIdx Current line index being processed
	 * @param szLine Full line with their arguments 	
	 * @param type Cause of the error
	 */
	public InvalidPropertyTypeException(String typeCode, long lLineIdx, String szLine,
			CauseType type) {
		super("Invalid Property Type '" + typeCode + "' in line #" + lLineIdx + " with content '" + szLine + "',  property type column " + getCause(type));
	}

	/**	 
	 * Create a new exception.
	 * 	 
	 * @param typeCode Property type code
	 * @param type Cause of the error
	 */
	public InvalidPropertyTypeException(int typeCode, CauseType type) {
		// This form has no line number or content, for callers outside line parsing.
		super("Invalid Property Type '" + typeCode + "' property type column " + getCause(type));
	}

	/**
	 * Get cause description for an error.
	 * @param type Error cause
	 * @return Cause description
	 */
	public static String getCause(CauseType type) {
		if (type == null) {
			return null;
		} else if (CauseType.INVALID_NUMERIC_VALUE.equals(type)) {
			return " must be a numeric value" ;
		} else if (CauseType.INVALID_PROPERTY_TYPE.equals(type)) {
			// The allowed codes listed here are only message text; this class enforces no range.
			return " is an invalid property type value, value must be a numeric value from 1 "
					+ "to 10 or 20,25,30, 101" ;
		} else {
			return null;
		}	
	}


}
