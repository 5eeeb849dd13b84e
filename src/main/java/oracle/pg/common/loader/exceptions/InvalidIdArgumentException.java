package oracle.pg.common.loader.exceptions;

/**
 * 
 * Invalid ID argument for vertex or edge
 * 
 */
public class InvalidIdArgumentException extends RuntimeException {

	/**
	 * GHOST_VERTEX marks an ID that the graph does not define.
	 */
	public enum CauseType {		
		INVALID_NUMERIC_VALUE, GHOST_VERTEX
	}

	public enum Column {
		VID, SVID, DVID, EID
	}

	/**	 
	 * Create a new exception.
	 * 
	 * @param id Current ID value
	 * @param lLineIdx Current line index being processed
	 * @param szLine Full line with their arguments 	
	 * @param column Column of the ID
	 * @param type Cause of the error
	 */
	public InvalidIdArgumentException(String id, long lLineIdx, String szLine,
			Column column, CauseType type) {
		// Each description helper returns null for a null argument, and string concatenation then
		// prints the word "null" instead of failing.
		super("Invalid " + getColumn(column) + " ID '" + id + "' in line #" + lLineIdx + " with content '" + szLine
				+ "',  " + getCause(type, column));
	}

	/**	 
	 * Create a new exception.
	 * 
	 * @param idA ID value A
	 * @param idB ID value B
	 * @param lLineIdx Current line index being processed
	 * @param szLine Full line with their arguments 	
	 * @param columnA Column of ID A
	 * @param columnB Column of ID B
	 * @param type Cause of the error
	 */
	public InvalidIdArgumentException(String idA, String idB,
			long lLineIdx, String szLine, Column columnA, Column columnB, CauseType type) {
		// The line number and content are repeated once per ID, so both parts of the message read
		// on their own.
		super("Invalid " + getColumn(columnA) + " ID '" + idA + "' in line #" 
				+ lLineIdx + " with content '" + szLine + "',  " + getCause(type, columnA)
				+ " and " + getColumn(columnB) + " ID '" + idB + "' in line #" 
				+ lLineIdx + " with content '" + szLine + "',  " + getCause(type, columnB) );
	}

	/**
	 * Description for a column
	 * @param column Column
	 * @return Description
	 */
	public static String getColumn(Column column) {
		if (column == null) {
			return null;
		} else if (Column.VID.equals(column)) {
			return "VERTEX";
		} else if (Column.SVID.equals(column)) {
			return "SOURCE VERTEX";
		} else if (Column.DVID.equals(column)) {
			return "DESTINATION VERTEX";
		} else if (Column.EID.equals(column)) {
			return "EDGE";
		} else {
			return null;
		}
	}	
	
	/**
	 * Get cause description for an error.
	 * @param type Error cause
	 * @param column Column
	 * @return Cause description
	 */
	public static String getCause(CauseType type, Column column) {
		if (type == null) {
			return null;
		} else if (CauseType.INVALID_NUMERIC_VALUE.equals(type)) {
			// The enum constant name (for example SVID) is printed here, not the longer column
			// description.
			return column + " must be a Long numeric value" ;
		} else if (CauseType.GHOST_VERTEX.equals(type)) {
			return column + " is a ghost vertex as it is not defined in the graph" ;
		} else {
			return null;
		}		
	}
}
