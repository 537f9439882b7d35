package unnamed;

import com.bytedance.bdinstall.O00O000o;

/**
 * Passes each config event on to the wrapped result listener.
 */
public class ProfileUpdater extends ListenerWrapper<ConfigHolder, O00O000o> implements EventListener<ConfigHolder> {
    public ProfileUpdater(O00O000o resultListener) {
        super(resultListener);
    }

    @Override
    public void onEvent(ConfigHolder configHolder) {
        O00O000o result = getListener();
        // The listener may be absent; events are then dropped.
        if (result != null) {
            result.O000000o(configHolder.getConfig());
        }
    }
}
