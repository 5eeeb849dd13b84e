/*
 * Tests the RDBMS-table-to-graph converters against H2 tables created fresh before each test in an
 * in-memory database, wrapped as the OracleConnection the converters take. Each conversion writes
 * text lines to m_out, and the tests compare them with the expected lines: for vertices an id
 * followed by key, type and value columns, for edges an id, source, destination and label in front
 * of those. Listener and valuesUpTo drive the error path; the first decides after each error
 * whether to go on, the second sets how long a string value may be. Other tests check SQLUtils
 * name checks and quoting and the unwrapping of a pooled connection.
 */
package oracle.pg.common.converter.rdbms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import dbserver.DatabaseServerStandIn;

import oracle.jdbc.OracleConnection;
import oracle.pg.common.BackendConfig;
import oracle.pg.common.ColumnToAttrMapping;
import oracle.pg.common.DataConverterListener;
import oracle.pg.common.HelperUtilities;
import oracle.pg.common.OracleConvertersUtilsBase;
import oracle.pg.common.OraclePropertyGraphException;
import oracle.pg.common.OraclePropertyGraphUtilsBase;
import oracle.pg.common.SQLUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RdbmsTableConverterTest
{
  private Connection m_engine;
  private OracleConnection m_conn;
  private final ByteArrayOutputStream m_out = new ByteArrayOutputStream();

  @Before
  public void createTables() throws SQLException
  {
    // An unnamed in-memory H2 database is private to this connection and is gone once it closes,
    // so each test starts from the same rows.
    m_engine = DriverManager.getConnection("jdbc:h2:mem:");
    m_conn = DatabaseServerStandIn.connect(m_engine);
    try (Statement s = m_engine.createStatement())
    {
      s.execute("create table people (id number(10) primary key, name varchar(20), age number(3))");
      s.execute("insert into people values (1, 'anna', 30), (2, 'bob', null), (3, null, null)");
      s.execute("create table cities (code varchar(3), name varchar(20))");
      s.execute("insert into cities values ('ber', 'Berlin')");
      s.execute("create table knows (eid number(10), src number(10), dst number(10), kind varchar(10), since number(4), note varchar(10))");
      s.execute("insert into knows values (10, 1, 2, 'knows', 2020, 'abc'), (11, 2, 3, 'likes', null, 'defg')");
    }
  }

  @After
  public void dropTables() throws SQLException
  {
    // Closing the connection discards the in-memory database and its tables.
    m_engine.close();
  }

  static ColumnToAttrMapping[] columns(String... namesAndTypes)
  {
    // Arguments come in name/type pairs; "int" maps to Integer and any other type word to String,
    // so columns("NAME", "str", "AGE", "int") gives two mappings and an odd last argument is
    // ignored.
    ColumnToAttrMapping[] ctams = new ColumnToAttrMapping[namesAndTypes.length / 2];
    for (int i = 0; i < ctams.length; i++)
      ctams[i] = ColumnToAttrMapping.getInstance(namesAndTypes[2 * i], namesAndTypes[2 * i + 1].equals("int") ? Integer.class : String.class);
    return ctams;
  }

  /** Goes on until the given count of errors, and counts the calls. */
  static class Listener implements DataConverterListener
  {
    final long m_lStopAt;
    int m_iCalls;

    Listener(long lStopAt)
    {
      m_lStopAt = lStopAt;
    }

    public boolean continueOnError(long lErrors, long lLine, Object offender, String msg)
    {
      m_iCalls++;
      // With m_lStopAt 2 the first error (count 1) lets the conversion go on and the second (count
      // 2) stops it; Long.MAX_VALUE never stops.
      return lErrors < m_lStopAt;
    }

    public long reportProgressFrequency()
    {
      return 100;
    }

    public void progressTo(long lCount, String msg)
    {
    }
  }

  static BackendConfig valuesUpTo(long lLimit)
  {
    return new BackendConfig()
    {
      public long getPropertyNameSizeLimit() { return 100; }
      public long getEdgeLabelSizeLimit() { return 100; }
      // Only the string value limit varies; names and labels may be up to 100 long, so they never
      // trip the check in these tests.
      public long getPropertyStringValueSizeLimit() { return lLimit; }
    };
  }

  @Test
  public void convertsTableRowsToVertices()
  {
    // The vertex offset 100 is added to each id, so rows 1..3 become 101..103; bob's null age
    // gives no AGE line, and row 3, with both columns null, gives a vertex line with no property.
    RDBMSTableConverter.convertRDBMSTable2OPV(m_conn, null, "PEOPLE", "ID", 100, columns("NAME", "str", "AGE", "int"), 2,
                                              m_out, null, null);
    assertEquals("101,NAME,1,anna,,\n101,AGE,2,,30,\n102,NAME,1,bob,,\n103,%20,,,,\n", m_out.toString());

    m_out.reset();
    // A string id column is hashed with hash64 instead of being read as a number, as the expected
    // line shows.
    OracleConvertersUtilsBase.convertRDBMSTable2OPV(m_conn, "PUBLIC", "CITIES", "CODE", 0, columns("NAME", "str"), 2, m_out, null);
    assertEquals(HelperUtilities.hash64("ber", 0, 3, 0L) + ",NAME,1,Berlin,,\n", m_out.toString());
  }

  @Test
  public void decimalColumnKeepsItsValueAsShort()
  {
    ColumnToAttrMapping[] ctams = { ColumnToAttrMapping.getInstance("AGE", Short.class) };
    RDBMSTableConverter.convertRDBMSTable2OPV(m_conn, null, "PEOPLE", "ID", 0, ctams, 2, m_out, null, null);
    // Only AGE is mapped, so NAME never appears, and rows 2 and 3, with a null age, become
    // vertices with no property.
    assertEquals("1,AGE,8,,30,\n2,%20,,,,\n3,%20,,,,\n", m_out.toString());
  }

  @Test
  public void readErrorKeepsTheRowsBeforeItWhenTheListenerGoesOn() throws SQLException
  {
    // rows are made as they are read, so the second row's failed cast stops the cursor there
    try (Statement s = m_engine.createStatement())
    {
      s.execute("set lazy_query_execution true");
      s.execute("create view bad as select id, cast(case when id = 1 then '5' else 'x' end as int) as n, id + 1 as dst from people");
    }
    Listener goOn = new Listener(Long.MAX_VALUE);
    // The listener lets the conversion go on, yet only row 1 is written, since the failed cursor
    // yields no more rows.
    RDBMSTableConverter.convertRDBMSTable2OPV(m_conn, null, "BAD", "ID", 0, columns("N", "int"), 2, m_out, goOn, null);
    assertEquals("1,N,2,,5,\n", m_out.toString());
    m_out.reset();
    // The label column flag is false, so "l" is used as the label itself; ID serves as edge id and
    // source and DST as destination, giving edge 1 from 1 to 2.
    RDBMSTableConverter.convertRDBMSTable2OPE(m_conn, null, "BAD", "ID", 0, "ID", "DST", 0, 0, false, "l",
                                              columns("N", "int"), 2, m_out, goOn, null);
    assertEquals("1,1,2,l,N,2,,5,\n", m_out.toString());
    // One error per conversion: the vertex pass and the edge pass each report the failed second
    // row once.
    assertEquals(2, goOn.m_iCalls);
  }

  @Test
  public void convertsTableRowsToEdges()
  {
    // Source and destination get offsets 100 and 200, so edge 10 runs from 101 to 202; the null
    // SINCE of edge 11 leaves it with no property.
    RDBMSTableConverter.convertRDBMSTable2OPE(m_conn, null, "KNOWS", "EID", 0, "SRC", "DST", 100, 200, true, "KIND",
                                              columns("SINCE", "int"), 2, m_out, null, null);
    assertEquals("10,101,202,knows,SINCE,2,,2020,\n11,102,203,likes,%20,,,,\n", m_out.toString());

    // no edge id column: the row number; no label column: the given label
    m_out.reset();
    OracleConvertersUtilsBase.convertRDBMSTable2OPE(m_conn, "KNOWS", null, 0, "SRC", "DST", 0, false, "friend",
                                                    columns(), 2, m_out, null);
    assertEquals("1,1,2,friend,%20,,,,\n2,2,3,friend,%20,,,,\n", m_out.toString());
  }

  @Test
  public void valueOverTheBackendLimitIsSkippedOrStops()
  {
    Listener goOn = new Listener(Long.MAX_VALUE);
    RDBMSTableConverter.convertRDBMSTable2OPV(m_conn, null, "PEOPLE", "ID", 0, columns("NAME", "str"), 2, m_out, goOn,
                                              valuesUpTo(3));
    assertEquals("2,NAME,1,bob,,\n3,%20,,,,\n", m_out.toString());
    assertEquals(1, goOn.m_iCalls);
    try
    {
      // With no listener, the first over-long value raises OraclePropertyGraphException.
      RDBMSTableConverter.convertRDBMSTable2OPV(m_conn, null, "PEOPLE", "ID", 0, columns("NAME", "str"), 2, m_out, null,
                                                valuesUpTo(3));
      fail();
    }
    catch (OraclePropertyGraphException e)
    {
    }
  }

  @Test
  public void checksAndQuotesSqlNames() throws SQLException
  {
    assertEquals("ok_name$1", SQLUtils.checkSQLName("ok_name$1", 30));
    assertEquals("\"Mixed Case\"", SQLUtils.checkSQLName("\"Mixed Case\"", 30));
    // Rejected in turn: a leading digit, a hyphen, a dot, and a 31-character name against the
    // limit of 30.
    for (String bad : new String[] { "1abc", "a-b", "hr.emp", "a234567890123456789012345678901" })
    {
      try
      {
        SQLUtils.checkSQLName(bad, 30);
        fail(bad);
      }
      catch (SQLException e)
      {
      }
    }
    // names the local check takes are upper-cased; others are quoted by the database side
    assertEquals(30, SQLUtils.getMaxLengthAllowed(m_conn));
    assertEquals("\"MY_GRAPH\"", SQLUtils.enquoteNameSQLName(m_conn, "my_graph"));
    assertEquals("\"A.B\"", SQLUtils.enquoteNameSQLName(m_conn, "a.b"));
    assertEquals("'abc'", SQLUtils.enquoteLiteral(m_conn, "abc", 30));
    // A single quote inside a literal is doubled.
    assertEquals("'it''s'", SQLUtils.enquoteLiteral(m_conn, "it's", 30));
    // Schema and table are quoted separately and keep their case.
    assertEquals("\"hr\".\"Emp\"", SQLUtils.enquoteTableName(m_conn, "hr.Emp"));
    assertEquals("hr.emp", SQLUtils.qualifiedSQLName(m_conn, "hr.emp"));
    try
    {
      SQLUtils.enquoteNameSQLName(m_conn, "a\"b");
      fail();
    }
    catch (SQLException e)
    {
    }
  }

  @Test
  public void wrappedConnectionUnwrapsToTheDatabaseConnection() throws SQLException
  {
    // a pool's connection that wraps the database's
    Connection pooled = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class },
      (p, m, a) -> m.getName().equals("unwrap") ? (((Class<?>) a[0]).isInstance(p) ? p : ((Class<?>) a[0]).cast(m_conn))
                                                 : m.invoke(m_conn, a));
    // The proxy answers unwrap with itself when it already is the asked type and otherwise with
    // m_conn cast to that type, and forwards every other call to m_conn; assertSame checks that
    // the very same connection object comes back.
    assertSame(m_conn, OraclePropertyGraphUtilsBase.castAsOracleConnection(pooled));
  }

  @Test
  public void listenerSeesTheCountOfOverlongValues()
  {
    Listener stopAtSecond = new Listener(2);
    try
    {
      // Limit 2: anna is error 1 and the listener goes on, bob is error 2 and it stops, which
      // throws.
      RDBMSTableConverter.convertRDBMSTable2OPV(m_conn, null, "PEOPLE", "ID", 0, columns("NAME", "str"), 2, m_out,
                                                stopAtSecond, valuesUpTo(2));
      fail();
    }
    catch (OraclePropertyGraphException e)
    {
    }
    // A fresh listener, so m_iCalls below counts only the edge run: the notes abc and defg are
    // both over 2, giving two calls.
    stopAtSecond = new Listener(2);
    try
    {
      RDBMSTableConverter.convertRDBMSTable2OPE(m_conn, null, "KNOWS", "EID", 0, "SRC", "DST", 0, 0, true, "KIND",
                                                columns("NOTE", "str"), 2, m_out, stopAtSecond, valuesUpTo(2));
      fail();
    }
    catch (OraclePropertyGraphException e)
    {
    }
    assertEquals(2, stopAtSecond.m_iCalls);
  }
}
