/*
 * Holds one immutable favourite, a channel name and its stream address, as read from
 * NotesDatabase. getName and getTitle return the same value.
 */
package com.raldazo.app.alb32;

/**
 * One saved favourite: a channel name and its stream address.
 */
public class SavedNote {
    private final String name;
    private final String url;

    public SavedNote(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    /**
     * The title shown in the favourites list is the channel name.
     */
    public String getTitle() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
