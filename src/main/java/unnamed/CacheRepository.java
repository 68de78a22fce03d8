/*
 * Holds a repository's collaborators (local storage, a session store as the remote source, entity
 * and DTO mappers, and an options listener) together with a lock object and a size-limited map for
 * cached entries. The constructor rejects null collaborators, and the companion holds no state.
 */
package unnamed;

import ai.belmetor.library.map.Mapper;
import ai.belmetor.library.util.collections.LimitedLinkedHashmap;

import java.util.Map;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CacheRepository implements CacheContract {
   public static final Companion Companion = new Companion(null);
   public final Options listener;
   public final Mapper dtoMapper;
   public final Mapper entityMapper;
   public final Object lock;
   public final Map cache;
   public final SessionStore remoteSource;
   public final Repository storage;

   public CacheRepository(Repository storage, SessionStore remoteSource, Mapper entityMapper, Mapper dtoMapper, Options listener) {
      // Each getClass() call throws NullPointerException on a null argument, so construction fails
      // before any field is assigned.
      storage.getClass();
      remoteSource.getClass();
      entityMapper.getClass();
      dtoMapper.getClass();
      listener.getClass();
      this.storage = storage;
      this.remoteSource = remoteSource;
      this.entityMapper = entityMapper;
      this.dtoMapper = dtoMapper;
      this.listener = listener;
      this.lock = new Object();
      // The cache is a LimitedLinkedHashmap created with a limit of 50.
      this.cache = new LimitedLinkedHashmap<>(50);
   }

   public static final class Companion {
      public Companion() {
      }

      /**
       * This constructor ignores the marker argument and delegates to the no-argument constructor.
       */
      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
