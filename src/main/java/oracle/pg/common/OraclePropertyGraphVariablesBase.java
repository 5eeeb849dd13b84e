/*
 * Implements Graph.Variables with no storage behind it: get and keys return null, and remove and
 * set do nothing.
 */
package oracle.pg.common;

import java.util.Optional;
import java.util.Set;

import org.apache.tinkerpop.gremlin.structure.Graph;

public class OraclePropertyGraphVariablesBase implements Graph.Variables
{
  @Override
  public <R> Optional<R> get(String key) {
    return null;
  }

  @Override
  public Set<String> keys() {
    return null;
  }

  @Override
  public void remove(String key) {}

  @Override
  public void set(String key, Object value) {}
}
