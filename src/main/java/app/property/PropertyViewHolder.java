/*
 * Looks up the four child views once at construction. Both bind methods and refresh go through
 * showOverview, which stores the overview before drawing it, so refresh and getProperty see the
 * last overview bound, null included.
 */
package app.property;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import nz.co.qv.app.infrastructure.models.PropertyOverview;

/**
 * Row or card for one PropertyOverview (layout item_property). It sets itself as the view's tag,
 * so recycled rows find it there.
 */
public class PropertyViewHolder {

    private final TextView addressText;
    private final TextView valueText;
    private final TextView factsText;
    private final ImageView photoView;

    /**
     * Persists across binds: the one-argument bind keeps whatever the constructor or the last
     * two-argument bind set.
     */
    private boolean showImage;
    private PropertyOverview overview;

    public PropertyViewHolder(View view) {
        this(view, false);
    }

    public PropertyViewHolder(View view, boolean showImage) {
        this.showImage = showImage;
        addressText = (TextView) view.findViewById(R.id.property_address);
        valueText = (TextView) view.findViewById(R.id.property_value);
        factsText = (TextView) view.findViewById(R.id.property_facts);
        photoView = (ImageView) view.findViewById(R.id.property_photo);
        view.setTag(this);
    }

    public void bind(PropertyOverview overview) {
        showOverview(overview);
    }

    public void bind(PropertyOverview overview, boolean showImage) {
        this.showImage = showImage;
        showOverview(overview);
    }

    /**
     * A listed property shows its asking price, any other its capital value. A null overview
     * leaves the views as they are.
     */
    public void showOverview(PropertyOverview overview) {
        // Stored before the null check, so binding null makes getProperty return null while the
        // views keep the previous property's text.
        this.overview = overview;
        if (overview == null) {
            return;
        }
        addressText.setText(overview.getAddress());
        String price = overview.getListingPrice();
        // The asking price is used only when sale recency is exactly 1 and the price text is
        // non-empty. For example, recency 1 with an empty price falls back to the formatted
        // capital value.
        valueText.setText(overview.getSaleRecency() == 1 && !TextUtils.isEmpty(price) ? price
                : valueText.getContext().getString(R.string.row_capital_value,
                        CurrencyFormatter.INSTANCE.formatCurrency(overview.getCapitalValue())));
        factsText.setText(factsText.getContext().getString(R.string.row_facts,
                overview.getBedrooms(), overview.getBathrooms(), overview.getCarparks()));
        // The photo view is hidden when images are off or the URL is empty, so a recycled row does
        // not show the previous property's picture.
        boolean photo = showImage && !TextUtils.isEmpty(overview.getPhotoUrl());
        photoView.setVisibility(photo ? View.VISIBLE : View.GONE);
        if (photo) {
            Glide.with(photoView.getContext()).load(overview.getPhotoUrl()).into(photoView);
        }
    }

    /**
     * Shows the current overview again.
     */
    public void refresh() {
        showOverview(overview);
    }

    public PropertyOverview getProperty() {
        return overview;
    }
}
