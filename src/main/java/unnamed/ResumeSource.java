/*
 * Reports foreground and resumed state, and takes a resume callback.
 */
package unnamed;

public interface ResumeSource {

    interface OnResumeListener {

        void onResume();
    }

    void setOnResumeListener(OnResumeListener l);

    boolean isInForeground();

    boolean isResumed();
}
