/*
 * Uploads one note image from the attachment folder to the user's image location under its file
 * id. The file is read fully into memory, then sent with a digest and a checksum computed from the
 * same bytes. A server error is turned into an exception. A missing or unreadable file makes
 * execute return without uploading, so the task still finishes normally.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

public class ImageUploadTask extends FileTask {

    public ImageUploadTask(Context context, String fileId) {
        super(context);
        this.fileId = fileId;
    }

    /**
     * Returns null for a missing path, a directory or any read error. Otherwise it copies the file
     * in 1000-byte chunks into one byte array.
     */
    private byte[] readImageFile(String fileId) {
        String filePath = NotesStorage.ATTACH_FOLDER_PATH + fileId;
        try {
            File file = new File(filePath);
            if (!file.exists() || !file.isFile()) {
                return null;
            }
            FileInputStream fileInputStream = new FileInputStream(file);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1000);
            byte[] buffer = new byte[1000];
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            fileInputStream.close();
            byteArrayOutputStream.close();
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getTaskId() {
        return this.fileId;
    }

    @Override
    protected void execute() throws Exception {
        SyncUtils.log("ImageUploadTask", "uploadImage()  image start");
        byte[] imageFile = readImageFile(this.fileId);
        // A null read skips the upload silently; the FileTask still reports onFinish.
        if (imageFile != null) {
            RequestCallback3 callback = new RequestCallback3() {
                @Override
                public void onStart(String url) {
                }

                @Override
                public void onSuccess(String result, HashMap<String, String> headers) throws Exception {
                    SyncUtils.log("ImageUploadTask", "uploadImage()  image " + ImageUploadTask.this.fileId + "  result " + result);
                }

                @Override
                public void onError(int errorCode, String errorInfo) throws Exception {
                    throw new Exception("upload image error");
                }
            };
            StringBuilder sb = new StringBuilder();
            sb.append("https://service.example/v2/");
            sb.append(this.account.getUid());
            sb.append("/f/note/image/");
            sb.append(this.fileId);
            sb.append("/");
            // Digest and checksum come from the same bytes being sent, so they describe exactly
            // this upload.
            HttpUtils.putImage(getContext(), sb.toString(), imageFile, callback, this.account.getToken(), null, SyncUtils.getDigest(imageFile), true, SyncUtils.getChecksum(imageFile));
        }
    }
}
