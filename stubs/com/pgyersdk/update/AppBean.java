// Stand-in for the Pgyer update service's update description (not served here).
package com.pgyersdk.update;

public class AppBean {
    private final String releaseNote;
    private final String downloadURL;

    AppBean(String releaseNote, String downloadURL) {
        this.releaseNote = releaseNote;
        this.downloadURL = downloadURL;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public String getDownloadURL() {
        return downloadURL;
    }
}
