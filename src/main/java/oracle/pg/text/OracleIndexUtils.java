/*
 * Maps a property value to its data type class, or to a string form, by testing the value's
 * runtime type in a fixed order. A null value gives null in both methods, and a type that none of
 * the tests match throws OraclePropertyGraphException. The specific types and wrapper classes are
 * tested before Serializable, so a value that matches an earlier test never reaches the generic
 * Serializable branch.
 */
package oracle.pg.text;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.pg.common.OraclePropertyGraphBase;
import oracle.pg.common.OraclePropertyGraphException;
import oracle.pg.common.SimpleJsonDataWrapper;
import oracle.pg.common.SimpleLog;
import oracle.pg.common.SimpleRdfDataWrapper;
import oracle.pg.common.SimpleSpatialDataWrapper;

public abstract class OracleIndexUtils {
  private static SimpleLog    ms_log              = SimpleLog.getLog(OracleIndexUtils.class);
  
  /**
   * Read once at class load, so later changes to the log level do not affect the guarded debug
   * calls.
   */
  private static boolean      ms_bDebug             = ms_log.isDebugEnabled();

  /** 
   * get property data type
   * @param value - value as object
   * @return the datatype class of the value, or null if the value is null
   */
  public static final Class getDatatypeClass(Object value) {
    
    if (value == null) {
      if (ms_bDebug) ms_log.debug("getDatatypeClass: key or value are null, ", "do nothing");
      return null;
    }
    
    // String, the boxed numbers, Character, Boolean and Date all implement Serializable, so they
    // must be tested before the Serializable fallback. For example, the Integer 7 returns
    // Integer.class, not Serializable.class.
    if (value instanceof String) {
      if (ms_bDebug) ms_log.debug("getDatatypeClass: value is String");
      return String.class;
    } else if (value instanceof Float) {
      if (ms_bDebug)  ms_log.debug("getDatatypeClass: value is float");
      return Float.class;
    } else if (value instanceof Integer) {
      if (ms_bDebug)  ms_log.debug("getDatatypeClass: value is Integer");
      return Integer.class;
    } else if (value instanceof Long) {
      if (ms_bDebug)  ms_log.debug("getDatatypeClass: value is Long");
      return Long.class;
    } else if (value instanceof Short) {
      if (ms_bDebug)  ms_log.debug("getDatatypeClass: value is Short");
      return Short.class;
    } else if (value instanceof Byte) {
      if (ms_bDebug)  ms_log.debug("getDatatypeClass: value is Byte");
      return Byte.class;
    } else if (value instanceof Character) {
      if (ms_bDebug)  ms_log.debug("getDatatypeClass: value is Character");
      return Character.class;
    } else if (value instanceof Double) {
      if (ms_bDebug)  ms_log.debug("getDatatypeClass: value is Double");
      return Double.class;
    } else if (value instanceof Boolean) {
      if (ms_bDebug)  ms_log.debug("getDatatypeClass: value is Boolean");
      return Boolean.class;
    } else if (value instanceof Date) {
      if (ms_bDebug)  ms_log.debug("getDatatypeClass: value is Double");
      return Date.class;
    } else if (value instanceof SimpleRdfDataWrapper) {
      if (ms_bDebug)  ms_log.debug("getDatatypeClass: value is URI");
      return SimpleRdfDataWrapper.class;
    } else if (value instanceof SimpleSpatialDataWrapper) {
      if (ms_bDebug)  ms_log.debug("getDatatypeClass: value is SPATIAL");
      return SimpleSpatialDataWrapper.class;
    } else if (value instanceof SimpleJsonDataWrapper) {
      if (ms_bDebug)  ms_log.debug("getDatatypeClass: value is JSON");
      return SimpleJsonDataWrapper.class;
    } else if (value instanceof Serializable) {
      if (ms_bDebug)  ms_log.debug("getDatatypeClass: value is Serializable");
      return Serializable.class;
    }
    
    // Reached only by a value that is not Serializable and is none of the types above, for example
    // a plain Object.
    throw new OraclePropertyGraphException("getDatatypeClass: TODO  unsupported type. " + value.getClass().getName());
    
    
  }
  
  /** 
   * get property value as a string
   * @param value - value as object
   * @param sdf - format used for date values
   * @return the value as a string, or null if the value is null
   */
  public static String getValueAsString(Object value, SimpleDateFormat sdf) {
    
    if (value == null) {
      if (ms_bDebug) ms_log.debug("getValueAsString: key or value are null, ", "do nothing");
      return null;
    }
    
    // Numbers use toString, so the Float 1.5f gives "1.5" and the Long 42 gives "42". Each wrapper
    // class is turned into text by its own serialize method.
    if (value instanceof String) {
      if (ms_bDebug) ms_log.debug("getValueAsString: value is String");
      return (String)value;
    } else if (value instanceof Character) {
      if (ms_bDebug) ms_log.debug("getValueAsString: value is Character");
      // Unboxes the Character and returns a one-character string, for example 'x' gives "x".
      return String.valueOf((char)value);
    } else if (value instanceof Float) {
      if (ms_bDebug)  ms_log.debug("getValueAsString: value is float");
      return value.toString();
    } else if (value instanceof Integer) {
      if (ms_bDebug)  ms_log.debug("getValueAsString: value is Integer");
      return value.toString();
    } else if (value instanceof Long) {
      if (ms_bDebug)  ms_log.debug("getValueAsString: value is Long");
      return value.toString();
    } else if (value instanceof Short) {
      if (ms_bDebug)  ms_log.debug("getValueAsString: value is Short");
      return value.toString();
    } else if (value instanceof Byte) {
      if (ms_bDebug)  ms_log.debug("addKeyValuePropertyToDoc: value is Byte");
      return value.toString();
    } else if (value instanceof Double) {
      if (ms_bDebug)  ms_log.debug("getValueAsString: value is Double");
      return value.toString();
    } else if (value instanceof SimpleRdfDataWrapper) {
      if (ms_bDebug)  ms_log.debug("getValueAsString: value is URI");
      return ((SimpleRdfDataWrapper)value).serialize();
    } else if (value instanceof SimpleSpatialDataWrapper) {
      if (ms_bDebug)  ms_log.debug("getValueAsString: value is Spatial");
      return ((SimpleSpatialDataWrapper)value).serialize();
    } else if (value instanceof SimpleJsonDataWrapper) {
      if (ms_bDebug)  ms_log.debug("getValueAsString: value is JSON");
      return ((SimpleJsonDataWrapper)value).serialize();
    } else if (value instanceof Boolean) {
      if (ms_bDebug)  ms_log.debug("getValueAsString: value is Boolean");
      // Booleans map to the lowercase literals "true" and "false".
      return (Boolean)value ? "true" : "false";
    } else if (value instanceof Date) {
      if (ms_bDebug)  ms_log.debug("getValueAsString: value is Double");
      // The pattern and time zone set on sdf decide the output; a Date value with a null sdf
      // throws NullPointerException here.
      return sdf.format((Date)value);
    } else if (value instanceof Serializable) {
      if (ms_bDebug)  ms_log.debug("getValueAsString: value is Serializable");
      try {
        // Other Serializable values are passed to serializableToStr. An IOException from it is
        // rethrown wrapped in OraclePropertyGraphException, which is unchecked because this method
        // declares no checked exceptions.
        return OraclePropertyGraphBase.serializableToStr((Serializable)value);
      } catch (IOException ioe) {
        throw new OraclePropertyGraphException(ioe);
      }
    }
    
    // Reached only by a value that is not Serializable and matches none of the listed types.
    throw new OraclePropertyGraphException("getValueAsString: TODO  unsupported type. " + value.getClass().getName());
    
    
  }
  
}
