package oracle.pg.common;

/**
 * Handed in by the caller and passed on to the backend's vertex scans.
 */
public interface VertexFilterCallback
{
}
