/*
 * Stand-in for the analytics engine's type of the same name, which can't be had here: the
 * session a graph lives in.
 */
package oracle.pgx.api;

public class PgxSession
{
  public Analyst createAnalyst()
  {
    return new Analyst();
  }
}
