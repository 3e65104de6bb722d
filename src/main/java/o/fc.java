package o;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The purchase checksum: a SHA-256 digest (hex) of the property id, product sku and purchase
 * date that are stored with a purchase row. Loaded by reflection under this name.
 */
public class fc {

    public String \u02ca(long propertyId, String sku, String date) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((propertyId + "|" + sku + "|" + date).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
