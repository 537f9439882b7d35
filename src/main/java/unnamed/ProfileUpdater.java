/*
 * Event listener that takes a ConfigHolder and passes its InstallResult to the wrapped
 * ResultListener. It does nothing when getListener returns null.
 */
package unnamed;

import com.bytedance.bdinstall.ResultListener;

public class ProfileUpdater extends ListenerWrapper<ConfigHolder, ResultListener> implements EventListener<ConfigHolder> {
    public ProfileUpdater(ResultListener resultListener) {
        super(resultListener);
    }

    @Override
    public void onEvent(ConfigHolder configHolder) {
        ResultListener result = getListener();
        if (result != null) {
            result.onResult(configHolder.getConfig());
        }
    }
}
