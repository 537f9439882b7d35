/*
 * Popup with up to three buttons. A click is routed by comparing the clicked view with each
 * button. It goes to the button listener when one is set, otherwise to the legacy listener, and
 * the popup then dismisses.
 */
package mitara.tablet.widget;

import android.view.View;
import android.widget.Button;

public abstract class SmartisanDialogPopupWindow extends DismissiblePopup implements View.OnClickListener {

	private Button firstButton;

	private Button secondButton;

	private Button thirdButton;

	private PopupListeners.ButtonListener listener;

	private LegacyButtonListener legacyListener;

	@Deprecated
	public interface LegacyButtonListener {
		abstract void onFirstButtonClick();

		abstract void onSecondButtonClick();

		abstract void onThirdButtonClick();
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			if (v == firstButton) {
				listener.onFirstButtonClick();
			} else if (v == secondButton) {
				listener.onSecondButtonClick();
			} else if (v == thirdButton) {
				listener.onThirdButtonClick();
			}
		} else if (legacyListener != null) {
			if (v == firstButton) {
				legacyListener.onFirstButtonClick();
			} else if (v == secondButton) {
				legacyListener.onSecondButtonClick();
			} else if (v == thirdButton) {
				legacyListener.onThirdButtonClick();
			}
		}

		// Runs even when no listener is set or when the view matches none of the buttons.
		dismiss();
	}
}
