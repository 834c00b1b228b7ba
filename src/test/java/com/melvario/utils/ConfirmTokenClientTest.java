/*
 * Tests ConfirmTokenClient: hashDigest turns a digest into upper-case hex and gives null for an
 * unknown algorithm name, and fetchConfirmToken reads a four-character token from a page
 * BackendStub serves and records the download cookie in the static PlayerActivity.cookies. Each
 * network test replaces that list first, because it is static and would otherwise still hold
 * cookies from earlier tests.
 */
package com.melvario.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import backend.BackendStub;

import com.symeza.squidcinemasmovies.PlayerActivity;

import java.net.HttpCookie;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfirmTokenClientTest {
    @Test
    public void hashDigestIsUpperCaseHexWithLeadingZeros() {
        // MD5("abc") = 90 01 50 98 ...: the 0x01 byte keeps its zero
        assertEquals("900150983CD24FB0D6963F7D28E17F72", ConfirmTokenClient.hashDigest("abc", "MD5"));
        assertNull(ConfirmTokenClient.hashDigest("abc", "NOPE"));
    }

    @Test
    public void confirmTokenIsTheFourCharactersAfterConfirmAndTheCookieIsKept() throws Exception {
        BackendStub.start();
        PlayerActivity.cookies = new ArrayList<HttpCookie>();
        String link = "http://localhost:8321/drive/uc?id=m08drive";

        String token = new ConfirmTokenClient().fetchConfirmToken(link, "play");

        assertEquals(4, token.length());
        // Fetching the page again and finding confirm= followed by the token and a quote shows the
        // token is exactly the characters between the marker and the closing quote.
        assertTrue(NetworkClient.fetch(link).contains("confirm=" + token + "\""));
        assertEquals("dl_m08drive", PlayerActivity.cookies.get(0).getName());
        assertEquals(token, PlayerActivity.cookies.get(0).getValue());
    }

    @Test
    public void aPageWithoutTheMarkerOrAFailedFetchGivesNoToken() {
        BackendStub.start();
        PlayerActivity.cookies = new ArrayList<HttpCookie>();
        // The md page has no confirm marker, and port 1 refuses the connection; both give null
        // instead of an exception.
        assertNull(new ConfirmTokenClient().fetchConfirmToken("http://localhost:8321/host/md/m03", "play"));
        assertNull(new ConfirmTokenClient().fetchConfirmToken("http://localhost:1/drive/uc?id=m08drive", "play"));
    }
}
