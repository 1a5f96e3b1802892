package app.util;

import android.graphics.drawable.Drawable;

/** A row of the share dialog: an app to share with, or one of the app's own ways to share. */
public class ShareItem {

    private Drawable icon;
    private String description;
    private String packageName;

    public ShareItem() {
    }

    public ShareItem(Drawable icon, String description, String packageName) {
        this.icon = icon;
        this.description = description;
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
