/*
 * Checks a Base64 signature over a string against a Base64, X.509-encoded public key.
 * verifySignature rejects empty inputs, then parsePublicKey builds the key with KeyFactory and
 * verifyWithKey runs Signature over the data's bytes. Every algorithm name, log tag and log
 * message comes from decodeString rather than from a literal. A failed verification returns false,
 * but a bad key spec or a missing key algorithm throws out of verifySignature.
 */
package app.property;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

class SignatureVerifier {

    public static boolean verifySignature(String publicKey, String signedData, String signature) {
        boolean verified = false;

        // A null or empty argument skips verification and returns false after logging. Exceptions
        // thrown by parsePublicKey are not caught here.
        if(!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(publicKey)
            && !TextUtils.isEmpty(signature)) {

            PublicKey key = parsePublicKey(publicKey);
            verified = verifyWithKey(key, signedData, signature);
        } else {
            Log.e(decodeString((byte) 27, (short) 23, (byte) 10), decodeString((byte) 0, (short) 104, (byte) 3));
        }

        return verified;
    }

    private static PublicKey parsePublicKey(String key) {
        PublicKey publicKey = null;

        try {
            // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is not
            // caught and reaches the caller.
            byte[] encodedKey = Base64.decode(key, Base64.DEFAULT);


            KeyFactory keyFactory = KeyFactory.getInstance(decodeString((short) 40, (short) 38, (byte) 1));
            publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
        } catch (NoSuchAlgorithmException e) {
            // A missing key algorithm is wrapped as an unchecked exception, while a bad key is
            // logged and rethrown as IllegalArgumentException.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.e(decodeString((byte) 27, (short) 23, (byte) 10), decodeString((byte) 17, (short) 69, (byte) 10));
            throw new IllegalArgumentException(e);
        }

        return publicKey;
    }

    private static boolean verifyWithKey(PublicKey key, String data, String signature) {
        boolean verified = false;

        try {
            Signature sig = Signature.getInstance(decodeString((byte) 32, (short) 94, (byte) 0));
            sig.initVerify(key);
            // getBytes uses the platform default charset, so the signature only matches if the
            // signer used the same byte encoding of data.
            sig.update(data.getBytes());
            verified = sig.verify(Base64.decode(signature, Base64.DEFAULT));

            if (!verified) {
                Log.e(decodeString((byte) 27, (short) 23, (byte) 10), decodeString((byte) 13, (short) 40, (byte) 0));
            }
        } catch (NoSuchAlgorithmException e) {
            // Each of these three checked failures is logged and leaves verified false, so none of
            // them escapes this method.
            Log.e(decodeString((byte) 27, (short) 23, (byte) 10), decodeString((byte) 18, (short) -1, (byte) 5));
        } catch (InvalidKeyException e) {
            Log.e(decodeString((byte) 27, (short) 23, (byte) 10), decodeString((byte) 17, (short) 69, (byte) 10));
        } catch (SignatureException e) {
            Log.e(decodeString((byte) 27, (short) 23, (byte) 10), decodeString((byte) 23, (short) 146, (byte) 0));
        }

        return verified;
    }

    private static final byte[] encodedBytes = {19, 116, -66, -115, 34, -27, 35, -17, 6, -38, 44, -4, 9, 4, -8, 12, -11, 6, -39, 52, -20, 3, 12, 5, -10, 7, 0, -63, -7, 2, 20, 32, -10, 4, -60, 37, 19, -1, 19, -2, -8, 12, 6, 2, -17, 23, -1, 8, -12, 20, 2, -2, -12, -68, 87, -16, 14, -8, -2, 4, -5, -1, 20, -10, 7, 0, -77, 71, -4, 9, 4, -6, 0, -53, 38, 9, -20, 12, -2, -4, -67, 76, -5, 21, -88, 84, -2, -10, -1, 7, -2, 4, -5, -1, 20, -10, 7, 0, -63, -10, -6, -15, 71, -13, 12, -11, -21, 2, -17, 38, -2, -14, 6, -6, 19, -13, -68, 87, -16, 14, -8, -2, 4, -5, -1, 20, -10, 7, 0, -77, 71, -4, 9, 4, -6, 0, -41, -25, 78, -3, 11, 1, -9, 6, -6, -70, 69, -2, 20, -18, -50, 23, -1, 8, -12, 20, 2, -2, -12, -68, 70, 20, -20, 3, 12, 5, -10, 7, 0, -63};

    private static int seed = 55;

    // Rebuilds a string of (43 - len) chars from the deltas in encodedBytes starting after index move + 4
    private static String decodeString(short len, short move, byte off) {
        // The first byte is 83 - off, and each later byte adds data[p] - 1 to the one before, with
        // p running from move + 5; len 40, for example, builds 3 bytes. new String(buf, 0) turns
        // each byte into a char from 0 to 255, and intern returns the shared instance. move must
        // keep every p inside encodedBytes.
        int key = 83 - off;
        int p = move + 4;
        int i = 0;
        final byte[] data = encodedBytes;
        byte[] buf = new byte[43 - len];
        int limit = buf.length - 1;

        if (data == null) key = limit + key - 1;

        while (true) {
            p++;
            buf[i] = (byte) key;

            if (i == limit) return new String(buf, 0).intern();

            i++;
            key = key + data[p] - 1;
        }
    }
}
