/*
 * Holds one popup menu entry: text, an optional icon, an int flag and an availability switch,
 * which the three-argument constructor sets to true. PopMenuBuilder shows each entry as a TextView
 * tagged with the flag, and shows unavailable entries disabled in red text.
 */
package cn.mivetro.mysport.custom.popwindow;

import android.graphics.drawable.Drawable;

public class MenuItem {

    private String text = null;
    private Drawable icon = null;
    private int menuFlag = 0;
    private boolean available = true;

    public MenuItem(String btnText, Drawable icon, int menuFlag) {
        this(btnText, icon, menuFlag, true);
    }

    public MenuItem(String btnText, Drawable icon, int menuFlag, boolean blAvailable) {
        this.text = btnText;
        this.icon = icon;
        this.menuFlag = menuFlag;
        this.available = blAvailable;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getMenuFlag() {
        return menuFlag;
    }

    public void setMenuFlag(int menuFlag) {
        this.menuFlag = menuFlag;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
 
}
