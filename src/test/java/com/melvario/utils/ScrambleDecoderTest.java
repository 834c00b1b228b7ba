package com.melvario.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrambleDecoderTest {

    @Test
    public void documentedExample() {
        // U+0120 is 288. Half is 144, and 144 less '(' (40) is 104, which is 'h'.
        assertEquals("h", ScrambleDecoder.decodeText("\u0120", "("));
        // half of 'Ð' (208) less '(' (40) is 64, not 'h'
        assertEquals("@", ScrambleDecoder.decodeText("\u00d0", "("));
    }

    @Test
    public void keyCyclesOverTheInput() {
        // each char is 2 * (plain + key char), the key "AB" repeated over four chars
        String encoded = "" + (char) (2 * ('w' + 'A')) + (char) (2 * ('x' + 'B'))
                + (char) (2 * ('y' + 'A')) + (char) (2 * ('z' + 'B'));
        assertEquals("wxyz", ScrambleDecoder.decodeText(encoded, "AB"));
    }
}
