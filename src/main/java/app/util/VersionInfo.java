/*
 * Plain holder for a version code and name, filled by AppManager.getVersion. A failed package
 * lookup there leaves code 0 and a null name.
 */
package app.util;

public class VersionInfo {

    private long versionCode;
    private String versionName;

    public long getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
    
}
