package ai.belmetor.library.networkv2.request;

/**
 * The file part of a multipart request: its form field name, file name, local path and content type.
 */
public class FileToUpload {
    private final String filePartName;
    private final String fileName;
    private final String filePath;
    private final String fileType;

    public FileToUpload(String filePartName, String fileName, String filePath, String fileType) {
        this.filePartName = filePartName;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileType = fileType;
    }

    public String getFilePartName() {
        return filePartName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileType() {
        return fileType;
    }
}
