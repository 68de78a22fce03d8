package unnamed;

/**
 * State of an OPML export: running, nothing to export, failed or written.
 */
public abstract class ExportStatus {

    public static class Busy extends ExportStatus {
    }

    public static class NoPodcasts extends ExportStatus {
    }

    public static class Error extends ExportStatus {
    }

    public static class Success extends ExportStatus {
    }
}
