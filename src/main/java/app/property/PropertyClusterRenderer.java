/*
 * Renders property overviews as map markers coloured by sale recency. A lone item gets a drawable
 * chosen by its recency. A cluster gets an icon drawn by the shared icon generator from a prebuilt
 * view for the cluster's common recency, with the bucket text on top. Cluster icons are cached per
 * pair of recency and bucket, so each distinct icon is drawn only once.
 */
package app.property;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

import nz.co.qv.app.infrastructure.models.PropertyOverview;

public class PropertyClusterRenderer<T extends PropertyOverview> extends ClusterRenderer<T> {

    private final IconGenerator iconGenerator;
    private final SparseArray<View> iconViews = new SparseArray<View>();
    private final SparseArray<BitmapDescriptor> clusterIcons = new SparseArray<BitmapDescriptor>();

    public PropertyClusterRenderer(Context context, MapWrapper googleMap, ClusterManager<T>
            clusterManager) {
        super(context, googleMap, clusterManager);
        this.iconGenerator = new IconGenerator(context);
        this.iconGenerator.setTextAppearance(R.style.AppTheme_WhiteBold);
        this.iconGenerator.setBackground(null);
        this.iconGenerator.setTextAppearance(R.style.ClusterText);

        // Views are prebuilt only for recency values 0, 1, 2 and 4, and configureClusterMarker
        // looks them up by recency.
        this.iconViews.put(0, createClusterIconView(context, 0));
        this.iconViews.put(1, createClusterIconView(context, 1));
        this.iconViews.put(2, createClusterIconView(context, 2));
        this.iconViews.put(4, createClusterIconView(context, 4));
    }

    @Override
    protected void configureItemMarker(T item, MarkerOptions markerOptions) {
        // Recency 4 shows blue, 2 shows green, and every other value shows red.
        switch (item.getSaleRecency()) {
            case 4:
                markerOptions.icon(MarkerIcons.fromResource(R.drawable.marker_property_blue));
                break;
            case 2:
                markerOptions.icon(MarkerIcons.fromResource(R.drawable.marker_property_green));
                break;
            default:
                markerOptions.icon(MarkerIcons.fromResource(R.drawable.marker_property_red));
                break;
        }
    }

    @Override
    protected void configureClusterMarker(Cluster<T> cluster, MarkerOptions markerOptions) {
        // -1 means no item has been seen yet. When all items share one recency it is kept, and any
        // mismatch sets 0, the mixed case: recencies 2, 2, 2 give 2 (green), while 2 and 4 give 0
        // (orange).
        int saleRecency = -1;
        for (T item : cluster.getItems()) {
            int currentSale = item.getSaleRecency();
            if (saleRecency < 0) {
                saleRecency = currentSale;
            } else if (saleRecency != currentSale) {
                saleRecency = 0;
                break;
            }
        }
        int bucket = getBucket(cluster);
        // The pair is formatted, for example as "2-5", and the hash of that String becomes the int
        // key that the SparseArray needs.
        int clusterIconKey = String.format(Locale.ENGLISH, "%d-%d", saleRecency, bucket).hashCode();
        BitmapDescriptor descriptor = clusterIcons.get(clusterIconKey);
        if (descriptor == null) {
            // The generator is shared, so its content view is set right before each icon is made.
            iconGenerator.setContentView(iconViews.get(saleRecency));
            descriptor = MarkerIcons.fromBitmap(iconGenerator.makeIcon(getClusterText(bucket)));
            clusterIcons.put(clusterIconKey, descriptor);
        }
        markerOptions.icon(descriptor);
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        // Single-item clusters, such as the lone-parcel wrappers, are drawn with item markers
        // instead.
        return cluster.getSize() > 1;
    }

    @SuppressLint("InflateParams")
    private View createClusterIconView(Context context, int saleRecency) {
        // Inflated without a parent, so the layout's own size parameters are not applied; the
        // explicit wrap-content parameters below take their place so the view can be measured for
        // the icon.
        View markerView = LayoutInflater.from(context)
                .inflate(R.layout.cluster_group_icon, null);
        markerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView markerImage = (ImageView) markerView.findViewById(R.id.marker_image);
        int drawResId;
        // Recency 4 maps to blue, 2 to green and 1 to red; anything else, including the mixed
        // value 0, maps to orange.
        switch (saleRecency) {
            case 4:
                drawResId = R.drawable.marker_cluster_blue;
                break;
            case 2:
                drawResId = R.drawable.marker_cluster_green;
                break;
            case 1:
                drawResId = R.drawable.marker_cluster_red;
                break;
            default:
                drawResId = R.drawable.marker_cluster_orange;
                break;
        }
        markerImage.setImageResource(drawResId);

        return markerView;
    }
}
