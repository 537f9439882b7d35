/*
 * Base listener for voice recognition events: every hook has a no-op or fixed-value default except
 * onError, onRecordStart and onRecordEnd, which subclasses must implement. VoiceCommandManager
 * takes the popup from getVoiceInputPopView, reports start failures through onError, and calls
 * onRecordEnd(false) when a stop ends a session with no input.
 */
package android.app;

import java.util.Map;

public abstract class VoiceCommandCallback {
    public Map getVoiceCommands() {
        return null;
    }

    public void onCommand(String command, int recogType) {
    }

    public boolean onCommand(int type, String command, int recogType) {
        return true;
    }

    public void onRecognizedApplication(String packageName, String command, int recogType) {
    }

    public void onRecognizedApplication(String packageName, String command) {
    }

    public void onSearch(String text) {
    }

    public void onPartialResult(String text) {
    }

    public void onResultRecived(String text) {
    }

    public void onRecognizedText(String text) {
    }

    public void onSettingsOperator(int type, int settingCode) {
    }

    public VoiceInputPopView getVoiceInputPopView() {
        return null;
    }

    public void onBuffer(byte[] data) {
    }

    public abstract void onError(int errorCode);

    public abstract void onRecordStart();

    public abstract void onRecordEnd(boolean success);
}
