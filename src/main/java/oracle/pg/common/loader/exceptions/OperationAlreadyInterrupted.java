package oracle.pg.common.loader.exceptions;

/**
 * 
 * Operation already interrupted.
 * 
 */
public class OperationAlreadyInterrupted extends RuntimeException {

	/**
	 * Create a new exception.
	 * 
	 * @param name Name of the operation
	 */
	public OperationAlreadyInterrupted(String name) {
		// A null name is printed as "null".
		super("Operation " + name + " already interrupted");
	}

}
