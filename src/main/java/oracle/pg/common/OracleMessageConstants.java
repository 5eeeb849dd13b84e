/*
 * Holds the shared Message constants that index and graph code turns into exception text;
 * OracleIndexableGraph, for example, throws OraclePropertyGraphException with
 * MSG_IDX_KEY_NOT_NULL.toString() for a null key. Each constant is an implicitly static final
 * field built once, when the interface is initialised.
 */
package oracle.pg.common;

import oracle.pg.common.messages.MesgConsts;
import oracle.pg.common.messages.Message;

public interface OracleMessageConstants extends MesgConsts{
  Message MG_ERR_USER_REQ_OP_CANCEL = new Message("ERR_USER_REQ_OP_CANCEL");

  Message MSG_ERR_ARG_CANNOT_BE_NULL = new Message("ERR_ARG_CANNOT_BE_NULL");

  Message MSG_ERR_ID_CANNOT_BE_NULL = new Message("ERR_ID_CANNOT_BE_NULL");

  Message MSG_ERR_NO_ELEM_TO_BE_CONSUMED = new Message("ERR_NO_ELEM_TO_BE_CONSUMED");

  /**
   * Unlike the other constants, this Message is built with a second argument, "remove", besides
   * its key.
   */
  Message MSG_ERR_NO_OP_SUPPORTED = new Message("ERR_NO_OP_SUPPORTED", "remove");
  
  Message MSG_E_AUTO_IDX_MUST_SOLR_OR_LUCENE = new Message("ERR_E_AUTO_IDX_MUST_SOLR_OR_LUCENE");
  
  Message MSG_E_AUTO_IDX_NOT_EXIST =
      new Message("ERR_E_AUTO_IDX_NOT_EXIST");
  
  Message MSG_IDX_KEYS_NOT_NULL =
      new Message("ERR_IDX_KEYS_NOT_NULL");
  
  Message MSG_IDX_KEY_NOT_NULL =
      new Message("ERR_IDX_KEY_NOT_NULL");
  
  Message MSG_TXT_IDX_NOT_FOUND =
      new Message("ERR_TXT_IDX_NOT_FOUND");
  
  Message MSG_V_AUTO_IDX_MUST_SOLR_OR_LUCENE = new Message("ERR_V_AUTO_IDX_MUST_SOLR_OR_LUCENE");
  
  Message MSG_V_AUTO_IDX_NOT_EXIST = new Message("ERR_V_AUTO_IDX_NOT_EXIST");
  
  /**
   * One exception instance is created once and shared by every implementor, rather than a new one
   * per use.
   */
  NumberFormatException ms_nfe = new NumberFormatException("null value");
}
