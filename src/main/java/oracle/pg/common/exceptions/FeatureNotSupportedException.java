/*
 * An unchecked exception saying that a named operation is not supported for a graph element class
 * at a given version.
 */
package oracle.pg.common.exceptions;

import org.apache.tinkerpop.gremlin.structure.Element;

public class FeatureNotSupportedException extends RuntimeException {
    public <T extends Element> FeatureNotSupportedException(String operationName, Class<T> elementClass, double version ) {
        // The message uses Class.getName, so the fully qualified class name appears. A null
        // elementClass throws NullPointerException here.
        super("Operation " + operationName + " is not supported for " + elementClass.getName() + " in  version " + version);
    }
}
