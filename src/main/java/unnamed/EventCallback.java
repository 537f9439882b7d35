package unnamed;

/** The app's receiver of captcha SDK events (BdTuringConfig.getEventCallback); none is set here. */
public interface EventCallback {
}
