/*
 * Stand-in for the analytics engine's type of the same name, which can't be had here: the types
 * a graph config gives a property.
 */
package oracle.pgx.common.types;

public enum PropertyType
{
  INTEGER, LONG, BOOLEAN, LOCAL_DATE, FLOAT, DOUBLE, STRING
}
