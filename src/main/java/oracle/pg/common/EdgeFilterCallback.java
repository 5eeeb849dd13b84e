package oracle.pg.common;

/**
 * Handed in by the caller and passed on to the backend's edge scans.
 */
public interface EdgeFilterCallback
{
}
