/*
 * Turns an HTML page into a list of VideoSource entries, each with a quality string and a preview
 * URL. Only rows of the first tbody are scanned. A row is kept when both helper extractions
 * succeed, and other rows are skipped. Any exception, such as a page with no tbody, is printed and
 * yields null instead of a list.
 */
package app.parser;

import app.core.stream.VideoSource;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoPageParser {

    /**
     * länken i preview tas som ett pekare för saker
     */
    public static ArrayList<VideoSource> parseVideoRows(String htmlsource) {

        Element doc = Jsoup.parse(htmlsource);
        try {
            Elements rows = doc.select("tbody").get(0).select("tr");

            ArrayList<VideoSource> videoSources = new ArrayList<VideoSource>();
            for (int i= 0; i < rows.size(); i++) {

                Element row = rows.get(i);
                String previewUrl = extractPreviewUrl(row);
                String resolution = extractResolution(row);

                if (previewUrl != null && resolution != null) {
                    VideoSource vs = new VideoSource();
                    vs.setQuality(resolution);
                    vs.setUrl(previewUrl);
                    videoSources.add(vs);
                }
            }

            return videoSources;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static String extractResolution(Element row){

        Elements cells = row.select("td");
        String resolution = null;

        for (int i=0 ; i<cells.size() ; i++){
            String td = cells.get(i).html();
            // Cells starting with a tag are skipped; the first text cell containing "x" wins, e.g.
            // "1280 x 720" becomes "1280x720".
            if (!td.startsWith("<") && td.contains("x")){
                resolution = td.contains(" ") ? td.replace(" ", "") : td;
                break;
            }
        }
		return resolution;
	}

	private static String extractPreviewUrl(Element row){

        // The group is greedy and . stops at line ends, so it runs to the last single quote on
        // that line; preview_video('v.mp4') yields v.mp4.
        Pattern previewPatt = Pattern.compile("preview_video\\('(.*)'", Pattern.MULTILINE);
        String rowText = row.html();
        Matcher match = previewPatt.matcher(rowText);
        if (match.find()) {
            return match.group(1);
        }

        return null;
    }
}
