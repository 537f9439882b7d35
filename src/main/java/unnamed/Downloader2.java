/*
 * Declares the callbacks a downloader uses to report progress and how a download ends.
 */
package unnamed;

public interface Downloader2 {
   public interface Listener {
      void onCancel(ProgressFile file);

      void onFailure(ProgressFile file) throws Exception;

      void onComplete(ProgressFile file);

      void onProgress(ProgressFile file);

      void onPause(ProgressFile file);
   }
}
