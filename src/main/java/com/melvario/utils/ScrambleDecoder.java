package com.melvario.utils;

import android.os.Build;
import android.text.Html;

public class ScrambleDecoder {


    /**
     * Each output char is half of the HTML-decoded input char minus the key char, with the key
     * repeated over the input. For example, input 'Ġ' (288) with key '(' (40) gives 144 - 40 = 104,
     * which is 'h'.
     */
    public static String decodeText(String encode, String key){
        String _decodeUrl = "";
        String _decodeKey = "";
        String _decodeFinal = "";


        // The flag-taking form of fromHtml exists from API 24. Older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            _decodeUrl = String.valueOf(Html.fromHtml(encode, 0));
            _decodeKey = String.valueOf(Html.fromHtml(key, 0));
        } else {
            _decodeUrl = String.valueOf(Html.fromHtml(encode));
            _decodeKey = String.valueOf(Html.fromHtml(key));
        }
        char[] _chUnicode = _decodeUrl.toCharArray();
        char[] _chKey = _decodeKey.toCharArray();
        char[] _chDecode = _decodeUrl.toCharArray();

        int[] _i_Unicode = new int[_chUnicode.length];
        int[] _i_Key = new int[_chKey.length];
        int[] _i_Decode = new int[_chDecode.length];

        for (int i = 0; i < _chUnicode.length; i++) {
            _i_Unicode[i] = _chUnicode[i];
        }
        for (int i = 0; i < _chKey.length; i++) {
            _i_Key[i] = _chKey[i];
        }

        // the key is repeated cyclically over the input
        int KeyPoint = 0;
        // An empty key makes _i_Key[0] throw on the first char of input that is not empty.
        for (int i = 0; i < _chUnicode.length; i++) {
            if (KeyPoint >= _chKey.length) {
                KeyPoint = 0;
            }

            // Integer division drops an odd low bit, and a result below zero wraps when cast to
            // char.
            _i_Decode[i] = _i_Unicode[i] / 2 - _i_Key[KeyPoint];
            _chDecode[i] = (char) _i_Decode[i];
            _decodeFinal += _chDecode[i]; // new string
            KeyPoint++;
        }

        return _decodeFinal;
    }
}
