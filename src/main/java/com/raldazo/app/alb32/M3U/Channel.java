package com.raldazo.app.alb32.M3U;

/**
 * Plain holder for one playlist entry. The adapters pass logo on as the playback URL and load
 * group into the logo view. title has no getter.
 */
public final class Channel {
    private String title;
    private String name;
    private String logo;
    private String url;
    private String group;
    private String tvgId;

    public final String getName() {
        return name;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getLogo() {
        return this.logo;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getGroup() {
        return this.group;
    }

    public final void setLogo(String logo) {
        this.logo = logo;
    }

    public final String getTvgId() {
        return this.tvgId;
    }

    public final void setGroup(String group) {
        this.group = group;
    }

    public final void setTvgId(String tvgId) {
        this.tvgId = tvgId;
    }

}
