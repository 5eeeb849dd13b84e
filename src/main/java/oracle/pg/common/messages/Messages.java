/*
 * Supplies the default, English text for the exception messages as a java.util.ListResourceBundle,
 * mapping each fixed string key such as ERR_ID_CANNOT_BE_NULL to a message pattern.
 * ResourceBundle.getBundle finds it by its class name, and locale-specific subclasses named with a
 * suffix, such as Messages_es, are searched first for a matching locale, with this bundle as their
 * parent. Lookups go through getContents, which ListResourceBundle calls to build its key map.
 * Several patterns carry {0} or {1} placeholders meant to be filled in with
 * java.text.MessageFormat.
 */
package oracle.pg.common.messages;

import java.util.ListResourceBundle;

/**
 *
 * Messages to be utilized by exception mechanisms
 *
 **/

public class Messages extends ListResourceBundle {

  /**
   * ListResourceBundle calls this to read the key/value pairs, so each row of the returned array
   * must be a two-element {String key, message} pair; a key listed twice ends up with the value of
   * its last row.
   */
  @Override
  public Object[][] getContents() {
    // Hands back the shared static array itself, so every instance of this bundle reads the same
    // rows.
    return contents;
  }

  /**
   * Key/pattern table, package-private so other classes in this package can reach it directly.
   * Under MessageFormat a doubled quote prints as one quote, so ERR_INVALID_VAL with argument abc
   * gives invalid value 'abc' and ERR_INVALID_NUMBER with load and x7 gives during 'load',
   * encountered invalid number 'x7'. A run inside single quotes, such as 'I' or '*', is taken as
   * literal text and the quotes themselves are dropped. The default values named in some messages,
   * such as 4 for DOP, are only wording here and are not applied by this class.
   */
  static final Object[][] contents = {
      // Generic State-Related Messages
      {
          "ERR_ID_CANNOT_BE_NULL", "ID cannot be NULL "
      },
      {
          "ERR_IDX_KEY_CANNOT_BE_NULL", "indexed key cannot be NULL "
      },
      {
          "ERR_INVALID_VAL", "invalid value \'\'{0}\'\' provided "
      },
      {
          "ERR_NO_ELEM_TO_BE_CONSUMED", "no element in this iterator to be consumed "
      },
      {
          "ERR_TIMEOUT_TAB_CREATION",
          "timed out when waiting for tables to be created, timeout set at \'\'{0}\'\' "
      },
      {
          "ERR_ARG_CANNOT_BE_NULL", "argument cannot be NULL "
      },
      {
          "ERR_UNSUPPORTED_VAL_TYP", "unsupported value type \'\'{0}\'\' "
      },
      {
          "ERR_TYPE_ID_NOT_RECO", "type ID \'\'{0}\'\' not recognized "
      },
      {
          "ERR_CODE_NOT_IN_LIST", "code not in a predefined list \'\'{0}\'\' "
      },
      {
          "ERR_SIZE_MUST_BE_POS", "value cannot be zero or negative "
      },
      // Vertices and Edges Data Sources Related Messages
      {
          "ERR_IN_DS_VERT_CANTBE_NULL", "input data source of vertices cannot be NULL "
      },
      {
          "ERR_IN_DS_EDGE_CANTBE_NULL", "input data source of edges cannot be NULL "
      },
      {
          "ERR_IN_V_FLAT_DOESNT_EXIST", "input vertex flat file does not exist "
      },
      {
          "ERR_IN_E_FLAT_DOESNT_EXIST", "input edge flat file does not exist "
      },
      {
          "ERR_V_DS_MUSTBE_FILE_OR_IS",
          "input data source of vertices must be a file name or an instance of an InputStream "
      },
      {
          "ERR_E_DS_MUSTBE_FILE_OR_IS",
          "input data source of edges must be a file name or an instance of an InputStream "
      },
      {
          "ERR_GRAPH_NAME_CANT_BENULL", "graph name cannot be NULL "
      },
      {
          "ERR_OFFSET_V_MUST_BE_POS",
          "offset of vertex input data source must be non-negative; the default value 0 was used instead "
      },
      {
          "ERR_OFFSET_E_MUST_BE_POS",
          "offset of edge input data source must be non-negative; the default value 0 was used instead "
      },
      {
          "ERR_V_MAX_LINE_CONSTRAINT",
          "maximum lines of vertex input data source must be -1, 0, or a positive integer; the default value -1 (implying no limit) was used instead "
      },
      {
          "ERR_E_MAX_LINE_CONSTRAINT",
          "maximum lines of edge input data source must be -1, 0, or a positive integer; the default value -1 (implying no limit) was used instead "
      },

      {
          "ERR_DOP_CONSTRAINT",
          "degree of parallelism (DOP) must be positive; the default value 4 was used instead "
      },
      {
          "ERR_NUM_PART_CONSTRAINT",
          "number of partitions must be positive; the default value 1 was used instead "
      },
      {
          "ERR_OFFSET_CONSTRAINT",
          "offset of partitions must be non-negative and less than the number of partitions; the default value 0 was used instead "
      },

      // Loader exception
      {
          "ERR_HIT_IO", "during \'\'{0}\'\', IOException encountered "
      },
      {
          "ERR_HIT_EXCEPTION", "during \'\'{0}\'\', Exception encountered "
      },
      {
          "ERR_HIT_INTERRUPT", "during \'\'{0}\'\', InterruptedException encountered "
      },
      {
          "ERR_HIT_OPGE", "during \'\'{0}\'\', OraclePropertyGraphException encountered "
      },
      {
          "ERR_HIT_PARSEE", "during \'\'{0}\'\', ParseException encountered "
      },
      {
          "ERR_INVALID_NUMBER", "during \'\'{0}\'\', encountered invalid number \'\'{1}\'\' "
      },
      {
          "ERR_INVALID_NUM_NOARG", "during \'\'{0}\'\', invalid number encountered "
      },
      {
          "ERR_NOT_ORACLE_V_E",
          "during \'\'{0}\'\', encountered an item that is neither OracleVertex nor OracleEdge "
      },
      {
          "INFO_EMP_K_NO_P_VAL",
          "during \'\'{0}\'\', encountered an empty key, no operation is necessary "
      },
      {
          "INFO_NUL_K_NO_P_VAL",
          "during \'\'{0}\'\', encountered a NULL key, no operation is necessary "
      },
      {
          "ERR_INVALID_NUM_FIELDS",
          "during \'\'{0}\'\', encountered an item with incorrect number of fields "
      },
      {
          "ERR_NO_OP_SUPPORTED", "operation \'\'{0}\'\' not supported "
      },
      {
          "ERR_USER_REQ_OP_CANCEL", "user requested cancellation of operation "
      },
      {
          "ERR_EDGE_DIR_NOT_BOTH", "edge direction cannot be set to BOTH "
      },
      {
          "ERR_KEY_NOT_SET_TO", "key cannot be set to \'\'{0}\'\' "
      },
      {
          "ERR_KEY_CANNOT_BE_NULL", "key cannot be NULL "
      },
      {
          "ERR_KEY_CANNOT_BE_NULL_EMPTY", "key cannot be NULL or empty"
      },
      {
          "ERR_KEY_CANNOT_BE_ID", "key cannot be ID "
      },
      {
          "ERR_VALUE_CANNOT_BE_NULL", "value cannot be NULL "
      },
      {
          "ERR_NOT_IMPLEMENTED_YET", "not implemented yet "
      },
      {
          "ERR_PG_ALREADY_EXISTS", "property graph with name \'\'{0}\'\' already exists "
      },
      {
          "ERR_PG_NOT_EMPTY", "property graph with name \'\'{0}\'\' is not empty "
      },

      // For Indexes and changes
      {
          "ERR_OUTPUT_LIST_NOT_NULL", " the output list \'\'{0}\'\' cannot be NULL "
      },
      {
          "ERR_INPUT_LIST_NOT_NULL", " the input list \'\'{0}\'\' cannot be NULL "
      },
      {
          "ERR_INPUT_NOT_NULL", " the input parameter cannot be NULL "
      },
      {
          "ERR_TXT_IDX_NOT_FOUND", " the text index was not found "
      },
      {
          "ERR_IDX_KEY_NOT_NULL", " the indexed key cannot be NULL "
      },
      {
          "ERR_IDX_KEYS_NOT_NULL", " the indexed keys cannot be NULL "
      },
      {
          "ERR_OPT_FLAG_VERT_INVALID",
          " the optimization flag \'\'{0}\'\' used for vertices is invalid "
      },
      {
          "ERR_OPT_FLAG_EDGE_INVALID",
          " the optimization flag \'\'{0}\'\' used for edges is invalid "
      },
      {
          "ERR_V_AUTO_IDX_NOT_EXIST", " the vertex automatic index does not exist "
      },
      {
          "ERR_E_AUTO_IDX_NOT_EXIST", " the edge automatic index does not exist "
      },
      {
          "ERR_V_AUTO_IDX_MUST_SOLR_OR_LUCENE",
          " the vertex automatic index must be a SolrCloud or Apache Lucene text index "
      },
      {
          "ERR_E_AUTO_IDX_MUST_SOLR_OR_LUCENE",
          " the edge automatic index must be a SolrCloud or Apache Lucene text index "
      },

      // For Graph Objects
      {
          "ERR_EDGE_WORK_TBL_NOT_CLEAN",
          " the data in edge work table is not clean; for instance, an edge ID maps to different (SVID, DVID) "
      },

      {
          "ERR_PG_NOT_NULL", " the property graph cannot be NULL "
      },
      {
          "ERR_INVALID_CHANGE_ACTION",
          " the input change action \'\'{0}\'\' is invalid. Input must be \'I\', \'D\', or \'U\' "
      },
      {
          "ERR_ORA_TEXT_ONLY_AUTO",
          " Oracle Text is only supported on automatic text indexes  "
      },
      {
          "ERR_ORA_TEXT_INVALID_KEY",
          " Oracle Text only supports automatic text indexing on all keys using \'*\' parameter "
      }

  };

}
