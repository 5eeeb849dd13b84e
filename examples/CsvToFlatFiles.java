import java.io.FileInputStream;
import java.io.InputStream;

import oracle.pg.common.csvconverter.CSV2OPEConfig;
import oracle.pg.common.csvconverter.CSV2OPVConfig;
import oracle.pg.common.csvconverter.OraclePropertyGraphCSVConverter;

/**
 * Converts a CSV of vertices and a CSV of edges, each with a typed header, to the flat-file
 * formats (.opv and .ope) and prints them.
 */
public class CsvToFlatFiles
{
  public static void main(String[] args) throws Exception
  {
    // args[0] is the vertex CSV and args[1] the edge CSV. Both streams are closed when the block
    // ends, also when a conversion throws.
    try (InputStream vertices = new FileInputStream(args[0]); InputStream edges = new FileInputStream(args[1]))
    {
      System.out.println("-- " + args[0] + " as .opv");
      OraclePropertyGraphCSVConverter.convertCSV2OPV(vertices, new CSV2OPVConfig().setVidColumnName("id")
        .setHasVertexLabelColumn(true).setVlColumnName("label"), System.out);
      System.out.println("-- " + args[1] + " as .ope");
      // No label column is set, so "knows" is written as the label of every edge.
      OraclePropertyGraphCSVConverter.convertCSV2OPE(edges, new CSV2OPEConfig().setSvidColumnName("from")
        .setDvidColumnName("to").setElColumnName("knows"), System.out);
    }
  }
}
