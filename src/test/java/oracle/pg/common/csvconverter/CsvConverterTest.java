package oracle.pg.common.csvconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;

import oracle.pg.common.ColumnToAttrMapping;
import oracle.pg.common.DataConverterListener;
import oracle.pg.common.HelperUtilities;
import oracle.pg.common.OraclePropertyGraphException;

import org.junit.Test;

public class CsvConverterTest
{
  static InputStream in(String csv)
  {
    return new ByteArrayInputStream(csv.getBytes());
  }

  static String opv(String csv, CSV2OPVConfig cfg)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    OraclePropertyGraphCSVConverter.convertCSV2OPV(in(csv), cfg, out);
    return out.toString();
  }

  static String ope(String csv, CSV2OPEConfig cfg)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    OraclePropertyGraphCSVConverter.convertCSV2OPE(in(csv), cfg, out);
    return out.toString();
  }

  static long hash(String id)
  {
    return HelperUtilities.hash64(id, 0, id.length(), 0L);
  }

  @Test
  public void convertsCsvWithHeaderToVertices() throws Exception
  {
    CSV2OPVConfig cfg = new CSV2OPVConfig().setVidColumnName("id").setHasVertexLabelColumn(true)
                                           .setVlColumnName("kind").setOffsetVID(100);
    String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
                    .format(new SimpleDateFormat("yyyy-MM-dd").parse("2020-01-02"));
    assertEquals("101,name,1,ann,,,person\n" +
                 "101,age,2,,30,,person\n" +
                 "101,born,5,,," + date + ",person\n" +
                 "102,name,1,smith%2C%20bob,,,person\n",
                 opv("id:long,name,age:int,born:date,kind\n" +
                     "1,ann,30,2020-01-02,person\n" +
                     "2,\"smith, bob\",,,person\n", cfg));
  }

  @Test
  public void convertsCsvWithPositionedMappingsToEdges()
  {
    ColumnToAttrMapping[] ctams = { ColumnToAttrMapping.getInstance("src", Long.class, 1),
                                    ColumnToAttrMapping.getInstance("dst", Long.class, 2),
                                    ColumnToAttrMapping.getInstance("since", Integer.class, 0),
                                    ColumnToAttrMapping.getInstance("kind", String.class, 3) };
    CSV2OPEConfig cfg = new CSV2OPEConfig().setSvidColumnName("src").setDvidColumnName("dst")
                                           .setHasEdgeLabelColumn(true).setElColumnName("kind")
                                           .setOffsetEID(10).setOffsetSVID(100).setOffsetDVID(200);
    cfg.setCtams(ctams).setOffsetLines(1);
    // without an id column, an edge's id is its line number (skipped lines included) plus the offset
    assertEquals("12,101,202,knows,since,2,,2020,\n13,102,203,knows,since,2,,2021,\n",
                 ope("since,src,dst,kind\n2020,1,2,knows\n2021,2,3,knows\n", cfg));
  }

  @Test
  public void convertsOneCsvOfEdgeRowsToVerticesAndEdges() throws Exception
  {
    CSV2OPGConfig cfg = new CSV2OPGConfig().setVidColumnNames(new String[] { "src", "dst" }).setKeepOriginalID(true)
                                           .setOriginalIDName("name");
    cfg.setSvidColumnName("src").setDvidColumnName("dst").setElColumnName("knows");
    cfg.setCtams(new ColumnToAttrMapping[] { ColumnToAttrMapping.getInstance("src", String.class),
                                             ColumnToAttrMapping.getInstance("dst", String.class),
                                             ColumnToAttrMapping.getInstance("since", Integer.class) });
    ByteArrayOutputStream v = new ByteArrayOutputStream();
    ByteArrayOutputStream e = new ByteArrayOutputStream();
    OraclePropertyGraphCSVConverter.convertCSV2OPG(in("ann,bob,2020\nbob,cy,2021\n"), cfg, v, e);
    assertEquals(hash("ann") + ",name,1,ann,,\n" + hash("bob") + ",name,1,bob,,\n" + hash("cy") + ",name,1,cy,,\n",
                 v.toString());
    assertEquals("1," + hash("ann") + "," + hash("bob") + ",knows,since,2,,2020,\n" +
                 "2," + hash("bob") + "," + hash("cy") + ",knows,since,2,,2021,\n", e.toString());
  }

  @Test
  public void badValueGoesToTheListenerOrStopsTheConversion()
  {
    long[] errors = { 0 };
    DataConverterListener goOn = new DataConverterListener()
    {
      public boolean continueOnError(long lErrors, long lLine, Object offender, String msg)
      {
        errors[0] = lErrors;
        return true;
      }

      public long reportProgressFrequency()
      {
        return 100;
      }

      public void progressTo(long lCount, String msg)
      {
      }
    };
    String csv = "id:long,age:int\n1,x\n2,30\n";
    // the value that failed to parse falls back to 0
    assertEquals("1,age,2,,0,\n2,age,2,,30,\n", opv(csv, (CSV2OPVConfig) new CSV2OPVConfig().setVidColumnName("id").setDcl(goOn)));
    assertEquals(1, errors[0]);
    // a quoted empty character falls back to 0 too
    errors[0] = 0;
    assertEquals("1,c,10,\u0000,,\n", opv("id:long,c:char\n1,\"\"\n", (CSV2OPVConfig) new CSV2OPVConfig().setVidColumnName("id").setDcl(goOn)));
    assertEquals(1, errors[0]);
    try
    {
      opv(csv, new CSV2OPVConfig().setVidColumnName("id"));
      fail();
    }
    catch (OraclePropertyGraphException e)
    {
    }
  }

  @Test
  public void headerOfOneCsvReachesTheEdgePass() throws Exception
  {
    CSV2OPGConfig cfg = new CSV2OPGConfig().setVidColumnNames(new String[] { "src", "dst" });
    cfg.setSvidColumnName("src").setDvidColumnName("dst").setElColumnName("l");
    ByteArrayOutputStream v = new ByteArrayOutputStream();
    ByteArrayOutputStream e = new ByteArrayOutputStream();
    OraclePropertyGraphCSVConverter.convertCSV2OPG(in("src,dst,since:int\n1,2,2020\n"), cfg, v, e);
    assertEquals("1,%20,,,,\n2,%20,,,,\n", v.toString());
    assertEquals("1,1,2,l,since,2,,2020,\n", e.toString());
  }

  @Test
  public void rowWithoutSourceVertexMakesNoVertexAndNoEdge() throws Exception
  {
    CSV2OPGConfig cfg = new CSV2OPGConfig().setVidColumnNames(new String[] { "src", "dst" });
    cfg.setSvidColumnName("src").setDvidColumnName("dst").setElColumnName("l");
    ByteArrayOutputStream v = new ByteArrayOutputStream();
    ByteArrayOutputStream e = new ByteArrayOutputStream();
    OraclePropertyGraphCSVConverter.convertCSV2OPG(in("src,dst\n,2\n1,2\n"), cfg, v, e);
    assertEquals("2,%20,,,,\n1,%20,,,,\n", v.toString());
    assertEquals("2,1,2,l,%20,,,,\n", e.toString());
  }

  @Test
  public void vertexLabelColumnIsNotAProperty()
  {
    CSV2OPVConfig cfg = new CSV2OPVConfig().setVidColumnName("id").setHasVertexLabelColumn(true).setVlColumnName("kind");
    assertEquals("1,%20,,,,,person\n2,name,1,bo,,,person\n", opv("id:long,kind,name\n1,person,\n2,person,bo\n", cfg));
  }

  @Test
  public void unknownValueTypeIsNamedInTheError()
  {
    CSV2OPVConfig cfg = new CSV2OPVConfig().setVidColumnName("id");
    cfg.setCtams(new ColumnToAttrMapping[] { ColumnToAttrMapping.getInstance("id", Long.class),
                                             ColumnToAttrMapping.getInstance("x", Object.class) });
    try
    {
      opv("1,a\n", cfg);
      fail();
    }
    catch (OraclePropertyGraphException e)
    {
      assertTrue(e.getMessage(), e.getMessage().endsWith("java.lang.Object"));
    }
  }
}
