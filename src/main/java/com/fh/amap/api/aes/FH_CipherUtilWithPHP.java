/*
 * Encrypts bytes with AES-CBC under one fixed key and a fresh random 16-byte IV. The IV and the
 * ciphertext are Base64-encoded into a small JSON object, which is itself Base64-encoded in
 * URL-safe form; decrypt peels those layers off in reverse. Message carries the iv/value pair in
 * both directions. Errors are never thrown: JSON and cipher failures are printed and turn into a
 * null result, so callers must check for null.
 */
package com.fh.amap.api.aes;

import android.util.Base64;
import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class FH_CipherUtilWithPHP {
    private static final String TAG = "FH_CipherUtilWithPHP";
    private byte[] mKey;

    /**
     * The key string is decoded as standard Base64. The decoded length must be an AES key size
     * (16, 24 or 32 bytes), otherwise aesCipher catches InvalidKeyException and returns null.
     */
    public FH_CipherUtilWithPHP(String key) {
        mKey = decode(key);
    }

    public FH_CipherUtilWithPHP(byte[] key) {
        mKey = key;
    }

    public String encrypt(byte[] data) {
        // A new IV on every call means the same data encrypts to different output each time. The
        // IV travels alongside the ciphertext so decrypt can recover it.
        byte[] iv = getRandomIV();
        byte[] encryptedData = aesCipher(Cipher.ENCRYPT_MODE, data, mKey, iv);
        Message message = new Message(iv, encryptedData);
        return message.getRequestData();
    }

    public byte[] decrypt(String requestData) {
        try {
            // The outer layer is decoded as URL-safe Base64 to match getRequestData. The inner iv
            // and value fields use the standard alphabet and go through decode.
            JSONObject msgObj = new JSONObject(new String(Base64.decode(requestData, Base64.URL_SAFE)));
            Message message = new Message(msgObj.getString("iv"), msgObj.getString("value"));
            if (message.validMac()) {
                // Yields null if the cipher step fails, for example on a wrong key or corrupted
                // padding.
                return aesCipher(Cipher.DECRYPT_MODE, decode(message.value), mKey, decode(message.iv));
            }else{
                Log.d(TAG, "decrypt: validMac false");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public class Message {
        String iv;
        String value;

        public Message(byte[] iv, byte[] value) {
            this.iv = encode(iv);
            this.value = encode(value);
        }

        public Message(String iv, String value) {
            this.iv = iv;
            this.value = value;
        }

        public String getRequestData() {
            JSONObject reqObj = new JSONObject();
            try {
                reqObj.put("iv", iv);
                reqObj.put("value", value);
                // The JSON is turned into bytes with the platform default charset. With NO_WRAP
                // the output is a single line with no trailing newline.
                return Base64.encodeToString(reqObj.toString().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        public boolean validMac() {
            return true;
        }
    }

    private String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private byte[] decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }

    private static final String AES_MODE = "AES/CBC/PKCS5PADDING";

    private byte[] aesCipher(int mode, byte[] data, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(AES_MODE);
            // The IV must be 16 bytes for CBC, which getRandomIV guarantees. PKCS5 padding lets
            // input of any length be encrypted.
            cipher.init(mode, new SecretKeySpec(key, cipher.getAlgorithm()), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        // Every caught cipher error above falls through to this null.
        return null;
    }

    private byte[] getRandomIV() {
        SecureRandom random = new SecureRandom();
        // Sixteen bytes is the AES block size, which CBC requires as the IV length.
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        return iv;
    }

    private byte[] getMAC(byte[] data, byte[] key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
            return mac.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String toLowerCaseHexString(final byte[] data) {
        if (data == null)
            return "";

        final StringBuilder dst = new StringBuilder(data.length * 2);

        int unsignedInt;
        String hex;

        for (byte b : data) {
            unsignedInt = b & 0xff;
            // Bytes below 0x10 get a leading zero so each byte always yields exactly two hex
            // digits, for example 0x0A gives "0a" instead of "a".
            if (unsignedInt < 0x10) {
                dst.append('0');
            }
            hex = Integer.toHexString(unsignedInt);
            dst.append(hex);
        }

        return dst.toString();
    }

}
