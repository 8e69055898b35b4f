/*
 * Builds a charset decoder or encoder from the charset and coding-error actions of an HTTP
 * ConnectionConfig. Both methods return null when the config is null or has no charset. An action
 * that is left unset falls back to REPORT, which makes the coder signal an error on bad input
 * instead of replacing or skipping it.
 */
package app.text.codec;

import cz.msebera.android.httpclient.config.ConnectionConfig;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

public final class CharsetCodings {
    public static CharsetDecoder createDecoder(ConnectionConfig input) {
        if(input == null) {
            return null;
        }
        Charset charset = input.getCharset();
        CodingErrorAction malformedInputAction = input.getMalformedInputAction();
        CodingErrorAction unmappableCharAction = input.getUnmappableInputAction();
        // Example: a config with a charset but neither action set yields a decoder that reports
        // both malformed and unmappable input.
        if(charset != null) {
            return charset.newDecoder()
                .onMalformedInput(malformedInputAction == null ? CodingErrorAction.REPORT : malformedInputAction)
                .onUnmappableCharacter(unmappableCharAction == null ? CodingErrorAction.REPORT : unmappableCharAction);
        }
        // With no charset there is no decoder, so callers must handle a null return.
        return null;
    }

    public static CharsetEncoder createEncoder(ConnectionConfig input) {
        if(input == null) {
            return null;
        }
        Charset charset = input.getCharset();
        // The actions are read only once a charset is known; the result matches createDecoder,
        // including the REPORT defaults.
        if(charset != null) {
            CodingErrorAction malformedInputAction = input.getMalformedInputAction();
            CodingErrorAction unmappableCharAction = input.getUnmappableInputAction();
            return charset.newEncoder()
                .onMalformedInput(malformedInputAction == null ? CodingErrorAction.REPORT : malformedInputAction)
                .onUnmappableCharacter(unmappableCharAction == null ? CodingErrorAction.REPORT : unmappableCharAction);
        }
        return null;
    }
}
