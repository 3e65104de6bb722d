/*
 * Lets the user choose what to report about a home, shows a form for that choice, and sends the
 * result through a share chooser with optional images. createIntent builds a parcelable HomeDetail
 * snapshot from PropertyDetails. onCreate reads that snapshot and either shows the type list or,
 * when started from an image, goes straight to the attributes form. getHomeDetail and submitUpdate
 * are the UpdateHost entry points. submitUpdate downscales each image, writes it as a JPEG under
 * the cache dir and shares it through a FileProvider URI. homeDetail and updateType survive
 * recreation through the saved state, and updateType must be set before submitUpdate because its
 * label titles the chooser.
 */
package nz.co.qv.app.ui.property.update;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.view.MenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import nz.co.qv.app.R;
import nz.co.qv.app.infrastructure.models.PropertyOverview;

import app.property.BaseActivity;
import app.property.HistoryResult;
import app.property.HomeDetailCreator;
import app.property.NameValuePair;
import app.property.NetUtils;
import app.property.NotListedFragment;
import app.property.PropertyDetails;
import app.property.SaleDetailFragment;
import app.property.UpdateHomeFragment;
import app.property.UpdateHost;
import app.property.UpdateTypeListFragment;

public class UpdateDetailActivity extends BaseActivity implements
        UpdateTypeListFragment.OnTypeSelectedListener, UpdateHost {
    /**
     * Each key is prefixed with the class name so it does not clash with other keys in the same
     * Intent or Bundle.
     */
    private static final String ARG_HOME_DETAILS = UpdateDetailActivity.class.getName()
            + "arg-home-details";
    private static final String ARG_OPTION_SELECTED = UpdateDetailActivity.class.getName()
            + "arg-option-selected";
    private static final String ARG_FROM_IMAGE = UpdateDetailActivity.class.getName()
            + "arg-from-image";
    private static final String TAG = UpdateDetailActivity.class.getSimpleName();

    /**
     * Taken from the intent on a fresh start and from saved state on recreation, and saved in
     * onSaveInstanceState.
     */
    private HomeDetail homeDetail;
    /**
     * Null until a type is chosen, unless the activity was started from an image. submitUpdate
     * dereferences it.
     */
    private UpdateType updateType;

    private boolean fromImage;

    /**
     * Set in submitUpdate only when attachments are given. saveBitmapToFile writes into it, so it
     * must be set before any image is saved.
     */
    private File attachmentsDir;

    /**
     * Each option carries the string resource that submitUpdate uses as the chooser title.
     */
    public enum UpdateType {
        UPDATE_ATTRIBUTES(R.string.update_option_attributes),
        UPDATE_SALE_DETAIL(R.string.update_option_top_price),
        UPDATE_NOT_LISTED(R.string.update_option_not_for_sale);

        private final int labelRes;

        UpdateType(int labelRes) {
            this.labelRes = labelRes;
        }

        public int getLabelRes() {
            return labelRes;
        }
    }

    /**
     * A snapshot passed through the Intent and the saved state. timestamp is -1 when there is no
     * sale history.
     */
    public static class HomeDetail implements Parcelable {
        private String address;
        private int bedrooms;
        private int bathrooms;
        private int floorArea;
        private long timestamp;

        // Required Parcelable members
        public static final Parcelable.Creator<HomeDetail> CREATOR = new HomeDetailCreator();

        public HomeDetail() {
        }

        /**
         * Fields must be read in exactly the order writeToParcel writes them: address, bedrooms,
         * bathrooms, floorArea, then timestamp. Changing one side alone scrambles the fields.
         */
        public HomeDetail(Parcel in) {
            address = in.readString();
            bedrooms = in.readInt();
            bathrooms = in.readInt();
            floorArea = in.readInt();
            timestamp = in.readLong();
        }

        public String getAddress() {
            return address;
        }

        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int describeContents() {
            // 0 declares that the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(address);
            dest.writeInt(bedrooms);
            dest.writeInt(bathrooms);
            dest.writeInt(floorArea);
            dest.writeLong(timestamp);
        }
    }

    /**
     * details and its overview must be non-null. loadImages becomes the from-image flag that
     * onCreate reads.
     */
    public static Intent createIntent(Context context, PropertyDetails details, boolean loadImages) {
        HomeDetail homeDetail = new HomeDetail();
        if (details.hasRatingValuations()) {
            HistoryResult historyResult = details.getRatingValuations();
            if (historyResult.hasLastItem()) {
                // floorArea stays 0 when there are no rating valuations or no latest valuation.
                homeDetail.floorArea = historyResult.getLastItem().getFloorArea();
            }
        }

        PropertyOverview overview = details.getOverview();

        homeDetail.bathrooms = overview.getBathrooms();
        homeDetail.bedrooms = overview.getBedrooms();
        homeDetail.address = details.getAddress();
        // -1 marks a home with no sale history.
        homeDetail.timestamp = details.hasSaleHistory() ?
                details.getSaleHistory().getLatestSaleDate().getTime() : -1;

        Intent intent = new Intent(context, UpdateDetailActivity.class);
        intent.putExtra(ARG_HOME_DETAILS, homeDetail);
        intent.putExtra(ARG_FROM_IMAGE, loadImages);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // On a fresh start the snapshot is mandatory, and the activity fails at once without
            // it.
            if (!intent.hasExtra(ARG_HOME_DETAILS)) {
                throw new IllegalArgumentException("Home details not found in the arguments");
            }

            homeDetail = intent.getParcelableExtra(ARG_HOME_DETAILS);
            fromImage = intent.getBooleanExtra(ARG_FROM_IMAGE, false);
            // Started from an image, the type list is skipped and the type is fixed to attributes
            // so submitUpdate still has a label. The form is not put on the back stack, so back
            // finishes the activity.
            if (fromImage) {
                replaceFragment(new UpdateHomeFragment(), false);
                updateType = UpdateType.UPDATE_ATTRIBUTES;
            } else {
                replaceFragment(new UpdateTypeListFragment(), false);
            }
        } else {
            // On recreation the fragment manager restores the fragments, so only the fields need
            // restoring here.
            homeDetail = savedInstanceState.getParcelable(ARG_HOME_DETAILS);
            updateType = (UpdateType) savedInstanceState.getSerializable(ARG_OPTION_SELECTED);
        }
    }

    @Override
    protected boolean hasMenu() {
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(ARG_HOME_DETAILS, homeDetail);
        outState.putSerializable(ARG_OPTION_SELECTED, updateType);
    }

    @Override
    public void onTypeSelected(UpdateType item) {
        // The form goes on the back stack so back returns to the type list. The chosen type is
        // kept for the chooser title.
        showUpdateFragment(item);
        updateType = item;
    }

    @Override
    public HomeDetail getHomeDetail() {
        return homeDetail;
    }

    private void showUpdateFragment(UpdateType item) {
        Fragment detailFragment = null;
        // Every UpdateType value needs a case; a value without one would pass null to
        // replaceFragment.
        switch (item) {
            case UPDATE_ATTRIBUTES:
                detailFragment = new UpdateHomeFragment();
                break;
            case UPDATE_SALE_DETAIL:
                detailFragment = new SaleDetailFragment();
                break;
            case UPDATE_NOT_LISTED:
                detailFragment = new NotListedFragment();
                break;
        }

        replaceFragment(detailFragment, true);
    }

    @Override
    public void submitUpdate(final String message, List<NameValuePair> attachments) {
        // The builder starts as plain text and switches to image/jpeg only when an attachments
        // list is given.
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);
        builder.setSubject(getString(R.string.update_email_subject))
                .setChooserTitle(getString(updateType.getLabelRes())).setText(message)
                .setType("text/plain");

        ArrayList<Uri> uris = new ArrayList<Uri>();
        if (attachments != null) {
            builder.setType("image/jpeg");
            attachmentsDir = new File(getCacheDir(), "/attachments");
            if (!attachmentsDir.exists()) {
                attachmentsDir.mkdirs();
            }

            PackageManager pm = getPackageManager();
            Intent intent = builder.getIntent();
            pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (int i = 0; i < attachments.size(); i++) {
                NameValuePair pair = attachments.get(i);
                // Each pair's name is parsed as a content URI. Images that fail to load return
                // null and are skipped, so uris can be shorter than attachments.
                Bitmap b = loadScaledBitmap(pair.getName());
                if (b != null) {
                    // The file name comes from i, the image's position in attachments.
                    Uri uri = saveBitmapToFile(b, i);
                    File file = new File(uri.getPath());
                    // Converts the cache file into a content URI under this authority, so the
                    // receiving app can read it through the read grant below.
                    Uri fileUri = FileProvider.getUriForFile(this, "nz.co.qv.app.fileprovider", file);
                    uris.add(fileUri);
                }
            }
        }

        // With at least one image, the send becomes ACTION_SEND_MULTIPLE with the URIs in
        // EXTRA_STREAM. setFlags replaces any flags already on the intent with the read grant.
        // With no usable image, the builder's own chooser is used instead.
        if (uris.size() > 0) {
            Intent intent = builder.getIntent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

            startActivity(Intent.createChooser(intent, getString(updateType.labelRes)));
        } else {
            builder.startChooser();
        }

        // The activity finishes as soon as the chooser starts, whatever the user picks.
        finish();
    }

    /**
     * If the write fails, the stack trace is printed and the URI of the file path is still
     * returned.
     */
    private Uri saveBitmapToFile(Bitmap b, int i) {
        String name = NetUtils.imageFileName(i, true);
        File file = new File(attachmentsDir, name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Written as JPEG at quality 85. i is the image's position in attachments.
            b.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Uri.fromFile(file);
    }

    /**
     * Decodes twice: a bounds-only pass reads the size, then a second pass decodes the pixels. The
     * stream is reopened for each pass because the first one consumes it. Any IOException,
     * including a missing file, returns null.
     */
    private Bitmap loadScaledBitmap(String uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        try {
            InputStream in = getContentResolver().openInputStream(Uri.parse(uri));
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            // Images up to 800 px on both sides are decoded at full size. For example, 3000x2000
            // gives 3000 / 800 = 3 by integer division, and the decoder rounds inSampleSize down
            // to a power of two, 2, which yields about 1500x1000. A 1000x900 image gives 1, so no
            // reduction.
            if (options.outHeight > 800 || options.outWidth > 800) {
                int sampleSize = options.outHeight > options.outWidth
                        ? options.outHeight / 800
                        : options.outWidth / 800;
                options.inSampleSize = sampleSize;
                options.inJustDecodeBounds = false;

                in = getContentResolver().openInputStream(Uri.parse(uri));
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
                return bitmap;
            }

            options.inJustDecodeBounds = false;

            in = getContentResolver().openInputStream(Uri.parse(uri));
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces whatever fragment fills the activity's content area.
     */
    private void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction tx = getFragmentManager().beginTransaction().replace(android.R.id
                .content, fragment);

        if (addToBackStack) {
            tx.addToBackStack(null);
        }

        tx.commit();
    }

    @Override
    public void onBackPressed() {
        // Back first pops a form back to the type list and finishes the activity only when the
        // back stack is empty.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button goes through the same back handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
