package com.draronor.arabmenphotosuit.vq1.Utilities;

import android.app.Dialog;
import android.widget.PopupWindow;

/**
 * Dismisses dialogs and popups without caring whether they are null, already gone or owned by a
 * finished activity, so the screens may call these twice or from onPostExecute.
 */
public class DialogDismiss {

    public static void dismissWithCheck(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismissPopupWindow(PopupWindow popupWindow) {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
