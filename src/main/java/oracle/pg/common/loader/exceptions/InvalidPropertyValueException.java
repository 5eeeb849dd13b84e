package oracle.pg.common.loader.exceptions;

/**
 * 
 * Invalid property value for a vertex or edge.
 * 
 */
public class InvalidPropertyValueException extends RuntimeException {

	public enum CauseType {
		INVALID_NUMERIC_VALUE, 
		CANNOT_BE_PARSED, 
		IO_EXCEPTION,
		INVALID_PROPERTY_TYPE,
		EXCEEDED_VALUE_SIZE
		}

	/**	 
	 * Create a new exception.
	 * 
	 * @param value Property value
	 * @param lLineIdx Current line index being processed
	 * @param szLine Full line with their arguments 	
	 * @param type Cause of the error
	 * @param datatype Type of the value
	 */
	public InvalidPropertyValueException(String value, long lLineIdx, String szLine,
			CauseType type, Class datatype) {
		// datatype must not be null, or getName throws NullPointerException while the exception
		// itself is being built. A null type omits the cause part and its closing quote.
		super("Invalid Property Value '" + value + "' in line #" + lLineIdx + " with content '" + szLine
				+ "',  property value cannot be casted to '"
				+ datatype.getName() + (type != null? "', value " + getCause(type) : ""));
	}

	/**	 
	 * Create a new exception.
	 * 
	 * @param value Property value
	 * @param lLineIdx Current line index being processed
	 * @param szLine Full line with their arguments 	
	 * @param type Cause of the error
	 * @param size Size of data field
	 */
	public InvalidPropertyValueException(String value, long lLineIdx, String szLine,
			CauseType type, long size) {
		super("Invalid Property Value '" + value + "' in line #" + lLineIdx + " with content '" + szLine
				+ "',  property value cannot be processed due to "
				+ getCause(type, size));
	}

	/**	 
	 * Create a new exception.
	 * 
	 * @param value Property value
	 * @param lLineIdx Current line index being processed
	 * @param szLine Full line with their arguments 	
	 * @param type Cause of the error
	 * @param datatype Type of the value
	 * @param t Exception thrown 
	 */
	public InvalidPropertyValueException(String value, long lLineIdx, String szLine,
			CauseType type, Class datatype, Throwable t) {
		// The original Throwable is kept as the cause so its stack trace is preserved.
		super("Invalid Property Value '" + value + "' in line #" + lLineIdx + " with content '" + szLine
				+ "',  property value cannot be casted to '"
				+ datatype.getName()  + (type != null? "', value " + getCause(type) : ""), t);
	}

	/**
	 * Get cause description for an error.
	 * @param type Error cause
	 * @return Cause description
	 */
	public static String getCause(CauseType type) {
		// Size 0 is passed because only EXCEEDED_VALUE_SIZE uses the size, and no caller of this
		// form reports that cause.
		return getCause(type, 0);
	}			

	/**
	 * Get cause description for an error.
	 * @param type Error cause
	 * @param size Size of data field
	 * @return Cause description
	 */
	public static String getCause(CauseType type, long size) {
		if (type == null) {
			return null;
		} else if (CauseType.INVALID_NUMERIC_VALUE.equals(type)) {
			return " must be a numeric value" ;
		} else if (CauseType.CANNOT_BE_PARSED.equals(type)) {
			// CANNOT_BE_PARSED and IO_EXCEPTION produce the same text, so the message alone cannot
			// tell them apart.
			return " cannot be parsed into date format" ;
		} else if (CauseType.IO_EXCEPTION.equals(type)) {
			return " cannot be parsed into date format" ;
		} else if (CauseType.EXCEEDED_VALUE_SIZE.equals(type)) {
			return " exceeds maximum value length (" + size + ")" ;
		} else if (CauseType.INVALID_PROPERTY_TYPE.equals(type)) {
			return " has an invalid property type" ;
		} else {
			return null;
		}
	}


}
