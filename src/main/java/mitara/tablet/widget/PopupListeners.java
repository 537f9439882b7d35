/*
 * Callback interfaces for popups: an empty show marker, and click callbacks for three buttons.
 */
package mitara.tablet.widget;

public interface PopupListeners {
	public interface ShowListener {

	}

	public interface ButtonListener {
		abstract void onFirstButtonClick();

		abstract void onSecondButtonClick();

		abstract void onThirdButtonClick();
	}
}
