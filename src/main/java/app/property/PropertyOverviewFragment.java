/*
 * Shows one property's details screen. It takes a property id or a PropertyOverview from its
 * arguments, starts loader 100 to fetch PropertyDetails, and when a finished load arrives it binds
 * the photos, sale status, last sale, current price, additional rateable value, hazards, title,
 * suburb stats and a loan repayment figure into views found in onViewCreated. Scroll and global
 * layout listeners size a 16:9 photo header, then move the title, image and content as the user
 * scrolls, reporting a collapse fraction to the host. Taps on locked sections go through
 * requestSection, which checks the purchase helper's session and then asks the activity, as
 * SectionListener, to show the section. Answers come back through onSectionChanged or
 * onDeferredSection, and answers that arrive while paused wait until onResume. A child map
 * fragment gets a pin once both the map and the property are known.
 */
package app.property;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nz.co.qv.app.R;
import nz.co.qv.app.infrastructure.models.PropertyOverview;
import nz.co.qv.app.ui.property.PropertyDetailsActivity;
import nz.co.qv.app.ui.property.update.UpdateDetailActivity;

public class PropertyOverviewFragment extends Fragment implements ObservableScrollView.ScrollListener,
        LoaderManager.LoaderCallbacks<PropertyDetails>, View.OnClickListener, MapReadyCallback,
        ImagePagerAdapter.ImageTapListener {

    /**
     * extraPropertyId holds the long id and extraOverview the PropertyOverview parcelable. Their
     * key texts are the other way round and stay so, as the extras of launched screens use them.
     */
    public static final String extraOverview = FieldNames.of(PropertyDetailsActivity.class, "EXTRA_PROPERTY_DETAILS");
    public static final String extraPropertyId = FieldNames.of(PropertyDetailsActivity.class, "EXTRA_PROPERTY_OVERVIEW");
    /**
     * Boolean argument read in onViewCreated. When true, section titles and the hazard and
     * certificate rows are hidden, and the flag is passed to the SectionListener as its batch
     * argument.
     */
    public static final String extraShortLayout = FieldNames.of(PropertyDetailsActivity.class, "EXTRA_SHORT_LAYOUT");

    private static final String TAG = PropertyOverviewFragment.class.getSimpleName();

    /**
     * No-op listeners that onDetach installs, so calls made after detach reach no activity. The
     * constructor also starts host as EMPTY_HOST, so onCreate can call setSummary before any
     * activity has been checked.
     */
    private static final SectionListener EMPTY_LISTENER = new EmptySectionListener();
    private static final ValueListener EMPTY_HOST = new EmptyDetailsHost();

    private final boolean retainInstance = true;

    /**
     * The loaded result, set only through setDetails from onLoadFinished. The bind methods and
     * most click handlers dereference it without a check, so they rely on a load having finished.
     */
    private PropertyDetails details;
    /**
     * Starts as the parcelable from the arguments and is replaced by details.getOverview() in
     * bindDetails. updateMarker and openReport read it.
     */
    PropertyOverview property;
    /**
     * Taken from the id argument and overwritten by the overview's qpid when one was passed. It is
     * recorded as recently viewed and passed to the report screen.
     */
    private long propertyId;

    private View loadingView;
    private TextView titleText;
    private TextView saleStatusText;
    private View imageOverlay;
    private View contentView;
    private View contentLayout;
    private View headerContainer;
    private TextView bedroomsText;
    private TextView bathroomsText;
    private TextView carsText;
    private TextView landAreaText;
    private RangeBarView priceRangeView;
    private TextView periodText;
    private ObservableScrollView scrollView;
    private View headerView;
    /**
     * Scroll offset at which the header fraction in onScrolled reaches 1. updateLayout sets it to
     * imageHeight minus a quarter of the action bar height.
     */
    private int scrollLimit;
    /**
     * updateLayout resets this and stickyHeight to 0. It serves as the image container height, the
     * scale pivot and part of the header margins.
     */
    private int headerTopOffset;
    private View imageContainer;
    private View titleContainer;
    private View gradientView;
    private int imageHeight;
    private int stickyHeight;
    private int paddingPx;
    private View galleryContainer;

    // "Last Sale Price"
    private View lastSaleContainer;
    private TextView lastSaleHeaderText;
    private TextView lastSalePriceText;
    private TextView lastSaleDateText;
    private TextView noLastSaleText;

    // "Current Price"
    private TextView estimatedValueText;
    private TextView estimateRangeText;
    private TextView estimateDateText;
    private TextView currentPriceNoteText;
    private TextView noCurrentPriceText;
    private Button currentPriceButton;
    private View currentPriceView;
    private View currentPriceContainer;
    private TextView currentPriceText;

    // "Additional rateable Value"
    private TextView additionalRvButton;
    private TextView additionalRvText;
    private View additionalRvView;
    private TextView landValueText;
    private TextView parkingText;
    private TextView ownerLabelText;
    private TextView ownerNameText;
    private TextView floorAreaText;
    private TextView capitalValueText;
    private TextView saleDateText;

    private TextView hazardText;
    private TextView certificateTitleText;
    private View priceGuideContainer;

    private TextView avgSalePriceText;
    private TextView growthChangeText;
    private TextView changeAmountText;
    private TextView totalCountText;
    private TextView lastSaleLabelText;
    private TextView ownerText;
    private Button ownerButton;
    private TextView addressLineText;

    private TextView descriptionText;
    private TextView loanValueText;

    private boolean isShortLayout;
    /**
     * Collapsed state from the previous onScrolled. The scale animation starts only when this
     * flips, so a stream of scroll events does not restart it each time.
     */
    private boolean isCollapsed;

    MapWrapper map;

    private PurchaseHelper sessionManager;

    /**
     * Final because the constructor assigns it. The same listener is handed to startSetup after a
     * load and again when checkSession finds setup not done.
     */
    private final PurchaseHelper.SetupListener sessionListener;

    private SectionListener sectionListener;

    /**
     * Set in onResume and cleared in onPause. The section callbacks use it to decide whether to
     * act now or store the section for onResume.
     */
    boolean isResumed;

    private ViewPager photoPager;

    /**
     * The activity when it implements ValueListener, otherwise EMPTY_HOST. It receives the address
     * summary and the header collapse fraction.
     */
    private ValueListener host;

    /**
     * Holds the most recent section reported while paused. A second report before onResume
     * overwrites the first, so only one is replayed.
     */
    ValuationSection pendingSection;

    ValuationSection pendingDeferredSection;

    /**
     * Both listener objects are built with this fragment, so they exist before any lifecycle
     * callback registers them.
     */
    public PropertyOverviewFragment() {
        host = EMPTY_HOST;
        layoutListener = new LayoutListener(this);
        sessionListener = new SessionSetupListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, no load starts and propertyId stays 0. That 0 is still recorded as
        // recently viewed below.
        Bundle args = getArguments();
        if (args != null) {
            propertyId = args.getLong(extraPropertyId);
            property = args.getParcelable(extraOverview);
            // prefer property over id we got from caller
            if (null != property) {
                propertyId = property.getQpid();
                String summary = property.getAddress();
                if (!TextUtils.isEmpty(summary)) {
                    host.setSummary(summary);
                }
            }

            LoaderManager loaderManager = getLoaderManager();
            // Using restartLoader rather than initLoader discards any earlier loader 100 and
            // starts fresh with these same arguments. onCreateLoader reads the same two keys from
            // the bundle.
            loaderManager.restartLoader(100, args, this);
        }

        setHasOptionsMenu(true);

        Resources resources = getResources();
        // Header padding in pixels. onScrolled scales it by the gradient fraction to set the
        // header elevation.
        paddingPx = resources.getDimensionPixelSize(R.dimen.header_padding);

        // The purchase helper is created here and disposed in onDestroy. Its setup starts only
        // after a finished load, or again from checkSession.
        sessionManager = new PurchaseHelper(getActivity());

        // store the property id with the content provider
        ContentResolver resolver = getActivity().getContentResolver();
        Uri holderUri = PropertyContracts.PropertyHolderContract.recentViewUri(propertyId);
        // Inserting the id-specific URI with null values records a recent view of this property.
        resolver.insert(holderUri, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_property_overview,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        galleryContainer = view.findViewById(R.id.galleryContainer);

        loadingView = view.findViewById(R.id.loadingGroup);
        // The loading group starts hidden. Retry and pending loads later cross-fade it with the
        // content layout.
        loadingView.setVisibility(View.GONE);

        View retryButton = view.findViewById(R.id.retryButton);
        retryButton.setOnClickListener(this);

        contentLayout = view.findViewById(R.id.contentLayout);
        saleStatusText = (TextView) view.findViewById(R.id.saleStatusText);
        headerView = view.findViewById(R.id.headerView);
        photoPager = (ViewPager) view.findViewById(R.id.photoPager);
        imageOverlay = view.findViewById(R.id.imageOverlay);
        // Kept invisible until bindDetails sets it visible, so the overlay appears only once data
        // is bound.
        imageOverlay.setVisibility(View.INVISIBLE);

        headerContainer = view.findViewById(R.id.detailContainer);
        titleContainer = view.findViewById(R.id.titleContainer);
        imageContainer = view.findViewById(R.id.imageContainer);
        gradientView = view.findViewById(R.id.gradientView);
        contentView = view.findViewById(R.id.contentView);
        titleText = (TextView) view.findViewById(R.id.titleText);

        bedroomsText = (TextView) view.findViewById(R.id.bedroomsText);
        bathroomsText = (TextView) view.findViewById(R.id.bathroomsText);
        carsText = (TextView) view.findViewById(R.id.carsText);

        landAreaText = (TextView) view.findViewById(R.id.landAreaText);

        lastSaleLabelText = (TextView) view.findViewById(R.id.lastSaleLabelText);
        totalCountText = (TextView) view.findViewById(R.id.totalCountText);
        changeAmountText = (TextView) view.findViewById(R.id.changeAmountText);

        addressLineText = (TextView) view.findViewById(R.id.addressLineText);
        Button button = (Button) view.findViewById(R.id.buyReportButton);
        button.setOnClickListener(this);

        // This runs before bindDetails, so the map camera can use only the property passed in the
        // arguments. A pin for a screen opened by id is added later from bindDetails or
        // onMapReady.
        setupMap(savedInstanceState);

        avgSalePriceText = (TextView) view.findViewById(R.id.avgSalePriceText);
        ownerText = (TextView) view.findViewById(R.id.ownerText);
        growthChangeText = (TextView) view.findViewById(R.id.growthChangeText);
        ownerButton = (Button) view.findViewById(R.id.ownerButton);
        ownerButton.setOnClickListener(this);

        hazardText = (TextView) view.findViewById(R.id.hazardText);
        certificateTitleText = (TextView) view.findViewById(R.id.certificateTitleText);

        priceGuideContainer = view.findViewById(R.id.priceGuideContainer);
        priceGuideContainer.setOnClickListener(this);

        View supportButton = view.findViewById(R.id.supportButton);
        supportButton.setOnClickListener(this);

        lastSaleContainer = view.findViewById(R.id.lastSaleContainer);
        lastSalePriceText = (TextView) view.findViewById(R.id.lastSalePriceText);
        lastSaleDateText = (TextView) view.findViewById(R.id.lastSaleDateText);
        lastSaleHeaderText = (TextView) view.findViewById(R.id.lastSaleHeaderText);
        noLastSaleText = (TextView) view.findViewById(R.id.noPriceText);

        currentPriceView = view.findViewById(R.id.currentPriceView);
        currentPriceButton = (Button) view.findViewById(R.id.currentPriceButton);
        currentPriceContainer = view.findViewById(R.id.currentPriceActiveContainer);
        noCurrentPriceText = (TextView) view.findViewById(R.id.currentPriceNoValuationText);
        estimatedValueText = (TextView) view.findViewById(R.id.estimatedValueText);
        estimateRangeText = (TextView) view.findViewById(R.id.estimateRangeText);
        estimateDateText = (TextView) view.findViewById(R.id.estimateDateText);
        currentPriceNoteText = (TextView) view.findViewById(R.id.estimateNoteText);
        currentPriceText = (TextView) view.findViewById(R.id.currentPriceText);

        capitalValueText = (TextView) view.findViewById(R.id.capitalValueText);
        saleDateText = (TextView) view.findViewById(R.id.saleDateText);
        periodText = (TextView) view.findViewById(R.id.periodText);
        priceRangeView = (RangeBarView) view.findViewById(R.id.priceRangeView);

        additionalRvText = (TextView) view.findViewById(R.id.additionalRvText);
        additionalRvButton = (TextView) view.findViewById(R.id.additionalRvButtonText);
        additionalRvView = view.findViewById(R.id.additionalRvDataContainer);
        landValueText = (TextView) view.findViewById(R.id.landValueText);
        parkingText = (TextView) view.findViewById(R.id.parkingText);
        ownerLabelText = (TextView) view.findViewById(R.id.ownerLabelText);
        ownerNameText = (TextView) view.findViewById(R.id.ownerNameText);
        floorAreaText = (TextView) view.findViewById(R.id.floorAreaText);

        loanValueText = (TextView) view.findViewById(R.id.loanValueText);
        descriptionText = (TextView) view.findViewById(R.id.descriptionText);

        view.findViewById(R.id.descriptionToggle).setOnClickListener(this);
        view.findViewById(R.id.estimateButton).setOnClickListener(this);
        view.findViewById(R.id.updatePropertyButton).setOnClickListener(this);

        // Must run before bindDetails, which ends in onScrolled and reads scrollView, the field
        // this assigns.
        setupScrollView(view);

        // On first creation details is still null, so this returns at once. When the view is
        // rebuilt after a load, the existing details are bound straight away.
        bindDetails();

        // getArguments() must be non-null here. Unlike onCreate, this line does not check it.
        isShortLayout = getArguments().getBoolean(extraShortLayout, false);
        if (isShortLayout) {
            // hide titles
            view.findViewById(R.id.lastSalePriceTitle).setVisibility(View.GONE);
            view.findViewById(R.id.currentPricesTitle).setVisibility(View.GONE);
            view.findViewById(R.id.additionalRvTitleViewText).setVisibility(View.GONE);
            view.findViewById(R.id.certificateTitleViewText).setVisibility(View.GONE);
            view.findViewById(R.id.demographicsTitleViewText).setVisibility(View.GONE);
            view.findViewById(R.id.growthTitleViewText).setVisibility(View.GONE);
            view.findViewById(R.id.additionalRvHeader).setVisibility(View.GONE);

            view.findViewById(R.id.hazardText).setVisibility(View.GONE);
            view.findViewById(R.id.certificateTitleText).setVisibility(View.GONE);
            view.findViewById(R.id.hazardLabel).setVisibility(View.GONE);
            view.findViewById(R.id.certificateLabel).setVisibility(View.GONE);

            LinearLayout directoryLayout = (LinearLayout) view.findViewById(R.id.directoryLayout);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) directoryLayout.getLayoutParams();
            // The params object is changed in place without calling setLayoutParams. The zero
            // margin is picked up when the layout first runs.
            layoutParams.topMargin = 0;
        }
    }

    private void setupMap(Bundle savedInstanceState) {
        // The map fragment is added only on a fresh creation. With saved state, the fragment
        // manager restores the earlier map fragment itself.
        if (savedInstanceState == null) {
            GoogleMapOptions options = new GoogleMapOptions().ͺ(true);

            if (property != null) {
                LatLng latLng = property.getLatLng();
                // Zoom 16 centres the first camera on the property when the overview came in the
                // arguments. Otherwise the map opens at its default camera.
                CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(latLng, 16f);
                options.camera(cameraPosition);
            }

            BaseMapFragment mapFragment = BaseMapFragment.newInstance(options);
            mapFragment.setMapReadyCallback(this);

            // getChildFragmentManager exists from API 17, the first level above JELLY_BEAN. Older
            // devices put the map into the activity's fragment manager.
            FragmentManager fragmentManager = Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN
                    ? getChildFragmentManager()
                    : getFragmentManager();

            fragmentManager.beginTransaction()
                    .replace(R.id.mapContainer, mapFragment)
                    .commit();
        }

        // Called on every path, so a restored screen that already has both map and property gets
        // its pin again.
        updateMarker();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // Results that arrived while paused are applied now.
        if (pendingSection != null) {
            onSectionChanged(pendingSection);
            pendingSection = null;
        }
        if (pendingDeferredSection != null) {
            onDeferredSection(pendingDeferredSection);
            pendingDeferredSection = null;
        }
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause, so any section callback during or after the pause is
        // stored rather than applied.
        isResumed = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sessionManager != null) {
            // The helper is released and the field nulled when the fragment is destroyed.
            // checkSession and onActivityResult use it without a null check, so they assume the
            // fragment is not yet destroyed.
            sessionManager.dispose();
            sessionManager = null;
        }
    }

    private void updateMarker() {
        // The pin needs both the map and the property. Whichever of setupMap, bindDetails or
        // onMapReady runs once both exist adds it.
        if (null == property || null == map) {
            return;
        }

        MarkerOptions marker = new MarkerOptions()
                .icon(MarkerIcons.fromResource(R.drawable.map_marker))
                .position(property.getLatLng());

        map.addMarker(marker);

        // center the map on the property
        map.moveCamera(CameraUpdates.newLatLng(property.getLatLng()));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // the activity may provide the host callbacks
        if (activity instanceof ValueListener) {
            host = (ValueListener) activity;
        }
        // Unlike the host check above, this cast is unchecked. The attaching activity must
        // implement SectionListener, or attaching throws ClassCastException.
        sectionListener = (SectionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Both callbacks fall back to the no-op objects, so work that finishes after detach
        // reaches no activity.
        host = EMPTY_HOST;
        sectionListener = EMPTY_LISTENER;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // No menu appears until details are loaded. onLoadFinished calls invalidateOptionsMenu so
        // this runs again with data.
        if (null != details) {
            inflater.inflate(R.menu.menu_detail, menu);
            // The star icon shows whether this property id is currently a favourite.
            int iconId = FavouriteUtils.isFavourite(getActivity(), details.getPropertyId()) ?
                    R.drawable.ic_rating_full : R.drawable.ic_rating_empty;
            MenuItem item = menu.findItem(R.id.action_favourite);
            item.setIcon(iconId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Activity activity = getActivity();

        switch (item.getItemId()) {
            case R.id.action_favourite:
                if (null != activity) {
                    // The favourite item exists only when the menu was inflated with details, so
                    // details is non-null here. Invalidating the menu rebuilds it with the toggled
                    // icon.
                    FavouriteUtils.toggleFavourite(activity, details.getPropertyId());
                    getActivity().invalidateOptionsMenu();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private void bindDetails() {
        Activity activity = getActivity();

        // Returns early both before a load and when detached. onViewCreated and onLoadFinished
        // both call this, so whichever runs second does the binding.
        if (details == null || activity == null) {
            return;
        }

        // The address goes both to the host's summary and to the title view.
        host.setSummary(details.getAddress());
        titleText.setText(details.getAddress());

        PropertyOverview bindProperty = details.getOverview();
        // A screen opened by id gets its property (for the map pin and the report) from the load.
        property = bindProperty;

        // hide the listing link if there is no listing url
        if (TextUtils.isEmpty(bindProperty.getListingUrl())) {
            priceGuideContainer.setVisibility(View.GONE);
        }

        // update the text using the latest sale date if available
        Date saleDate = bindProperty.getLastSaleDate();
        // A sale date wins unless the recency is 1. For example, a date with recency 0 shows the
        // formatted date. Recency 1 shows the listed status with the marker icon, and a missing
        // date with another recency shows the no-sale status.
        if (saleDate != null && bindProperty.getSaleRecency() != 1) {
            String date = DateFormats.INSTANCE.formatDate(saleDate);
            String statusText = getString(R.string.last_sale_date, date);

            saleStatusText.setText(statusText);
        } else {
            int markerIcon = bindProperty.getMarkerIcon();
            saleStatusText.setText(bindProperty.getSaleRecency() == 1 ? R.string.sale_status_listed : R.string.sale_status_no_sale);
            saleStatusText.setCompoundDrawablesWithIntrinsicBounds(markerIcon, 0, 0, 0);
        }

        // this sets the marker and moves the camera
        updateMarker();

        int bedrooms = bindProperty.getBedrooms();
        int bathrooms = bindProperty.getBathrooms();
        int carparks = bindProperty.getCarparks();
        int landArea = bindProperty.getLandAreaSquareMetres();

        // A count of 0 is shown as "-". For example, 3 bedrooms and 0 car parks read "3" and "-".
        bedroomsText.setText(bedrooms == 0 ? "-" : String.valueOf(bedrooms));
        bathroomsText.setText(bathrooms == 0 ? "-" : String.valueOf(bathrooms));
        carsText.setText(carparks == 0 ? "-" : String.valueOf(carparks));
        landAreaText.setText(landArea == 0 ? "-" : Html.fromHtml(getString(R.string.square_meters, landArea)));

        // Starts empty, so the period label is cleared when there is no indexed range or the range
        // has no date.
        String monthText = "";
        IndexedRv indexedRv = details.getIndexedRv();
        if (null != indexedRv) {
            priceRangeView.setRange(indexedRv.getFrom(), indexedRv.getTo());
            if (indexedRv.getDate() != null) {
                monthText = DateFormats.MONTH_YEAR.formatDate(indexedRv.getDate());
            }
        }
        periodText.setText(monthText);

        // The section binders run in this order. updateValuation comes last because it reads the
        // indexed range and listing price already on details.
        bindPhotos();
        bindGrowth();
        bindLastSale();
        bindValuation();
        bindAdditionalRv();
        bindHazard();
        bindCertificate();
        updateValuation();

        // recalculate the layout
        onScrolled(0, 0);

        imageOverlay.setVisibility(View.VISIBLE);
    }

    private void updateValuation() {
        // the bank's base rate, when the details brought one
        String baseRate = details.getBaseRate();
        // The capital value is the starting figure. An indexed range replaces it with its upper
        // bound, and an asking price in the listing text replaces that in turn.
        double baseValue = details.getOverview().getCapitalValue();
        IndexedRv indexedRv = details.getIndexedRv();

        // use the upper value of the range instead of the capital value when available
        if (null != indexedRv) {
            baseValue = indexedRv.getTo();
            Log.d(TAG, "updateLenderContainer: upvalue" + baseValue);
        }

        // get the listing price
        String listingPriceText = details.getOverview().getListingPrice();
        // Only listing texts containing "asking price" or "enquiries over" (checked
        // case-insensitively) are parsed for a number. Any other listing text leaves the base
        // value as it is.
        if (null != listingPriceText) {
            listingPriceText = listingPriceText.toLowerCase();
            boolean containsStopword = listingPriceText.contains("asking price") ||
                    listingPriceText.contains("enquiries over");

            // try and parse listingPrice
            if (containsStopword) {
                // NumberFormat.parse reads from the start of the string and ignores trailing text.
                // "$700,000 negotiable" after the split therefore still gives 700000.
                NumberFormat nf = NumberFormat.getInstance(Locale.US);

                Number logicPrice = baseValue;
                try {
                    // The price is the text after the first "$", parsed with US grouping. For
                    // example "asking price $1,250,000" gives "1,250,000", which parses to
                    // 1250000. "$" is escaped because split takes a regex. With no "$" the index
                    // fails, and with a space after "$" the parse fails. Both are caught, leaving
                    // the base value.
                    logicPrice = nf.parse(listingPriceText.split("\\$")[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d(TAG, "updateLenderContainer: asking price" + logicPrice.doubleValue());

                // The parsed price replaces the base value; when parsing failed the base stays.
                baseValue = logicPrice.doubleValue();
            }
        }

        // deduction of 20%
        double loanValue = baseValue * 0.80;

        // A base rate of "6.5" gives 0.065 and the label "6.5%". An empty rate gives 0.05 and
        // "5%". A non-numeric rate makes parseDouble throw.
        double growthRate = TextUtils.isEmpty(baseRate) ? 0.05 : Double.parseDouble(baseRate) / 100;
        double growthPeriods = 52.0;

        // The rate here must match the rate label formatted into the description below, and the
        // 0.80 factor must match "20%".
        double newValue = MortgageCalculator.calculateRepayment(growthRate, growthPeriods, 30, loanValue);

        String temp = getString(R.string.text_growth_rate);
        String text20percent = "20%";
        String text5percent = TextUtils.isEmpty(baseRate) ? "5%" : baseRate + "%";
        String calculationInfo = String.format(temp, loanValue, text20percent, text5percent);
        descriptionText.setText(Html.fromHtml(calculationInfo));
        descriptionText.setMovementMethod(LinkMovementMethod.getInstance());

        // Locale.ENGLISH keeps comma grouping whatever the device locale, and .0f rounds to whole
        // dollars. For example, 3357.4 shows as "$3,357".
        String actualNewCapitalValue = String.format(Locale.ENGLISH, "$%1$,.0f", newValue);
        loanValueText.setText(actualNewCapitalValue);
    }

    private void bindPhotos() {

        // The list mixes String URLs with an Integer drawable id, so ImagePagerAdapter receives
        // both types in one list.
        List<Object> items = new ArrayList<Object>();

        List<String> photoUrls = details.getPhotoUrls();
        if (null != photoUrls) {
            for (String photoUrl : photoUrls) {
                items.add(photoUrl);
            }
        }

        // add an extra for "Add Photos" page
        items.add(R.drawable.ic_add_photos);

        ImagePagerAdapter adapter = new ImagePagerAdapter(getActivity(), items, this);
        photoPager.setAdapter(adapter);
        photoPager.setCurrentItem(0);

        // With no photo URLs only the add-photos entry remains, so the gallery is hidden.
        if (adapter.getCount() < 2) {
            galleryContainer.setVisibility(View.GONE);
        }
    }

    private void bindAdditionalRv() {
        // Rating valuations not loaded: the tap-to-load text and the not-purchased icon are shown.
        // This branch attaches no click listener to the button.
        if (!details.hasRatingValuations()) {
            // show "tap to load value"
            additionalRvButton.setText(Html.fromHtml(getString(R.string.sales_tap_to_load)));
            additionalRvButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_notpurchased, 0);
        } else {
            HistoryResult result = details.getRatingValuations();

            int iconId = 0;
            int height = 0;

            // Without bought data only the sale date, capital value and click handler below are
            // updated.
            if (result.hasLastItem()) {
                // show the additional rv data
                if (result.isEarlierThanLast() || BillingConfig.testMode) {
                    iconId = R.drawable.ic_tick;

                    UiUtils.setSelectableBackground(getActivity(), additionalRvText);

                    height = getResources()
                            .getDimensionPixelSize(R.dimen.header_button_min_height);

                    // ensure the button can be clicked to refresh
                    additionalRvText.setOnClickListener(this);
                    additionalRvText.setText(Html.fromHtml(getString(R.string.text_update_account)));
                } else {
                    // The purchased state removes the click listener and background, and leaves
                    // height 0. setMinHeight(0) then drops the taller minimum a refreshable state
                    // may have set on an earlier bind.
                    additionalRvText.setOnClickListener(null);
                    iconId = R.drawable.ic_purchased;
                    additionalRvText.setBackgroundResource(0);

                    // show the text to indicate that the report needs to be purchased
                    additionalRvText.setText(R.string.sales_report_not_purchased);
                }

                RatingValuation latestValuation = result.getLastItem();

                double landValue = latestValuation.getLandValue();
                int buildingAge = details.getBuildingAge();
                int floorArea = latestValuation.getFloorArea();

                String wallConstruction = details.getWallConstruction();
                String roofConstruction = details.getRoofConstruction();

                additionalRvText.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);
                additionalRvText.setMinHeight(height);

                CurrencyFormatter formatter = CurrencyFormatter.INSTANCE;

                // The owner label shows wall construction, the owner name shows roof construction,
                // and the parking text shows building age. Values of 0 or empty become "-".
                landValueText.setText(landValue == 0 ? "-" : formatter.formatCurrency(landValue));
                ownerLabelText.setText(TextUtils.isEmpty(wallConstruction) ? "-" : wallConstruction);
                ownerNameText.setText(TextUtils.isEmpty(roofConstruction) ? "-" : roofConstruction);
                parkingText.setText(buildingAge == 0 ? "-" : String.valueOf(buildingAge));
                floorAreaText.setText(floorArea == 0 ? "-" : Html.fromHtml(getString(R.string.square_meters, floorArea)));

                // Cross-fades between the loaded data view and the load button only when there is
                // a last item.
                UiUtils.crossFade(additionalRvView, additionalRvButton, true);
            }

            // These are set whenever rating valuations exist, whether or not they hold data.
            Date date = details.getRatingValuations().getLatestValuationDate();
            String valuationDate = date != null ? DateFormats.FULL.formatDate(date) : "";
            saleDateText.setText(valuationDate);
            // Uses the overview's capital value, not the rating valuation's figures.
            capitalValueText.setText(CurrencyFormatter.INSTANCE.formatCurrency(details.getOverview().getCapitalValue()));

            // add a final click handler to refresh on click
            additionalRvButton.setOnClickListener(this);
        }
    }

    private void bindLastSale() {
        // Clears the header icon first, so a rebind after the sale data arrives drops a
        // not-purchased icon left by an earlier bind.
        lastSaleHeaderText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        if (details.hasSaleHistory()) {
            lastSalePriceText.setVisibility(View.VISIBLE);
            lastSaleDateText.setVisibility(View.VISIBLE);
            noLastSaleText.setVisibility(View.GONE);

            SaleList saleList = details.getSaleHistory();

            // try show the actual sale price if available

            if (saleList.hasLastItem()) {
                // A last item means the price is available and is shown. Without one, the header
                // gets the not-purchased icon and the container becomes tappable to request the
                // section.
                Double salePrice = saleList.getLastItem().getSalePrice();
                String priceText = CurrencyFormatter.INSTANCE.formatCurrency(salePrice);
                lastSalePriceText.setText(priceText);
            } else {
                lastSaleHeaderText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_notpurchased, 0);
                lastSaleContainer.setOnClickListener(this);
            }

            // show the latest sale date
            Date lastSaleDate = saleList.getLatestSaleDate();
            // The latest sale date is shown even when the price itself is still locked.
            String date = DateFormats.FULL.formatDate(lastSaleDate);
            lastSaleDateText.setText(date);
        } else {
            lastSalePriceText.setVisibility(View.GONE);
            lastSaleDateText.setVisibility(View.GONE);

            noLastSaleText.setVisibility(View.VISIBLE);
        }
    }

    private void bindValuation() {
        // Three states: a purchased valuation with its estimate shown, an unpurchased valuation
        // whose button requests it, and no valuation at all, where the button is hidden and a note
        // shown.
        if (details.hasValuation()) {
            PropertyValuation valuation = details.getValuation();
            if (valuation.hasPurchased()) {
                ValuationEstimate estimate = valuation.getLatest();
                int iconId = 0;
                int height = 0;

                // An estimate that is already the latest shows as purchased and cannot be tapped.
                // Otherwise, or always in test mode, the text gets a tick, a selectable background
                // and a tap that refreshes it.
                if (estimate.isLatest() && !BillingConfig.testMode) {
                    iconId = R.drawable.ic_purchased;
                    currentPriceText.setBackgroundResource(0);
                    currentPriceText.setOnClickListener(null);
                    currentPriceText.setText(R.string.text_latest_view_estimate);
                } else {
                    iconId = R.drawable.ic_tick;
                    height = getResources().getDimensionPixelSize(R.dimen.header_button_min_height);
                    UiUtils.setSelectableBackground(getActivity(), currentPriceText);
                    currentPriceText.setOnClickListener(this);
                    currentPriceText.setText(Html.fromHtml(getString(R.string.text_update_estimate)));
                }

                Double estimatedValue = estimate.getEstimatedValue();
                Double lowRange = estimate.getLowerEstimatedValue();
                Double highRange = estimate.getUpperEstimatedValue();
                String confidence = estimate.getConfidenceLabel();
                Date estimateDate = estimate.getEstimateDate();
                // getEstimateDate must be non-null, since its millisecond time is read here for
                // formatting.
                long interval = estimateDate.getTime();

                currentPriceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);
                currentPriceText.setMinHeight(height);

                // set text
                estimatedValueText.setText(CurrencyFormatter.INSTANCE.formatCurrency(estimatedValue));
                // Shows the range as "low - high", with each bound in currency format.
                estimateRangeText.setText(String.format("%s - %s",
                        CurrencyFormatter.INSTANCE.formatCurrency(lowRange),
                        CurrencyFormatter.INSTANCE.formatCurrency(highRange)));
                estimateDateText.setText(DateFormats.FULL.formatMillis(interval));
                currentPriceNoteText.setText(confidence);

                UiUtils.crossFade(currentPriceView, currentPriceContainer, true);
            } else {
                // let the user request the price
                currentPriceButton.setOnClickListener(this);
            }
        } else {
            // no valuation available for this property
            currentPriceButton.setVisibility(View.GONE);

            // show the text to indicate that the Price is not available
            noCurrentPriceText.setVisibility(View.VISIBLE);
            noCurrentPriceText.setText(Html.fromHtml(getString(R.string.sales_information_not_available_for_address)));
        }
    }

    private void bindHazard() {
        // Once hazards are loaded the text is tappable. The icon changes only when there are
        // items: a tick when clear, the hazard icon otherwise.
        if (details.hasHazards()) {
            HazardCollection hazards = details.getHazards();
            if (hazards.hasItems()) {
                int iconId = hazards.isClear() ? R.drawable.ic_tick : R.drawable.ic_natural_hazard;

                hazardText.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);
            }
            hazardText.setOnClickListener(this);
        } else {
            hazardText.setText(Html.fromHtml(getString(R.string.hazards_tap_to_load)));
            hazardText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_notpurchased, 0);
        }
    }

    private void bindCertificate() {
        if (details.isTitleSubscribed()) {
            if (details.hasTitle()) {
                Title title = details.getTitle();
                // A title with no gap gets a tick. A title with a gap gets the hazard icon.
                int iconId = !title.hasGap() ? R.drawable.ic_tick : R.drawable.ic_natural_hazard;

                certificateTitleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);
            }
            certificateTitleText.setOnClickListener(this);
        } else {
            certificateTitleText.setText(Html.fromHtml(getString(R.string.certificate_tap_to_load)));
            certificateTitleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_notpurchased, 0);
        }
    }

    private void bindGrowth() {
        String suburbName = details.getSuburbName();

        // The suburb name fills four resource templates whether or not suburb stats exist.
        addressLineText.setText(getString(R.string.make_investment_offer, suburbName));
        ownerButton.setText(getString(R.string.update_text, suburbName));
        ownerText.setText(getString(R.string.make_an_offer, suburbName));
        lastSaleLabelText.setText(getString(R.string.no_price_on_sale_text, suburbName));

        SchoolStats data = details.getSuburbStats();
        if (data != null) {
            totalCountText.setText(String.valueOf(data.getTotalStudents()));

            int colourId = R.color.text_primary;
            String prodBlockChange = "";

            // A positive value gets a "+" and the increase colour. A negative one gets the
            // decrease colour and keeps its own minus sign. Zero stays primary with no sign.
            int prodBlockPercent = data.getMaleCount();
            if (prodBlockPercent > 0) {
                prodBlockChange = "+";
                colourId = R.color.price_increase_text;
            } else if (prodBlockPercent < 0) {
                colourId = R.color.price_decrease_text;
            }

            // "%s%s%%" joins prefix, number and a literal percent. For example, 3 becomes "+3%",
            // -2 becomes "-2%" and 0 becomes "0%".
            prodBlockChange = String.format("%s%s%%", prodBlockChange, prodBlockPercent);
            changeAmountText.setText(prodBlockChange);
            changeAmountText.setTextColor(getResources().getColor(colourId));

            // enrolled %
            colourId = R.color.text_primary;
            String percChange = "";

            int percPercent = data.getEnrolled();
            if (percPercent > 0) {
                percChange = "+";
                colourId = R.color.price_increase_text;
            } else if (percPercent < 0) {
                colourId = R.color.price_decrease_text;
            }

            percChange = String.format("%s%s%%", percChange, percPercent);
            growthChangeText.setText(percChange);
            growthChangeText.setTextColor(getResources().getColor(colourId));

            // The female count is widened to double so it can go through the currency formatter.
            String text = CurrencyFormatter.INSTANCE.formatCurrency((double) data.getFemaleCount());
            avgSalePriceText.setText(text);
        }
    }

    final void updateLayout() {
        // Sizes the header from the pager's current width, so it gives useful numbers only after
        // layout. onScrolled at the end applies the new sizes.
        int actionBarHeight = UiUtils.getActionBarHeight(getActivity());

        stickyHeight = 0;
        headerTopOffset = 0;
        imageHeight = stickyHeight;

        // every image is 16:9
        int newHeight = (int) (photoPager.getWidth() / 1.7777777f);

        imageHeight = newHeight;
        // With a 56 px action bar and a 405 px image, the limit is 405 - 14 = 391.
        scrollLimit = imageHeight - (actionBarHeight / 4);

        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // Each layout param is rewritten only when it differs. Calling setLayoutParams requests a
        // new layout, which would fire the global layout listener again.
        if (layoutParams.height != imageHeight) {
            layoutParams.height = imageHeight;
            contentView.setLayoutParams(layoutParams);
        }

        layoutParams = imageContainer.getLayoutParams();
        // headerTopOffset is 0 here, so the image container gets height 0.
        if (layoutParams.height != headerTopOffset) {
            layoutParams.height = headerTopOffset;
            imageContainer.setLayoutParams(layoutParams);
        }

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) headerContainer.getLayoutParams();
        if (marginLayoutParams.topMargin != imageHeight + headerTopOffset) {
            marginLayoutParams.topMargin = imageHeight + headerTopOffset;
            headerContainer.setLayoutParams(marginLayoutParams);
        }

        marginLayoutParams = (ViewGroup.MarginLayoutParams) headerView.getLayoutParams();
        int headerHeight = headerView.getHeight();
        // The header view sits so that its bottom lines up with the bottom of the image. For
        // example, 405 - 60 = 345 for a 60 px header.
        if (marginLayoutParams.topMargin != (imageHeight + headerTopOffset - headerHeight)) {
            marginLayoutParams.topMargin = (imageHeight + headerTopOffset - headerHeight);
            headerView.setLayoutParams(marginLayoutParams);
        }

        onScrolled(0, 0);
    }

    private void setupScrollView(View view) {
        scrollView = (ObservableScrollView) view.findViewById(R.id.scrollView);
        scrollView.addScrollListener(this);

        ViewTreeObserver observer = scrollView.getViewTreeObserver();
        // An observer that is no longer alive throws when a listener is added, so registration is
        // skipped in that case.
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onScrolled(int dx, int dy) {
        // The activity must be a BaseActivity, which supplies the action bar style below. A
        // detached fragment returns before touching any views.
        BaseActivity activity = (BaseActivity) getActivity();

        if (activity == null) {
            return;
        }

        int scrollY = scrollView.getScrollY();
        int actionBarHeight = UiUtils.getActionBarHeight(getActivity());
        // With a 56 px bar and limit 391: scrollY 0 gives headerTop 56 and fraction 0. scrollY 363
        // gives 28 and fraction 0.5. scrollY 391 or more gives 0 or less, and the fraction is
        // capped at 1.
        int headerTop = Math.min(actionBarHeight, scrollLimit - scrollY);

        float diff = 1 - (float) headerTop / actionBarHeight;
        float fraction = Math.min(diff, 1f);

        host.setFraction(fraction);

        // The title rests at imageHeight until the scroll passes it, then moves with the scroll so
        // it stays pinned at the top.
        float translation = Math.max(imageHeight, scrollY + stickyHeight);
        titleContainer.setTranslationY(translation);

        imageContainer.setPivotY(headerTopOffset);

        // With stickyHeight 0 this is simply scrollY > imageHeight. A zero headerTopOffset leaves
        // nothing to scale from, so the scale stays 1.
        boolean collapsed = scrollY > imageHeight - (int) (1.5f * stickyHeight);
        float targetScale = collapsed && headerTopOffset != 0 ? (headerTopOffset + (int) (1.5f * stickyHeight) + 1) * 1f / headerTopOffset : 1f;

        if (isCollapsed != collapsed) {
            // Scales the image container about its pivot over 250 ms, slowing toward the end.
            imageContainer.animate()
                    .scaleY(targetScale)
                    .setInterpolator(new DecelerateInterpolator(2))
                    .setDuration(250)
                    .start();
        }

        isCollapsed = collapsed;

        // update the UI
        ActionBarStyle style = activity.getActionBarStyle();

        // The gradient is shown only when the action bar style has no elevation. The block below
        // fades it or raises elevation only when stickyHeight is nonzero.
        gradientView.setVisibility(style.hasElevation() ? View.GONE : View.VISIBLE);
        if (stickyHeight != 0) {
            float diffFactor = UiUtils.fraction(scrollY,
                    imageHeight - stickyHeight * 2,
                    imageHeight - stickyHeight);
            float gradientFraction = Math.min(Math.max(diffFactor, 0), 1);

            style.setElevation(imageContainer, paddingPx * gradientFraction);
            if (!style.hasElevation()) {
                gradientView.setAlpha(gradientFraction);
            }
        }

        // scroll the top part
        contentView.setTranslationY(scrollY * 0.5f);
    }

    @Override
    public Loader<PropertyDetails> onCreateLoader(int id, Bundle data) {
        Loader<PropertyDetails> loader = null;

        // Only loader id 100 is handled. Any other id returns null.
        if (100 == id) {
            long qpid = data.getLong(extraPropertyId);
            PropertyOverview overview = data.getParcelable(extraOverview);

            // the API client is looked up reflectively
            ApiClient client;
            try {
                // Reads a static field (hence get(null)) from the resolved class, then calls a
                // no-argument method on that object to get the client. The inner catch rethrows
                // the cause so the invocation wrapper is removed.
                Object registry = ClassResolver.resolve("o.fi").getField("\u02ca").get(null);
                try {
                    client = (ApiClient) ClassResolver.resolve("o.fi").getMethod("\u02ce", (Class<?>[]) null).invoke(registry, (Object[]) null);
                } catch (Throwable e) {
                    throw e.getCause();
                }
            } catch (Throwable e) {
                // rethrow throws whatever it is given unchanged. Writing "throw" in front also
                // tells the compiler client is definitely assigned after the try.
                throw rethrow(e);
            }

            // An overview parcelable lets the loader start from it. Without one the loader works
            // from the qpid alone.
            if (overview == null) {
                loader = new PropertyDetailsLoader(getActivity(), client, qpid);
            } else {
                loader = new PropertyDetailsLoader(getActivity(), client, overview);
            }
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<PropertyDetails> loader, PropertyDetails data) {
        Activity activity = getActivity();

        if (activity != null) {
            // Details are stored before the pending check, so even a pending result sets the field
            // that the menu and click handlers read.
            setDetails(data);

            if (data.isPending()) {
                UiUtils.crossFade(loadingView, contentLayout, true);
            } else {
                // bind the new data to the UI
                bindDetails();
                UiUtils.crossFade(scrollView, contentLayout, true);

                // Purchase session setup starts only after a finished, non-pending load, so
                // locked-section taps before that fail checkSession.
                sessionManager.startSetup(sessionListener);

                // the menu depends on the loaded details
                activity.invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<PropertyDetails> loader) {
        // do nothing
    }

    /**
     * Only stores the details. Callers must bind afterwards, as onLoadFinished does.
     */
    public void setDetails(PropertyDetails details) {
        this.details = details;
    }

    private void bindSection(ValuationSection section) {
        // Each section is rebound only if its data flag is now set. If the data is still missing,
        // the tap-to-load state from the first bind stays.
        switch (section) {
            case LAST_SALE_PRICE:
                if (details.hasSaleHistory()) {
                    bindLastSale();
                }
                break;
            case CURRENT_PRICE:
                if (details.hasValuation()) {
                    bindValuation();
                }
                break;
            case NATURAL_HAZARD:
                if (details.hasHazards()) {
                    bindHazard();
                }
                break;
            case CERTIFICATE_TITLE:
                if (details.isTitleSubscribed()) {
                    bindCertificate();
                }
                break;
            case ADDITIONAL_RV:
                if (details.hasRatingValuations()) {
                    bindAdditionalRv();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Restarts loader 100 with the original arguments, so the reload fetches the same
            // property by the same keys.
            case R.id.retryButton:
                // show the loading view and reload
                UiUtils.crossFade(contentLayout, loadingView, true);
                LoaderManager loaderManager = getLoaderManager();
                Bundle arguments = getArguments();
                loaderManager.restartLoader(100, arguments, this);
                break;
            case R.id.updatePropertyButton:
                openValuationRequest();
                break;
            // Both the refresh text and the tap-to-load button ask for the same section.
            case R.id.additionalRvText:
            case R.id.additionalRvButtonText:
                refreshAdditionalRv();
                break;
            case R.id.lastSaleContainer:
                requestSection(ValuationSection.LAST_SALE_PRICE);
                break;
            case R.id.currentPriceText:
            case R.id.currentPriceButton:
                refreshCurrentPrice();
                break;
            case R.id.hazardText:
                openHazardInfo();
                break;
            case R.id.supportButton:
                startActivity(UpdateDetailActivity.createIntent(getActivity(), details, false));
                break;
            case R.id.certificateTitleText:
                openCertificate();
                break;
            case R.id.descriptionToggle:
                toggleDescription();
                break;
            case R.id.priceGuideContainer:
                openListing();
                break;
            case R.id.ownerButton:
                openSuburb();
                break;
            case R.id.estimateButton:
                // Tracks the event, then opens the mortgage calculator page in a browser chosen by
                // the user.
                Analytics.INSTANCE.trackEvent(Analytics.Event.ContactMethod.ANZ_HOME_LOAN_CALCULATOR);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.valuations.example/buying-and-selling-advice/tools/mortgage-calculator"));
                Intent chooser = Intent.createChooser(intent, "Open with...");
                startActivity(chooser);
                break;
            case R.id.buyReportButton:
                openReport();
                break;
            default:
                break;
        }
    }

    private void toggleDescription() {
        // Flips the repayment description between visible and gone.
        if (descriptionText.getVisibility() == View.VISIBLE) {
            descriptionText.setVisibility(View.GONE);
        } else {
            descriptionText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * property must be non-null. It comes from the arguments or from bindDetails, so a screen
     * opened by id needs a finished load first.
     */
    final void openReport() {
        String address = details.getAddress();
        LatLng location = property.getLatLng();
        Activity activity = getActivity();
        Intent intent = SearchMapActivity.createIntent(activity, address, propertyId, location);

        startActivity(intent);
    }

    private void openValuationRequest() {
        // open the valuation request for this address
        Activity activity = getActivity();
        // Passes the loaded address to the valuation request screen under its address argument.
        Intent intent = new Intent(activity, ValuationRequestActivity.class);
        intent.putExtra(ValuationRequestFragment.ARG_ADDRESS, details.getAddress());
        getActivity().startActivity(intent);
    }

    private void openListing() {
        Analytics.INSTANCE.trackEvent(Analytics.Event.ContactMethod.LISTING);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Reachable only while the listing container is visible, which bindDetails ensures has a
        // non-empty listing URL.
        intent.setData(Uri.parse(details.getOverview().getListingUrl()));

        Intent chooser = Intent.createChooser(intent, "Open with...");
        getActivity().startActivity(chooser);
    }

    private void refreshAdditionalRv() {
        // request the additional rateable value section
        requestSection(ValuationSection.ADDITIONAL_RV);
    }

    private void refreshCurrentPrice() {
        requestSection(ValuationSection.CURRENT_PRICE);
    }

    private void openHazardInfo() {
        // Hazards that are present and not clear open the list at once. Clear or empty hazards
        // request the section instead.
        HazardCollection hazards = details.getHazards();
        if (hazards.hasItems() && !hazards.isClear()) {
            // open up the hazard list directly
            openHazardList(details.getHazards().getAvailableList());
        } else {
            requestSection(ValuationSection.NATURAL_HAZARD);
        }
    }

    private void openCertificate() {
        // An available title opens its details. Otherwise the section is requested.
        if (details.hasTitle()) {
            openCertificateDetails(details.getTitle());
        } else {
            requestSection(ValuationSection.CERTIFICATE_TITLE);
        }
    }

    private void openHazardList(List<HazardAssessment> hazards) {
        Activity activity = getActivity();
        // The list screen receives a summary built from the hazards, not the raw list.
        Intent intent = DetailActivity.createIntent(activity, HazardCollection.buildSummary(activity, hazards));

        getActivity().startActivity(intent);
    }

    private void openCertificateDetails(Title title) {
        Activity activity = getActivity();

        Intent intent = CertificateDetailsActivity.createIntent(activity, details.getAddress(), title);

        getActivity().startActivity(intent);
    }

    /**
     * When setup is not done, shows a not-logged-in message, starts setup again and returns false
     * so the caller drops the request.
     */
    boolean checkSession() {
        boolean success = true;
        if (!sessionManager.isSetupDone()) {
            success = false;
            String message = getString(R.string.not_feature_logged_in);
            showMessage(message);

            // restart the setup
            sessionManager.startSetup(sessionListener);
        }

        return success;
    }

    private void openSuburb() {
        Activity activity = getActivity();
        long suburbId = details.getOverview().getLocalityId();
        String suburbName = details.getSuburbName();
        LatLng position = details.getOverview().getLatLng();
        Intent intent = SuburbActivity.createIntent(activity, suburbId, suburbName, position);

        startActivity(intent);
    }

    private void requestSection(ValuationSection section) {
        // A request goes to the activity only when the session is set up and no purchase flow is
        // in progress. In either other case it is silently dropped.
        if (!checkSession()) {
            // leaving so that the setup can resume
        } else if (sessionManager.isAsyncInProgress()) {

        } else {
            notifySectionListener(section);
        }
    }

    /**
     * When resumed, the section is rebound and hazards or title open their detail. When paused,
     * only the section is stored for onResume.
     */
    public void onSectionChanged(ValuationSection section) {
        if (isResumed) {
            bindSection(section);

            switch (section) {
                case NATURAL_HAZARD:
                    openHazardInfo();
                    break;
                case CERTIFICATE_TITLE:
                    openCertificate();
                    break;
                default:
                    break;
            }
        } else {
            pendingSection = section;
        }
    }

    public static interface SectionListener {
        /**
         * The activity implements this. The batch argument is this fragment's short-layout flag.
         */
        public void showSection(ValuationSection section, PropertyDetails property, boolean batch);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // skip if the purchase helper has used it
        if (sessionManager.handleActivityResult(requestCode, resultCode, data)) {

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showMessage(String message) {
        // The OK button has no listener, so it simply dismisses the dialog.
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.okay, null)
                .show();
    }

    @Override
    public void onTap() {
        Analytics.INSTANCE.trackEvent(Analytics.Event.ContactMethod.UPLOAD_PROPERTY_PHOTOS);
        Intent intent = UpdateDetailActivity.createIntent(getActivity(), details, true);
        startActivity(intent);
    }

    void notifySectionListener(ValuationSection section) {
        // sectionListener is set only in onAttach, so this must run while the fragment is attached
        // or after a detach has installed the no-op listener.
        sectionListener.showSection(section, details, isShortLayout);
    }

    public void onDeferredSection(ValuationSection section) {
        // Unlike onSectionChanged, this opens the detail at once with no rebind. The hazards or
        // title on details must already be loaded.
        if (isResumed) {
            switch (section) {
                case NATURAL_HAZARD:
                    openHazardList(details.getHazards().getAvailableList());
                    break;
                case CERTIFICATE_TITLE:
                    openCertificateDetails(details.getTitle());
                    break;
                default:
                    break;
            }
        } else {
            pendingDeferredSection = section;
        }
    }

    @Override
    public void onMapReady(MapWrapper googleMap) {
        // Stores the map and hides its zoom controls. The pin is added here if the property is
        // already known.
        map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(false);
        map.setOnCameraChangeListener(new CameraChangeListener(this));

        updateMarker();
    }

    /**
     * The unchecked cast to T is erased, so the call throws the given Throwable as is, checked or
     * not, without declaring it. The return type only lets callers write "throw rethrow(e)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Built in the constructor and added to the scroll view's tree observer in setupScrollView.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;

}
