package app.model;

import android.graphics.drawable.Drawable;

import app.util.DateUtils;

import br.com.peldafen.bibliasagrada.almeida.model.Suggestion;

import java.util.Date;

/** An app campaign from the campaign JSON: a suggested app with its store link, when it was updated and its picture. */
public class CampaignItem extends Suggestion {

    private String url;
    private Date updated;
    private Drawable drawable;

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
