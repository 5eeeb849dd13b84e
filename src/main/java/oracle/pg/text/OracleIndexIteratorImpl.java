/*
 * Walks a list of indices in order. Once hasNext finds the position past the end, it drops the
 * list reference and marks itself closed. After that, hasNext returns false and next returns null
 * rather than throwing NoSuchElementException.
 */
package oracle.pg.text;

import java.util.Iterator;
import java.util.List;

import oracle.pg.common.SimpleLog;

import org.apache.tinkerpop.gremlin.structure.Element;

/**
 * Iterator for indices.
 * Walks over a list of indices and releases the list once exhausted.
 *
 * @param <T>  Vertex or Edge
 */
class OracleIndexIteratorImpl<T extends Element> implements Iterator<OracleIndex<T>> {
  static SimpleLog ms_log = SimpleLog.getLog(OracleIndexIteratorImpl.class);
  private List<OracleIndex<T>> m_indices;
  /**
   * Position of the next index to return; only next advances it.
   */
  private int index = 0;
  private boolean m_bClosed = false;
  
  /**
   * Keeps the caller's list itself, not a copy; a null list gives an iterator that is empty from
   * the start.
   */
  OracleIndexIteratorImpl(List<OracleIndex<T>> indices) {
    this.m_indices = indices;
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException("remove operation not supported");
  }

  @Override
  public boolean hasNext() {
    if (m_bClosed) {
      ms_log.debug("hasNext: iterator already closed, return false");
      return false;
    }
    if (m_indices == null) {
      ms_log.debug("hasNext: index array is null, return false");
      return false;
    } else if (index >= 0 && index < m_indices.size()) {
      ms_log.debug("hasNext: indices found, return true");
      return true;
    } else {
      ms_log.debug("hasNext: no more indices left, close and return false");
      close();
      return false;
    }
  }

  private void close() {
    if (m_bClosed) {
      ms_log.debug("close: iterator already closed");
      return;
    }
    ms_log.debug("close: close inner document iterators");
    this.m_bClosed = true;
    m_indices = null;
  }

  @Override
  public OracleIndex<T> next() {
    if (m_bClosed) {
      ms_log.debug("next: iterator is already closed, return null");
      return null;
    }
    // This hasNext call closes the iterator at the end, so a caller that only calls next still
    // releases the list.
    if (!hasNext()) {
      ms_log.debug("next: no more elements left, return null");
      return null;
    } else {
      ms_log.debug("next: return next element");
      OracleIndex<T> lastIndex = this.m_indices.get(index);
      index++;
      return lastIndex;
    }
  }

}
