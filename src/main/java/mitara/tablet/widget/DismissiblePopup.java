/*
 * Base for popups that hold a PopupWindow. Calling dismiss closes the window, detaches its content
 * view and then calls the optional dismiss listener. If no window is held, it does nothing.
 */
package mitara.tablet.widget;

import android.widget.PopupWindow;

public abstract class DismissiblePopup {
	private PopupWindow popupWindow;
	private PopupWindow.OnDismissListener dismissListener;
	private PopupListeners.ShowListener showListener;

	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow.setContentView(null);

			if (dismissListener != null) {
				dismissListener.onDismiss();
			}
		}
	}

	public void setDismissListener(PopupWindow.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	public void setOnShowListener(PopupListeners.ShowListener showListener) {
		this.showListener = showListener;
	}
}
