/*
 * Checks that FH_CipherUtilWithPHP, built from the configured AES key, turns text into an envelope
 * string that differs from the text and decrypts back to the same UTF-8 bytes.
 */
package com.fh.amap.api.aes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.fh.amap.api.base.FhAmapBuildConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FH_CipherUtilWithPHPTest {

    @Test
    public void encryptedEnvelopeDecryptsToTheSameText() {
        FH_CipherUtilWithPHP cipher = new FH_CipherUtilWithPHP(FhAmapBuildConfig.AES_KEY.getBytes(StandardCharsets.UTF_8));
        // The sample holds quotes and non-ASCII characters, so a round trip that mishandled UTF-8
        // would fail.
        String text = "{\"userId\":\"7\",\"name\":\"水印\"}";
        String envelope = cipher.encrypt(text.getBytes(StandardCharsets.UTF_8));
        assertNotEquals(text, envelope);
        assertEquals(text, new String(cipher.decrypt(envelope), StandardCharsets.UTF_8));
    }
}
