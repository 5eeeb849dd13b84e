/*
 * Stand-in for the database vendor's spatial utility class of the same name, which can't be had
 * here: checks and quotes SQL identifiers on the client side.
 */
package oracle.spatial.util;

import java.sql.Connection;
import java.sql.SQLException;

public class Util
{
  // longest identifier the database accepts
  private static final int MAX_NAME_LENGTH = 128;

  /**
   * Returns the name when it is a simple SQL name (a letter, then letters, digits, _, $ or #) or a
   * quoted name without inner quotes, no longer than maxLength; throws SQLException otherwise.
   */
  public static String checkSQLName(String name, int maxLength) throws SQLException
  {
    boolean bQuoted = name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"");
    String szBody = bQuoted ? name.substring(1, name.length() - 1) : name;
    boolean bValid = !szBody.isEmpty() && szBody.length() <= maxLength;
    for (int idx = 0; bValid && idx < szBody.length(); idx++)
    {
      char ch = szBody.charAt(idx);
      if (bQuoted)
        bValid = ch != '"' && ch != '\0';
      else
        bValid = idx == 0 ? Character.isLetter(ch)
                          : Character.isLetterOrDigit(ch) || ch == '_' || ch == '$' || ch == '#';
    }
    if (!bValid)
      throw new SQLException("invalid SQL name: " + name);
    return name;
  }

  /**
   * Returns the name when each of its dot-separated parts is a valid SQL name.
   */
  public static String qualifiedSQLName(Connection conn, String name) throws SQLException
  {
    for (String szPart : name.split("\\.", -1))
      checkSQLName(szPart, MAX_NAME_LENGTH);
    return name;
  }

  public static String enquoteNameSQLName(Connection conn, String name) throws SQLException
  {
    return enquoteNameSQLName(conn, name, true);
  }

  /**
   * Wraps the name in double quotes, upper-cased when capitalize is set; a name already quoted is
   * kept as it is. A name with an inner double quote is rejected.
   */
  public static String enquoteNameSQLName(Connection conn, String name, boolean capitalize)
    throws SQLException
  {
    if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\""))
      return checkSQLName(name, MAX_NAME_LENGTH);
    return checkSQLName('"' + (capitalize ? name.toUpperCase() : name) + '"', MAX_NAME_LENGTH);
  }

  /**
   * Quotes each dot-separated part of a table name as it is written, keeping its case.
   */
  public static String enquoteTableName(Connection conn, String tableName) throws SQLException
  {
    StringBuilder sb = new StringBuilder();
    for (String szPart : tableName.split("\\.", -1))
      sb.append(sb.length() > 0 ? "." : "").append(enquoteNameSQLName(conn, szPart, false));
    return sb.toString();
  }
}
