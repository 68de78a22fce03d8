/*
 * Adapts files to a loader interface built on Glide's DataSource. For any File it pairs a
 * FileKeyedData key with a FileFetcher that opens the file through a FileOpener. The opener
 * decides the data type: InputStreamFactory opens a FileInputStream, and
 * ParcelFileDescriptorFactory opens a ParcelFileDescriptor. BaseFileLoaderFactory hands its opener
 * to each FileLoaderFactory it builds, and each fetcher keeps what it opened so it can close it
 * later.
 */
package unnamed;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import com.bumptech.glide.load.DataSource;

public class FileLoaderFactory implements cy4 {
    public final FileOpener opener;

    public FileLoaderFactory(FileOpener opener) {
        this.opener = opener;
    }

    @Override
    public boolean a(Object object) {
        return this.handlesFile((File) object);
    }

    @Override
    public cy4.a b(Object object, int width, int height, DecodeOptions decodeOptions) {
        return this.buildLoadDataForFile((File) object, width, height, decodeOptions);
    }

    public cy4.a buildLoadDataForFile(File file, int width, int height, DecodeOptions decodeOptions) {
        // Each call creates a new fetcher bound to this file and the shared opener, keyed by
        // FileKeyedData on the same file.
        return new cy4.a(new FileKeyedData(file), new FileFetcher(file, this.opener));
    }

    public boolean handlesFile(File file) {
        return true;
    }

    /**
     * Produces FileLoaderFactory instances that share one opener; subclasses only choose the
     * opener.
     */
    public static abstract class BaseFileLoaderFactory implements dy4 {
        public final FileOpener opener;

        public BaseFileLoaderFactory(FileOpener fileOpener) {
            this.opener = fileOpener;
        }

        @Override
        public final cy4 e(t05 multiFactory) {
            // Ignores its argument and builds a new FileLoaderFactory with this opener on every
            // call.
            return new FileLoaderFactory(this.opener);
        }

        @Override
        public final void d() {
        }
    }

    public static class InputStreamFactory
            extends BaseFileLoaderFactory {
        public InputStreamFactory() {
            // closeData releases exactly the stream that openData created for the file.
            super(new FileOpener<InputStream>() {

                @Override
                public void closeData(InputStream inputStream) throws IOException {
                    inputStream.close();
                }

                @Override
                public Class<InputStream> getDataClass() {
                    return InputStream.class;
                }

                @Override
                public InputStream openData(File file) throws FileNotFoundException {
                    return new FileInputStream(file);
                }
            });
        }
    }

    public static class ParcelFileDescriptorFactory
            extends BaseFileLoaderFactory {
        public ParcelFileDescriptorFactory() {
            super(new FileOpener<ParcelFileDescriptor>() {

                @Override
                public void closeData(ParcelFileDescriptor parcelFileDescriptor) throws IOException {
                    parcelFileDescriptor.close();
                }

                @Override
                public Class<ParcelFileDescriptor> getDataClass() {
                    return ParcelFileDescriptor.class;
                }

                @Override
                public ParcelFileDescriptor openData(File file) throws FileNotFoundException {
                    return ParcelFileDescriptor.open(file, 268435456);
                }
            });
        }
    }

    /**
     * Opens the file when d is called and keeps the result in data so that b can close it later.
     * It reports its opener's data class and a LOCAL data source.
     */
    public static final class FileFetcher<Data>
            implements w31 {
        /**
         * Null until d opens the file successfully.
         */
        public Data data;
        public final File file;
        public final FileOpener<Data> opener;

        public FileFetcher(File file, FileOpener<Data> fileOpener) {
            this.file = file;
            this.opener = fileOpener;
        }

        @Override
        public void cancel() {
        }

        /**
         * Closes the opened data if there is any, and swallows an IOException raised on close.
         * Before a successful open it does nothing.
         */
        @Override
        public void b() {
            Data data = this.data;
            if (data != null) {
                try {
                    this.opener.closeData(data);
                    return;
                } catch (IOException iOException) {
                    return;
                }
            }
        }

        @Override
        public Class<Data> a() {
            return this.opener.getDataClass();
        }

        @Override
        public DataSource e() {
            return DataSource.LOCAL;
        }

        @Override
        public void d(sa6 priority, w31.a dataCallback) {
            // The data is stored before the callback runs, so b can close it even if the consumer
            // throws.
            try {
                Data opened = this.opener.openData(this.file);
                this.data = opened;
                dataCallback.f(opened);
            } catch (FileNotFoundException fileNotFoundException) {
                // Logs only when the FileLoader tag is loggable at level 3. The callback receives
                // the failure either way.
                if (Log.isLoggable("FileLoader", 3)) {
                    Log.d("FileLoader", "Failed to open file", fileNotFoundException);
                }
                dataCallback.c(fileNotFoundException);
                return;
            }
        }
    }

    /**
     * Strategy for one data type: openData produces a value that closeData can release, and
     * getDataClass names its type.
     */
    public static interface FileOpener<Data> {
        public void closeData(Data data) throws IOException;

        public Class<Data> getDataClass();

        public Data openData(File file) throws FileNotFoundException;
    }

}
