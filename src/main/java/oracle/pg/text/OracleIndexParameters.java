/*
 * Holds an ordered list of Parameter entries for index tuning, together with the key names, limits
 * and defaults used to read them. The no-argument constructor fills the list with four defaults,
 * the other constructors take a caller's array or list, and addParameter appends one entry.
 * getParameters hands out the list as an array.
 */
package oracle.pg.text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * OracleIndexParameters contain a list of parameters and defaults for the 
 * general indices in PG.
 *
 */
public class OracleIndexParameters {
  /**
   * Stays null when a constructor receives a null array or list, until addParameter makes it.
   * getParameters then returns an empty array, and toString reports "Parameters empty".
   */
  protected List<Parameter> m_indexParameters;

  //Constants
  public static final String BATCH_SIZE_PARAMETER = "batch-size";
  public static final String REINDEX_NUM_CONNS_PARAMETER = "reindex-numConns";
  public static final String COMMIT_BATCH_SIZE_PARAMETER = "commit-batch-size";
  public static final String WRITE_TIMEOUT_PARAMETER = "write-timeout";
  /**
   * Upper bounds used by the IndexParametersBase getters; a configured value at or above
   * MAX_BATCH, MAX_COMMIT, MAX_WAIT_TIMEOUT or MAX_CONNS is clamped to that bound.
   */
  public static final int MAX_BATCH = 1000000;
  public static final int MAX_COMMIT_BATCH = 10000000;
  public static final Integer MAX_COMMIT = 100000000;
  public static final Integer MAX_WAIT_TIMEOUT = 120000;
  public static final Integer MAX_CONNS = Integer.MAX_VALUE;
  public static final String SEARCH_ENGINE_PARAMETER = "search-engine";
  public static final Integer LUCENE_ENGINE = 1;
  public static final Integer SOLR_ENGINE = 0;

  //Defaults
  private static final Integer DEFAULT_COMMIT_SIZE = 100000;
  /**
   * Read only by defaultIndexParamsAsList.
   */
  private static final Integer DEFAULT_BATCH_SIZE = 500000;
  private static final Integer DEFAULT_CONNS = 1;

  public OracleIndexParameters() {
    this.m_indexParameters = defaultIndexParamsAsList();
  }

  public OracleIndexParameters(Parameter[] parameters) {
    if(parameters != null) {
      // Copies the array into a new ArrayList so addParameter can append; the list from
      // Arrays.asList alone is fixed-size and throws on add.
      m_indexParameters = new ArrayList<Parameter>(Arrays.asList(parameters));
    }
  }

  public OracleIndexParameters(List<Parameter> parameters) {
    if(parameters != null) {
      // Stores the caller's list itself, so later changes on either side are shared, including
      // entries added by addParameter.
      m_indexParameters = parameters;
    }
  }

  public final Parameter[] defaultIndexParams() {
    List<Parameter> params = defaultIndexParamsAsList();
    return params.toArray(new Parameter[params.size()]);
  }

  public List<Parameter> defaultIndexParamsAsList() {
    List<Parameter> params = new ArrayList<Parameter>();
    // The engine defaults to LUCENE_ENGINE, the Integer 1.
    params.add(new Parameter(SEARCH_ENGINE_PARAMETER, LUCENE_ENGINE));
    params.add(new Parameter(REINDEX_NUM_CONNS_PARAMETER, DEFAULT_CONNS));
    params.add(new Parameter(BATCH_SIZE_PARAMETER, DEFAULT_BATCH_SIZE)); //500k
    params.add(new Parameter(COMMIT_BATCH_SIZE_PARAMETER, DEFAULT_COMMIT_SIZE)); //100k
    return params;
  }

  public final Parameter[]  getParameters() {
    if (m_indexParameters != null) {
      // Builds a fresh array on each call, but the Parameter objects in it are the same ones held
      // in the list.
      return m_indexParameters.toArray(new Parameter[m_indexParameters.size()]);
    }

    else {
      return new Parameter[0];
    }
  }

  @Override
  public String toString() {
    if (m_indexParameters != null) {
      return m_indexParameters.toString();
    }

    return "Parameters empty";
  }

  public void addParameter(Parameter parameter) {
    if (parameter != null) {
      if (m_indexParameters == null) {
        m_indexParameters = new ArrayList<Parameter>();
      }
      m_indexParameters.add(parameter);
    }
  }
}
