package app.model;

import android.graphics.drawable.Drawable;

import app.util.DateUtils;

import java.util.Date;

/** An app campaign from the campaign JSON: name, description, picture, store link and when it was updated. */
public class CampaignItem {

    private String appName;
    private String appDescription;
    private String thumbnailUrl;
    private String url;
    private Date updated;
    private Drawable drawable;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Date getUpdated() {
        return updated;
    }

    /** The JSON's date, dd/MM/yyyy. */
    public void setStrUpdated(String updated) {
        this.updated = DateUtils.getDateFromString(updated);
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
