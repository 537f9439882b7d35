/*
 * A File subclass that also carries transfer bookkeeping: upload and download byte counts, an
 * upload source path and a file name string. Whatever drives the transfer sets these values, and
 * listeners read them back. toByteArray loads the whole file into memory, which is what the avatar
 * download does before Base64-encoding it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ProgressFile extends File {
    private static final long serialVersionUID = 1L;

    private long uploadedLength = 0;
    private long downloadLength = 0;
    private String uploadFilePath = "";
    private String fileName = "";

    public ProgressFile(File parent, String name) {
        super(parent, name);
    }

    public ProgressFile(String path) {
        super(path);
    }

    public long getDownloadedLength() {
        return downloadLength;
    }

    /**
     * Reports the current on-disk size through File.length(), which is 0 for a missing file;
     * getDownloadedLength only returns the value that was last set.
     */
    public long getFileLength() {
        return length();
    }

    public String getFileName() {
        return fileName;
    }

    public String getUploadFilePath() {
        return uploadFilePath;
    }

    public long getUploadedLength() {
        return uploadedLength;
    }

    public void setDownloadedLength(long downloadLength) {
        this.downloadLength = downloadLength;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setUploadFilePath(String uploadFilePath) {
        this.uploadFilePath = uploadFilePath;
    }

    public void setUploadedLength(long uploadedLength) {
        this.uploadedLength = uploadedLength;
    }

    /**
     * Reads the file in 4 KB chunks into a growing buffer and returns all of its bytes; any
     * IOException, including a missing file, is printed and null is returned, so callers must
     * handle null.
     */
    public byte[] toByteArray() {
        try {
            FileInputStream in = new FileInputStream(this);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(4096);
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            in.close();
            bos.close();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
