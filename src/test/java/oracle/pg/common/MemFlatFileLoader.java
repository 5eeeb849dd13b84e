/*
 * Connects the library's flat-file loading to MemGraph. getDataLoader supplies a data loader whose
 * per-task factory picks a vertex or an edge line loader by element type. Each line loader writes
 * its parsed lines straight into the store through MemGraph.loadLine, skipping the element queue.
 * Each task's graph clone is a MemGraph view over the same maps, so all tasks fill one store.
 */
package oracle.pg.common;

import java.io.InputStream;
import java.text.SimpleDateFormat;

import oracle.pg.common.loader.EdgeLoader;
import oracle.pg.common.loader.OracleDataLoader;
import oracle.pg.common.loader.OracleDataLoaderConfigBase;
import oracle.pg.common.loader.OracleFlatFileGraphLoader;
import oracle.pg.common.loader.PropertyGraphLoader;
import oracle.pg.common.loader.VertexLoader;

/**
 * The in-memory caller's flat-file loader: the library's splitter feeds one vertex or edge loader
 * per pipe, and each loader writes its lines into a view of the MemGraph.
 */
public class MemFlatFileLoader<T extends OracleElementBase> extends OracleFlatFileGraphLoader<T>
{
  public MemFlatFileLoader(Object[] sources, Class<T> elementType, MemGraph g, OracleDataLoaderConfigBase config)
  {
    super(sources, elementType, g, config);
  }

  protected OracleDataLoader<T> getDataLoader() throws Exception
  {
    return new OracleDataLoader<T>(isa, elementType, opg, config)
    {
      public <U extends OracleElementBase> PropertyGraphLoader<U> getPropertyGraphLoader(InputStream is, int taskId)
        throws Exception
      {
        // The choice rests on elementType alone: a vertex type gets the vertex loader and every
        // other type the edge loader; the cast is unchecked because the caller chooses U.
        return (PropertyGraphLoader<U>) (OracleVertexBase.class.isAssignableFrom(elementType)
                                         ? new MemVertexLoader(taskId, is, config, opg)
                                         : new MemEdgeLoader(taskId, is, config, opg));
      }
    };
  }

  static class MemVertexLoader extends VertexLoader
  {
    MemVertexLoader(int taskId, InputStream is, OracleDataLoaderConfigBase config, OraclePropertyGraphBase g)
      throws Exception
    {
      super(taskId, is, config, g);
    }

    /**
     * A view, not a copy: it shares the stores with g, so lines written through it land in the
     * graph being loaded.
     */
    protected OraclePropertyGraphBase clonePropertyGraph(OraclePropertyGraphBase g)
    {
      return new MemGraph((MemGraph) g);
    }

    /**
     * A MemGraph view opens nothing, so there is nothing to release.
     */
    protected void closeGraphResources()
    {
    }

    /**
     * Vertex lines carry no ends, so both are null; the date format is not used here.
     */
    protected void loadDataIntoDb(Long id, String label, String key, Object value, SimpleDateFormat sdf)
    {
      ((MemGraph) opg).loadLine(true, id, label, key, value, null, null);
    }
  }

  static class MemEdgeLoader extends EdgeLoader
  {
    MemEdgeLoader(int taskId, InputStream is, OracleDataLoaderConfigBase config, OraclePropertyGraphBase g)
      throws Exception
    {
      super(taskId, is, config, g);
    }

    protected OraclePropertyGraphBase clonePropertyGraph(OraclePropertyGraphBase g)
    {
      return new MemGraph((MemGraph) g);
    }

    protected void closeGraphResources()
    {
    }

    /**
     * The source and destination ids become the out and in ends; the line number and raw line are
     * not kept.
     */
    protected void loadDataIntoDb(Long eid, Long svid, Long dvid, String label, String key, Object value,
                                  long lineNumber, String line, SimpleDateFormat sdf)
    {
      ((MemGraph) opg).loadLine(false, eid, label, key, value, svid, dvid);
    }
  }
}
