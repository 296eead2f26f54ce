/*
 * Holds a playlist's channel list, name and source. Only the channel list can be read back, and
 * setChannels is package-private.
 */
package com.raldazo.app.alb32.M3U;

import java.util.List;

public class Playlist {
    private List<Channel> channels;
    private String name;
    private String source;

    public List<Channel> getChannels() {
        return this.channels;
    }

    public void setName(String name) {
        this.name = name;
    }


    void setChannels(List<Channel> channels) {
        this.channels = channels;
    }


    public void setSource(String source) {
        this.source = source;
    }
}
