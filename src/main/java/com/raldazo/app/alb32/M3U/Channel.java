package com.raldazo.app.alb32.M3U;

/**
 * Plain holder for one playlist entry. The adapters pass streamUrl on as the playback URL and load
 * logoUrl into the logo view. title has no getter.
 */
public final class Channel {
    private String title;
    private String name;
    private String streamUrl;
    private String streamId;
    private String logoUrl;
    private String tvgId;

    public final String getName() {
        return name;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getStreamId() {
        return this.streamId;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getStreamUrl() {
        return this.streamUrl;
    }

    public final void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public final String getLogoUrl() {
        return this.logoUrl;
    }

    public final void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public final String getTvgId() {
        return this.tvgId;
    }

    public final void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public final void setTvgId(String tvgId) {
        this.tvgId = tvgId;
    }

}
