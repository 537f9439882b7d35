/*
 * Confirmation popup that adds nothing to the three-button dialog popup.
 */
package mitara.tablet.widget;

public class SmartisanConfirmPopupWindow extends SmartisanDialogPopupWindow {

}
