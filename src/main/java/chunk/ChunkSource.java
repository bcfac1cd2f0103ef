/*
 * Chunk under another name; it adds no methods of its own.
 */
package chunk;

public interface ChunkSource extends Chunk {
}
