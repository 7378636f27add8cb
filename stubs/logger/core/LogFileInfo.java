// Stand-in for the native logging library logger.core (its .so can't load on a JVM), not the real
// library: only the members that the app's code uses.
package logger.core;

/**
 * Names the file that {@link LogWriter} writes to: its name and its directory.
 */
public class LogFileInfo {

    private String fileName;
    private String filePath;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    /** The directory of the file. */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
