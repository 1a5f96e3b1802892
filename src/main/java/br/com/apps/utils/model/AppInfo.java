/*
 * A plain Serializable bean of string fields with getters and setters and no validation; each
 * field is null until set. Serializable lets it travel in an Intent extra or a Bundle.
 */
package br.com.apps.utils.model;

import java.io.Serializable;

/** What a shared text or picture says about the app: its name, store link and publisher. */
public class AppInfo implements Serializable {

    /**
     * No serialVersionUID is declared, so the JVM derives one from the class shape; adding or
     * renaming fields makes older serialized copies unreadable.
     */
    private String packageName;
    private String appName;
    private String appPlatformDescription;
    /**
     * Stored and returned as given; nothing here combines it with publisherName.
     */
    private String by;
    private String publisherName;
    private String publisherUrl;
    private String appUrl;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPlatformDescription() {
        return appPlatformDescription;
    }

    public void setAppPlatformDescription(String appPlatformDescription) {
        this.appPlatformDescription = appPlatformDescription;
    }

    public String getBy() {
        return by;
    }

    public void setBy(String by) {
        this.by = by;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getPublisherUrl() {
        return publisherUrl;
    }

    public void setPublisherUrl(String publisherUrl) {
        this.publisherUrl = publisherUrl;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }
}
