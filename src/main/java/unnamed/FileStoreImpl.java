/*
 * Stores JSON objects as files in a lazily obtained cache directory, and reads, lists, prunes and
 * deletes them. Each HistoryStore method wraps its work in a Function0 passed to RequestSource.run
 * or compute. Each fetches the directory from directoryProvider on first use and shares it through
 * the cache field. Every operation except save proceeds only when takeIfExists yields a directory,
 * whereas save creates the directory itself. File names come from keys through selectorFor, and
 * save uses the id's decimal string.
 */
package unnamed;

import kotlin.Pair;
import ai.belmetor.library.internal.filestore.CreateNewFile;
import ai.belmetor.library.internal.filestore.DeleteFile;
import ai.belmetor.library.internal.filestore.DeleteOldestFilesOnLimit;
import ai.belmetor.library.internal.filestore.FileSelector;
import ai.belmetor.library.internal.filestore.JSONObjectAggregator;
import ai.belmetor.library.internal.filestore.MostRecentFileSelector;
import ai.belmetor.library.internal.filestore.OperationScopeBuilder;
import ai.belmetor.library.internal.filestore.ReadJSONFromFile;
import ai.belmetor.library.internal.filestore.WriteJSONToFile;
import ai.belmetor.library.util.extenstions.FileExtKt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.collections.CollectionsKt;

public final class FileStoreImpl implements HistoryStore {
   public final CacheDirectory.DirectoryProvider directoryProvider;
   /**
    * Filled by directoryProvider on the first call that finds it null. A null result leaves it
    * null, so the provider is asked again on the next call.
    */
   public CacheDirectory cache;

   public FileStoreImpl(CacheDirectory.DirectoryProvider directoryProvider) {
      this.directoryProvider = directoryProvider;
   }

   public final FileSelector selectorFor(String key) {
      // The lookup happens each time the selector is invoked, not when the selector is built.
      return (c) -> this.resolveFile(key, (CacheDirectory)c);
   }

   /**
    * The c argument is ignored and the file always comes from the cache field; the result is null
    * when the directory is absent.
    */
   private File resolveFile(String key, CacheDirectory c) {
      if (this.cache == null) {
         this.cache = this.directoryProvider.invoke();
      }

      CacheDirectory directory = this.cache;
      if (directory != null) {
         CacheDirectory existing = FileExtKt.takeIfExists(directory);
         if (existing != null) {
            return existing.getFile(key);
         }
      }

      return null;
   }

   @Override
   public void delete(RequestSource source) {
      source.run(new Function0() {
         @Override
         public Object invoke() {
            if (FileStoreImpl.this.cache == null) {
               FileStoreImpl.this.cache = FileStoreImpl.this.directoryProvider.invoke();
            }

            CacheDirectory directory = FileStoreImpl.this.cache;
            if (directory != null) {
               CacheDirectory existing = FileExtKt.takeIfExists(directory);
               if (existing != null) {
                  FileExtKt.deleteRecursivelyDefensive(existing);
               }
            }

            return Unit.INSTANCE;
         }
      });
   }

   @Override
   public Pair getMostRecent(RequestSource source) {
      return (Pair)source.compute(new Function0() {
         @Override
         public final Pair invoke() {
            if (FileStoreImpl.this.cache == null) {
               FileStoreImpl.this.cache = FileStoreImpl.this.directoryProvider.invoke();
            }

            CacheDirectory directory = FileStoreImpl.this.cache;
            Pair pair = null;
            if (directory != null) {
               CacheDirectory existing = FileExtKt.takeIfExists(directory);
               if (existing != null) {
                  File recent = new MostRecentFileSelector<>().invoke(existing);
                  if (recent != null) {
                     // The selector lambda ignores its argument and always returns the file
                     // already chosen by MostRecentFileSelector.
                     JSONObject json = (JSONObject)(new ReadJSONFromFile((c) -> {
                        return recent;
                     }, new JSONObjectAggregator())).invoke(existing);
                     if (json != null) {
                        pair = new Pair(kd2.n(recent), json);
                     }
                  }
               }
            }

            return pair;
         }
      });
   }

   @Override
   public List getAll(RequestSource source) {
      return (List)source.compute(new Function0() {
         @Override
         public final List invoke() {
            if (FileStoreImpl.this.cache == null) {
               FileStoreImpl.this.cache = FileStoreImpl.this.directoryProvider.invoke();
            }

            CacheDirectory directory = FileStoreImpl.this.cache;
            File existing;
            File[] files;
            ArrayList names;
            // A null anywhere in this chain (no directory, a missing directory, or listFiles
            // returning null) leaves names null.
            if (directory != null && (existing = FileExtKt.takeIfExists(directory)) != null
                  && (files = existing.listFiles()) != null) {
               names = new ArrayList(files.length);
               for (File file : files) {
                  names.add(kd2.n(file));
               }
            } else {
               names = null;
            }

            if (names == null) {
               // A missing directory or a failed listing yields CollectionsKt.emptyList() instead of null.
               return CollectionsKt.emptyList();
            } else {
               return names;
            }
         }
      });
   }

   /**
    * The int argument goes to DeleteOldestFilesOnLimit as its limit, so no single id is targeted.
    */
   @Override
   public void deleteById(int maxFiles, RequestSource source) {
      source.run(new Function0() {
         @Override
         public Object invoke() {
            if (FileStoreImpl.this.cache == null) {
               FileStoreImpl.this.cache = FileStoreImpl.this.directoryProvider.invoke();
            }

            CacheDirectory directory = FileStoreImpl.this.cache;
            if (directory != null) {
               CacheDirectory existing = FileExtKt.takeIfExists(directory);
               if (existing != null) {
                  (new DeleteOldestFilesOnLimit(maxFiles)).invoke(existing);
               }
            }

            return Unit.INSTANCE;
         }
      });
   }

   @Override
   public JSONObject getJson(String key, RequestSource source) {
      return (JSONObject)source.compute(new Function0() {
         @Override
         public final JSONObject invoke() {
            if (FileStoreImpl.this.cache == null) {
               FileStoreImpl.this.cache = FileStoreImpl.this.directoryProvider.invoke();
            }

            CacheDirectory directory = FileStoreImpl.this.cache;
            if (directory != null) {
               CacheDirectory existing = FileExtKt.takeIfExists(directory);
               if (existing != null) {
                  // Returns null when the directory is absent or when ReadJSONFromFile yields null
                  // for key.
                  return (JSONObject)(new ReadJSONFromFile(FileStoreImpl.this.selectorFor(key), new JSONObjectAggregator())).invoke(existing);
               }
            }

            return null;
         }
      });
   }

   @Override
   public void save(long id, JSONObject json, RequestSource source) {
      source.run(new Function0() {
         @Override
         public Object invoke() {
            if (FileStoreImpl.this.cache == null) {
               FileStoreImpl.this.cache = FileStoreImpl.this.directoryProvider.invoke();
            }

            CacheDirectory directory = FileStoreImpl.this.cache;
            if (directory != null) {
               // Unlike the other operations, save creates a missing directory instead of skipping
               // the work.
               if ((directory.exists() ? directory : null) == null) {
                  FileExtKt.mkdirsDefensive(directory);
                  Unit unit = Unit.INSTANCE;
               }

               FileSelector selector = FileStoreImpl.this.selectorFor(String.valueOf(id));
               // CreateNewFile runs before WriteJSONToFile in one scope built for directory. Both
               // share the same selector, so they act on the file named by the id; id 42 gives key
               // "42".
               Unit result = (Unit)(new OperationScopeBuilder(new CreateNewFile(selector))).continueWith(new WriteJSONToFile(selector, json)).buildAndExecute(directory);
            }

            return Unit.INSTANCE;
         }
      });
   }

   @Override
   public void remove(String key, RequestSource source) {
      source.run(new Function0() {
         @Override
         public Object invoke() {
            if (FileStoreImpl.this.cache == null) {
               FileStoreImpl.this.cache = FileStoreImpl.this.directoryProvider.invoke();
            }

            CacheDirectory directory = FileStoreImpl.this.cache;
            if (directory != null) {
               CacheDirectory existing = FileExtKt.takeIfExists(directory);
               if (existing != null) {
                  (new DeleteFile(FileStoreImpl.this.selectorFor(key))).invoke(existing);
               }
            }

            return Unit.INSTANCE;
         }
      });
   }
}
