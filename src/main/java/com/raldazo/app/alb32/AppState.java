package com.raldazo.app.alb32;

import com.raldazo.app.alb32.M3U.Playlist;

/**
 * Settings and state shared by the screens.
 */
public class AppState {
    /**
     * Sent with every stream request and to MX Player.
     */
    public static String userAgent = "alb32";

    /**
     * The playlist last parsed by drawer.parsePlaylist.
     */
    public static Playlist playlist;

    /**
     * Base address of the IPTV server: the playlist and the grid's stream addresses are read from it.
     */
    public static String server = "http://stream.example:8001";
}
