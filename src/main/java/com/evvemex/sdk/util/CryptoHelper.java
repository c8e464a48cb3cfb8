/*
 * Static helpers for the SDK's cryptographic steps: random key material, loading an X.509
 * certificate from a raw PEM resource, a SHA-1 fingerprint of a public key, AES-CBC encryption of
 * text, and RSA-OAEP encryption of bytes with SHA-256 for both the digest and MGF1. The methods
 * share no state. The caller supplies the SecureRandom, the keys and the resource ids.
 */
package com.evvemex.sdk.util;

import android.content.res.Resources;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helper class to do cryptographic operations
 */
public class CryptoHelper {
    /**
     * Passing this spec fixes both the OAEP digest and the MGF1 digest to SHA-256, instead of
     * relying on the provider's default for MGF1 with this transformation name.
     */
    public static final AlgorithmParameterSpec oaepParameterSpec =
            new OAEPParameterSpec("SHA-256", "MGF1",
                    MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);

    private static final Charset utf8Charset = Charset.forName("UTF-8");

    public static byte[] randomBytes(final SecureRandom secureRandom, final int bitCount) {
        // Integer division drops any remainder: 128 gives 16 bytes, 130 still gives 16, and any
        // value below 8 gives an empty array.
        final byte[] buffer = new byte[bitCount / 8];
        secureRandom.nextBytes(buffer);
        return buffer;
    }

    public static Certificate loadCertificate(final Resources resources, final
    int id)
            throws IOException, CertificateException {
        final byte[] fileContent = readPemBytes(resources, id);
        // Only the Base64 body between the markers reaches the factory, decoded to DER.
        return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(fileContent));
    }

    public static byte[] sha1Fingerprint(final PublicKey key)
            throws NoSuchAlgorithmException {
        final MessageDigest md = MessageDigest.getInstance("SHA-1");
        // The digest covers the key's encoded form, which is SubjectPublicKeyInfo for an X.509
        // public key, and yields 20 bytes.
        md.update(key.getEncoded());
        return md.digest();
    }

    public static byte[] aesCbcEncrypt(final byte[] key, final byte[] initializationVector, final String text)
            throws InvalidKeyException, NoSuchAlgorithmException,
            IllegalBlockSizeException, BadPaddingException,
            NoSuchPaddingException, InvalidAlgorithmParameterException {

        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // init throws unless the key is 16, 24 or 32 bytes long and the IV is 16 bytes.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(initializationVector));

        // The text is encoded as UTF-8. PKCS5 padding always adds 1 to 16 bytes, so 10 bytes of
        // text become 16 bytes of ciphertext and 16 bytes become 32.
        return cipher.doFinal(text.getBytes(utf8Charset));
    }

    public static byte[] rsaOaepEncrypt(final PublicKey key, final byte[] bytes)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        final Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPwithSHA-256andMGF1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, oaepParameterSpec);

        // The input is bounded by the key size: with a 2048-bit key and SHA-256 OAEP it can be at
        // most 256 - 2*32 - 2 = 190 bytes.
        return cipher.doFinal(bytes);
    }

    private static byte[] readPemBytes(final Resources resources, final int resourceId)
            throws IOException {
        final InputStream inputStream = resources.openRawResource(resourceId);
        final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        final StringBuilder builder = new StringBuilder();
        String line;
        boolean started = false;
        while ((line = reader.readLine()) != null) {
            // END is checked first, so the END line is never appended and reading stops at the
            // first block even if more follow.
            if (isPemMarker(line, "END")) {
                break;
            }
            if (started) {
                builder.append(line);
            }
            // started is set only after the append check, so the BEGIN line itself is skipped. A
            // resource with no BEGIN line yields an empty body.
            if (isPemMarker(line, "BEGIN")) {
                started = true;
            }
        }
        // The lines are joined without newlines, and the Base64 decoder accepts this.
        return Base64.decode(builder.toString(), Base64.DEFAULT);
    }

    private static boolean isPemMarker(final String line, final String marker) {
        // Any line that starts with five dashes and contains the word counts, whatever label
        // follows it.
        return line != null && line.startsWith("-----") && line.contains(marker);
    }
}
