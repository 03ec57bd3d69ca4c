/*
 * Wraps a white LinearLayout in a PopupWindow and adds one TextView row per addActionItem call, in
 * call order. Each row captures its index at the moment it is added, along with its item's action
 * id. A tap dismisses the window first, then passes the index and action id to whichever click
 * listener is set at that moment. Padding and elevation are given in dp and converted with the
 * screen density.
 */
package com.draronor.arabmenphotosuit.vq1.PopupQuickAction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small popup menu shown under an anchor view, one row per added item. A tap on a row closes
 * the popup and reports the row's position and action id.
 */
public class QuickActionPopup {
    private final Context context;
    private final LinearLayout rows;
    private final PopupWindow popupWindow;
    private OnActionItemClickListener itemClickListener;

    /** orientation is LinearLayout.VERTICAL (1) or HORIZONTAL (0). */
    public QuickActionPopup(Context context, int orientation) {
        this.context = context;
        rows = new LinearLayout(context);
        rows.setOrientation(orientation);
        rows.setBackgroundColor(Color.WHITE);
        // Made focusable, so the popup takes touches and the back key. Together with
        // setOutsideTouchable, a touch outside the popup closes it.
        popupWindow = new PopupWindow(rows, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        // Converts 8 dp to pixels; at density 2.0 this gives 16 px of elevation.
        popupWindow.setElevation(8 * context.getResources().getDisplayMetrics().density);
    }

    public void addActionItem(final QuickActionItem item) {
        // Equals the number of rows already added, so the first item gets 0 and the second gets 1.
        // It is captured once and never updated.
        final int pos = rows.getChildCount();
        // Converts 12 dp to pixels, truncated to an int. At density 3.0 this gives 36 px vertical
        // and 72 px horizontal padding.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView row = new TextView(context);
        row.setText(item.getTitle());
        row.setTextColor(Color.BLACK);
        // The one-argument setTextSize takes sp.
        row.setTextSize(16);
        row.setPadding(padding * 2, padding, padding * 2, padding);
        row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        row.setCompoundDrawablePadding(padding);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the popup is already closed when the listener runs.
                popupWindow.dismiss();
                // The listener is read at tap time, so a listener set after the rows were added
                // still applies. With no listener set, a tap only closes the popup.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(QuickActionPopup.this, pos, item.getActionId());
                }
            }
        });
        rows.addView(row);
    }

    public void show(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * The wrapped listener fires on every dismissal, whether from a row tap, an outside touch or
     * any other dismiss call. It is called without a null check, so it must not be null.
     */
    public void setOnDismissListener(final OnDismissListener listener) {
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDismiss();
            }
        });
    }

    public interface OnActionItemClickListener {
        void onItemClick(QuickActionPopup source, int pos, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
