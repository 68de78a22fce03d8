/*
 * Interface that creates a ChunkSource from a SourceRegistry and can be released.
 */
package unnamed;

public interface MediaSourceFactory {
   void release();

   ChunkSource createChunkSource(SourceRegistry registry);
}
