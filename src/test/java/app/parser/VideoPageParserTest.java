/*
 * Checks parseVideoRows on a three-row table: only the row that has both a preview_video link and
 * a resolution cell is kept, the "none" row and the row without a link are dropped, and "1280 x
 * 720" comes back as the quality "1280x720" with its spaces removed.
 */
package app.parser;

import static org.junit.Assert.assertEquals;

import app.core.stream.VideoSource;

import java.util.ArrayList;

import org.junit.Test;

public class VideoPageParserTest {
    @Test
    public void keepsRowsWithPreviewAndResolutionWithoutSpaces() {
        String page = "<table><tbody>"
                + "<tr><td><a onclick=\"preview_video('http://h/v1.mp4')\">play</a></td><td>1280 x 720</td></tr>"
                + "<tr><td><a onclick=\"preview_video('http://h/v2.mp4')\">play</a></td><td>none</td></tr>"
                + "<tr><td>no preview</td><td>640x360</td></tr>"
                + "</tbody></table>";

        ArrayList<VideoSource> rows = VideoPageParser.parseVideoRows(page);

        assertEquals(1, rows.size());
        assertEquals("http://h/v1.mp4", rows.get(0).getUrl());
        assertEquals("1280x720", rows.get(0).getQuality());
    }
}
