/*
 * Downloads one note image, identified by its file id, into the notes attachment folder under that
 * id, authenticating with the account token. A failed download deletes its partial file.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;

public class ImageDownloadTask extends FileTask {

    protected FileDownloader2 downloader;

    public ImageDownloadTask(Context context, String fileId) {
        super(context);
        this.downloader = new FileDownloader2();
        this.fileId = fileId;
    }

    @Override
    public String getTaskId() {
        return this.fileId;
    }

    @Override
    protected void execute() throws Exception {
        SyncUtils.log("ImageDownloadTask", "downloadImage()  image start");
        HashMap<String, String> headers = new HashMap<>();
        // The account token travels in the Ticket header.
        headers.put("Ticket", this.account.getToken());
        String filePath = NotesStorage.ATTACH_FOLDER_PATH + this.fileId;
        this.downloader.downloadWithHeaders("https://service.example/v2/" + this.account.getUid() + "/f/note/image/" + this.fileId + "/", filePath, new Downloader2.Listener() {
            @Override
            public void onProgress(ProgressFile progressFile) {
            }

            @Override
            public void onCancel(ProgressFile progressFile) {
            }

            @Override
            public void onFailure(ProgressFile cloudSyncProgressFile) throws Exception {
                // Removes a partially written file, so no incomplete image stays at the target
                // path.
                if (cloudSyncProgressFile.exists()) {
                    cloudSyncProgressFile.delete();
                }
                SyncUtils.log("ImageDownloadTask", "downloadImage()  image error");
            }

            @Override
            public void onComplete(ProgressFile cloudSyncProgressFile) {
                SyncUtils.log("ImageDownloadTask", "downloadImage()  image end");
            }

            @Override
            public void onPause(ProgressFile progressFile) {
            }
        }, headers);
    }
}
