package oracle.pg.common.loader.exceptions;

import org.apache.tinkerpop.gremlin.structure.Edge;
import org.apache.tinkerpop.gremlin.structure.Element;
import org.apache.tinkerpop.gremlin.structure.Vertex;

/**
 * 
 * Invalid arguments supplied for vertex or edge.
 * 
 */
public class InvalidArgumentSizeException extends RuntimeException {

	/**	 
	 * Create a new exception.
	 * 
	 * @param currentLineNumber Current line number being processed
	 * @param line Full line with their arguments 
	 * @param length Actual number of arguments
	 * @param type Type of element
	 */
	public InvalidArgumentSizeException(long currentLineNumber, String line, int length, Class type) {
		// The expected-size text is built by type; for any type other than a vertex or edge class,
		// or null, the message ends in "null".
		super("Invalid number of arguments for line #" + currentLineNumber + " with content '" + line + "', size is "
				+ length + " expected size for line is " + getSizeForLine(type));
	}

	/**
	 * Get expected number of arguments for line based on a type (vertex or edge).
	 * @param type Type of element
	 * @return Expected size description, or null for other types
	 */
	public static <T extends Element> String getSizeForLine(Class<T> type) {
		// Vertex is checked before Edge, so a class implementing both gets the vertex description.
		if (type == null) {
			return null;
		} else if (Vertex.class.isAssignableFrom(type)) {
			return "6 (VID,K,T,V,VN,VT) or 7 (VID,K,T,V,VN,VT,VL)";
		} else if (Edge.class.isAssignableFrom(type)) {
			return "9 (EID,SVID,DVID,EL,K,T,V,VN,VT)";
		} else {
			return null;
		}

	}

}
