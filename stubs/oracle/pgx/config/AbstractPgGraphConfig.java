/*
 * Stand-in for the analytics engine's type of the same name, which can't be had here: the config
 * of a property graph that a backend loads into the engine.
 */
package oracle.pgx.config;

public abstract class AbstractPgGraphConfig
{
}
