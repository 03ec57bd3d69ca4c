package com.draronor.arabmenphotosuit.vq1.PopupQuickAction;

import android.graphics.drawable.Drawable;

/**
 * One row of a QuickActionPopup. actionId is what the click listener receives.
 */
public class QuickActionItem {
    private final int actionId;
    private final String title;
    private final Drawable icon;

    public QuickActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    int getActionId() {
        return actionId;
    }

    String getTitle() {
        return title;
    }

    Drawable getIcon() {
        return icon;
    }
}
