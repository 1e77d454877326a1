package format;

/**
 * Named by DashChunkSource, which reads none of its members.
 */
public class Format {
}
