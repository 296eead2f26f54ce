/*
 * Turns M3U text into a Playlist in one pass over its lines. parse walks the lines, and channelOf
 * builds a pending Channel from each #EXTINF line. The next line that is neither blank nor a
 * comment completes that channel with its address and stream id. A pending channel that never gets
 * an address is dropped, and an address with no #EXTINF before it is skipped.
 */
package com.raldazo.app.alb32.M3U;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an M3U playlist: each #EXTINF line and the stream address on the line after it make one
 * Channel. The fields follow what the adapters read, see Channel. Other lines are skipped.
 */
public class M3UParser {
    /**
     * Matches key="value" pairs. A value may hold commas, which is why the name is split off
     * before this runs.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

    public static Playlist parse(String text) {
        List<Channel> channels = new ArrayList<>();
        Channel pending = null;
        // Splits on LF or CRLF, and trim removes any stray CR or spaces.
        for (String raw : text.split("\\r?\\n")) {
            String line = raw.trim();
            if (line.startsWith("#EXTINF")) {
                pending = channelOf(line);
            } else if (pending != null && !line.isEmpty() && !line.startsWith("#")) {
                pending.setStreamUrl(line);
                String last = line.substring(line.lastIndexOf('/') + 1);
                int dot = last.lastIndexOf('.');
                pending.setStreamId(dot < 0 ? last : last.substring(0, dot));
                channels.add(pending);
                // Clearing pending means a second address line before the next #EXTINF is ignored.
                pending = null;
            }
        }
        Playlist playlist = new Playlist();
        playlist.setChannels(channels);
        return playlist;
    }

    /**
     * The name is the text after the first comma outside the quoted attribute values.
     */
    private static Channel channelOf(String line) {
        boolean quoted = false;
        int comma = -1;
        // Tracks quotes so that a comma inside a value, as in group-title="News, Sport", does not
        // end the attributes. The loop stops at the first unquoted comma.
        for (int i = 0; i < line.length() && comma < 0; i++) {
            char c = line.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                comma = i;
            }
        }
        Channel channel = new Channel();
        channel.setName(comma < 0 ? "" : line.substring(comma + 1).trim());
        channel.setLogoUrl("");
        channel.setTvgId("");
        // Attributes are searched only before that comma, so text in the name that looks like
        // key="value" is never read as one.
        Matcher attribute = ATTRIBUTE.matcher(comma < 0 ? line : line.substring(0, comma));
        while (attribute.find()) {
            if (attribute.group(1).equals("tvg-logo")) {
                channel.setLogoUrl(attribute.group(2));
            } else if (attribute.group(1).equals("tvg-id")) {
                channel.setTvgId(attribute.group(2));
            }
        }
        return channel;
    }
}
