/*
 * Unchanging pair of a title and an icon that one drawer menu row displays.
 */
package com.fentarex.scriptkitty.app.entities;

import android.graphics.drawable.Drawable;

public class DrawerItem {
    private final String _title;
    private final Drawable _icon;

    public DrawerItem(String i_Title, Drawable i_Icon) {
        _title = i_Title;
        _icon = i_Icon;
    }

    public final Drawable getIcon(){
        return _icon;
    }

    public final String getTitle(){
        return _title;
    }
}
