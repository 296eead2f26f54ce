/*
 * Plain JUnit checks of M3UParser without Android. They cover the fields each Channel gets, the
 * empty defaults, entry order, and the lines that are skipped.
 */
package com.raldazo.app.alb32.M3U;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

public class M3UParserTest {
    @Test
    public void fillsTheFieldsThatTheAdaptersRead() {
        // The comma inside group-title must not end the attributes, so the name still comes out as
        // Lajme 24.
        Channel channel = M3UParser.parse("#EXTINF:-1 tvg-id=\"7\" tvg-logo=\"http://h/l.png\" group-title=\"News, Sport\",Lajme 24\n"
                + "http://h:8001/live/demo_user/PASSWORD_PLACEHOLDER/101.ts").getChannels().get(0);
        assertEquals("Lajme 24", channel.getName());
        assertEquals("http://h:8001/live/demo_user/PASSWORD_PLACEHOLDER/101.ts", channel.getStreamUrl());
        assertEquals("http://h/l.png", channel.getLogoUrl());
        assertEquals("101", channel.getStreamId());
        assertEquals("7", channel.getTvgId());
    }

    @Test
    public void absentAttributesGiveEmptyValues() {
        // Uses CRLF line ends and an address with no extension. Missing attributes give empty
        // strings, not null.
        Channel channel = M3UParser.parse("#EXTINF:-1,Kanal A\r\nhttp://h/live/102").getChannels().get(0);
        assertEquals("Kanal A", channel.getName());
        assertEquals("", channel.getLogoUrl());
        assertEquals("", channel.getTvgId());
        assertEquals("102", channel.getStreamId());
    }

    @Test
    public void keepsEachEntryInOrderAndSkipsOtherLines() {
        // The orphan address before any #EXTINF, the #EXTGRP line and the blank line are all
        // skipped, and the trailing newline adds nothing.
        List<Channel> channels = M3UParser.parse("#EXTM3U\nhttp://h/orphan.ts\n#EXTINF:-1,One\n#EXTGRP:News\n\n"
                + "http://h/1.ts\n#EXTINF:-1,Two\nhttp://h/2.ts\n").getChannels();
        assertEquals(2, channels.size());
        assertEquals("One", channels.get(0).getName());
        assertEquals("http://h/1.ts", channels.get(0).getStreamUrl());
        assertEquals("Two", channels.get(1).getName());
        // Empty text gives an empty playlist, not null.
        assertTrue(M3UParser.parse("").getChannels().isEmpty());
    }
}
