package chunk;

/**
 * Named by DashChunkSource, which reads none of its members.
 */
public interface ChunkSource {
}
