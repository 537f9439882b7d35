/*
 * Extends File with in-memory transfer bookkeeping: upload and download counters, an upload path
 * and a target file name, none of which are written to disk. FileDownloader uses the download
 * counter and target name to track a temp file and rename it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class TransferFile extends File {
	private static final long serialVersionUID = 1L;

	private long uploadedLength = 0;
	private long downloadLength = 0;
	private String uploadFilePath = "";
	private String fileName = "";

	public TransferFile(File dir, String name) {
		super(dir, name);
	}

	public TransferFile(String path) {
		super(path);
	}

	public void setUploadedLength(long length) {
		uploadedLength = length;
	}

	public long getUploadedLength() {
		return uploadedLength;
	}

	public long getDownloadedLength() {
		return downloadLength;
	}

	public void setDownloadedLength(long length) {
		downloadLength = length;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public String getUploadFilePath() {
		return uploadFilePath;
	}

	public void setUploadFilePath(String uploadFilePath) {
		this.uploadFilePath = uploadFilePath;
	}

	/**
	 * Reads the size on disk at each call, unlike the downloaded counter, which changes only
	 * through its setter.
	 */
	public long getFileLength() {
		return length();
	}

	/**
	 * Reads the whole file into memory in 4 KiB reads and returns null on an IOException.
	 */
	public byte[] toByteArray()
	{
		try {
			FileInputStream fis = new FileInputStream(this);
			ByteArrayOutputStream baos = new ByteArrayOutputStream(4 * 1024);
			byte[] buff = new byte[4 * 1024];
			int length;
			while ((length = fis.read(buff)) != -1)
			{
				baos.write(buff, 0, length);
			}
			fis.close();
			baos.close();
			return baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
