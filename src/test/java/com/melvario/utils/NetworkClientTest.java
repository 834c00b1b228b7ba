/*
 * Builds request URLs the way the app's screens do: each fixed piece is a string resource decoded
 * by ScrambleDecoder with the first API key, and params appends the version, device id, a key and
 * the access number. The URLs are fetched through NetworkClient from BackendStub and the JSON
 * answers are checked field by field. setUp starts the backend and resets its config before every
 * test, so values set by other tests never reach these requests. The key is normally accessKey();
 * the refused-request test swaps in a wrong one to get a 403.
 */
package com.melvario.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import backend.BackendStub;

import com.symeza.squidcinemasmovies.ApiKeys;
import com.symeza.squidcinemasmovies.AppConstants;
import com.symeza.squidcinemasmovies.DeviceInfo;
import com.symeza.squidcinemasmovies.R;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Requests composed from the shipped hidden pieces, as the screens compose them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        BackendStub.start();
        BackendStub.resetConfig();
    }

    private String piece(int res) {
        return ScrambleDecoder.decodeText(context.getString(res), ApiKeys.getInstance().getApiKey(1));
    }

    /** The parameters every request ends with, as AdLoaderActivity.onCreate joins them. */
    private String params(String key) {
        return piece(R.string.erkesakeskkpas) + AppConstants.getVersion()
                + piece(R.string.ksrsesersrasps) + DeviceInfo.getDeviceId(context)
                + piece(R.string.ppeeraeperappk) + key
                + piece(R.string.peepespseesapk) + ApiKeys.getInstance().getAccessNum();
    }

    private String accessKey() {
        // The access key and the second API key are joined into the single key value that params
        // places in the URL.
        return ApiKeys.getInstance().getAccessKey() + ApiKeys.getInstance().getApiKey(2);
    }

    @Test
    public void configRequestGivesTheCategories() throws Exception {
        // A config request is the base piece, the config piece and the shared trailing parameters,
        // in that order.
        String url = piece(R.string.aereeereaesaak) + piece(R.string.ekrrpaskpreeas) + params(accessKey());

        // Every response nests its payload under "kalbe"; the config holds categories in
        // "nmtithme" and the ad flag in "yhemi".
        JSONObject kalbe = new JSONObject(NetworkClient.fetch(url)).getJSONObject("kalbe");

        JSONArray categories = kalbe.getJSONArray("nmtithme");
        assertEquals(3, categories.length());
        assertEquals("Action", categories.getJSONObject(0).getString("nmes"));
        assertEquals("1", categories.getJSONObject(0).getString("idtext"));
        assertEquals("false", kalbe.getJSONArray("yhemi").getJSONObject(0).getString("STATUSIKLAN"));
    }

    @Test
    public void homeRequestGivesThePageInTheSortOrder() throws Exception {
        // The home URL adds page 1 before the shared parameters, then repeats the access number
        // and appends category 1 and the sort suffix, which comes from the plain resources srt and
        // rating without decoding.
        String url = piece(R.string.aereeereaesaak) + piece(R.string.kskreprkaprpka) + 1 + params(accessKey())
                + piece(R.string.peepespseesapk) + ApiKeys.getInstance().getAccessNum()
                + piece(R.string.rressrrakasrra) + 1 + context.getString(R.string.srt) + context.getString(R.string.rating);

        JSONArray page = new JSONObject(NetworkClient.fetch(url)).getJSONArray("kalbe");

        assertEquals(2, page.length());
        assertEquals("Big Little Fish", page.getJSONObject(0).getString("unmee"));
        assertEquals("Copper Road", page.getJSONObject(1).getString("unmee"));
    }

    @Test
    public void searchTextWithASpaceReachesTheBackend() throws Exception {
        // The search text goes into the URL exactly as typed, with its space, and the single match
        // shows it still arrives at the backend intact.
        String url = piece(R.string.aereeereaesaak) + piece(R.string.srekeaeprrkper) + "big picnic" + params(accessKey());

        JSONArray found = new JSONObject(NetworkClient.fetch(url)).getJSONObject("kalbe").getJSONArray("finesdata");

        assertEquals(1, found.length());
        assertEquals("The Big Picnic", found.getJSONObject(0).getString("unmee"));
    }

    @Test
    public void refusedRequestFailsWithIOException() {
        // A wrong key makes the backend refuse with 403, and NetworkClient.fetch reports that as
        // an IOException whose message carries the status code.
        String url = piece(R.string.aereeereaesaak) + piece(R.string.ekrrpaskpreeas) + params("wrong");
        try {
            NetworkClient.fetch(url);
            fail("a refused request must throw");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("403"));
        }
    }
}
