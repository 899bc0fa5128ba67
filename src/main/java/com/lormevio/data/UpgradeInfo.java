package com.lormevio.data;

/**
 * A newer version of the app: download address, notes (lines split by ';'), type (0: the
 * prompt can be cancelled) and version.
 */
public class UpgradeInfo {
    private String url;
    /**
     * Split on ';' for one note per line, e.g. "a;b" gives two lines.
     */
    private String content;
    /**
     * An int left unset is 0, which is the cancellable kind.
     */
    private int type;
    private String version;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
