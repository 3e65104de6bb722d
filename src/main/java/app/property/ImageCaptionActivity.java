/*
 * Shows a chosen image with a caption field and returns the caption to the caller as one more
 * attachment. createIntent packs the image URI, the starting caption and the current attachment
 * list. onPostCreate reads them back after onCreate has bound the views. The done item, and the up
 * button when a caption already exists, call saveCaption. saveCaption adds a (URI, caption) pair
 * to the list and returns the whole list as an OK result. The extra keys used in createIntent,
 * onPostCreate and saveCaption must stay identical.
 */
package app.property;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

public class ImageCaptionActivity extends BaseActivity {

    private EditText captionField;
    private ImageView imageView;
    private String imageUri;
    private String initialCaption;
    private ArrayList<NameValuePair> attachments;

    /**
     * The caption travels under "extra_is_edit". A non-empty value marks an edit, which makes the
     * up button reuse it. The attachment list goes out whole and comes back with one more entry.
     */
    public static Intent createIntent(Context context, String pictureUri, String caption, ArrayList<NameValuePair> attachmentsInfo) {
        Intent i = new Intent(context, ImageCaptionActivity.class);
        i.putExtra("extra_image_uri", pictureUri);
        i.putExtra("extra_is_edit", caption);
        i.putExtra("extra_attachments_info", attachmentsInfo);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qv_activity_image_caption);
        setSwipeEnabled(false);
        captionField = (EditText) findViewById(R.id.caption_field);
        imageView = (ImageView) findViewById(R.id.image);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        imageUri = getIntent().getStringExtra("extra_image_uri");
        // The home branch calls length() on this value, so callers must pass a non-null caption;
        // an empty one means a new image.
        initialCaption = getIntent().getStringExtra("extra_is_edit");
        // saveCaption adds to this list, so the caller must supply one, even if it is empty.
        attachments = (ArrayList<NameValuePair>) getIntent().getSerializableExtra("extra_attachments_info");
        try {
            // The whole image is decoded from the content resolver here. An image that cannot be
            // read says so and closes the screen without a result, so nothing is attached.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(imageUri));
            imageView.setImageBitmap(bitmap);
            captionField.append(initialCaption);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.generic_error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.qv_menu_activity_image_caption, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected boolean hasMenu() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than home and done fall through to the final return and are still reported
        // as handled.
        switch (item.getItemId()){
            case android.R.id.home:
                // When editing, navigating up keeps the existing caption.
                if (initialCaption.length() > 0)
                   saveCaption(initialCaption);
                else  onBackPressed();
                return true;
            case R.id.qv_menu_item_done:
                saveCaption(captionField.getText().toString());
        }
        return true;
    }

    /**
     * The pair is appended even when editing, so an edit returns the old entries plus a new pair.
     * For example, two attachments in gives three out, with the new pair last. The activity then
     * closes with RESULT_OK.
     */
    private void saveCaption(String text) {
        Intent data = new Intent();
        NameValuePair attach = new NameValuePair(imageUri, text);

        attachments.add(attach);
        data.putExtra("extra_attachments_info", attachments);

        setResult(RESULT_OK, data);
        finish();
    }
}
