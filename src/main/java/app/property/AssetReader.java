package app.property;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetReader {

    private static final String tag = AssetReader.class.getName();

    /**
     * Reads the whole asset in 8096-byte chunks and decodes it as text once all is read. On an
     * open or read failure it logs and returns null. The stream is always closed, and close
     * errors are ignored.
     */
    public static String readAsset(Context context, String fileName) {
        InputStream input = null;

        try {
            input = context.getAssets().open(fileName);
            byte[] buffer = new byte[8096];
            int length = 0;

            ByteArrayOutputStream out = new ByteArrayOutputStream();

            while ((length = input.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }

            return out.toString();

        } catch (IOException e) {
            Log.e(tag, "error-load-file", e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }

        return null;
    }
}
