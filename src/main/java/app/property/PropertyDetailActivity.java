/*
 * Shows one purchasable property report and walks the user through buying it. onCreate reads the
 * property and product from the launching intent, fills in the static text and starts billing
 * setup. The listener classes then move the screen through the three steps held in step: querying
 * the in-app product, validating the receipt with the server, and reloading property details.
 * Cross-fades swap the progress bar, content and error views as each step starts, succeeds or
 * fails, and the retry button resumes whichever step was last recorded. The step and the billing
 * state are saved across recreation.
 */
package app.property;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;

import app.property.Analytics.AnalyticsEvent;
import app.property.Analytics.Event;
import app.property.fi;

public class PropertyDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys are prefixed with the class name. EXTRA_PRODUCT and EXTRA_PROPERTY_DETAILS are
     * public because the result intents built elsewhere reuse them.
     */
    private static final String EXTRA_FROM_RECENT_SOLD =
            PropertyDetailActivity.class.getName() + "extra-from-recent-sold";
    private static final String EXTRA_PURCHASE_STEP =
            PropertyDetailActivity.class.getName() + "extra-purchase-step";
    public static final String EXTRA_PRODUCT =
            PropertyDetailActivity.class.getName() + "extra-product";
    public static final String EXTRA_PROPERTY_DETAILS =
            PropertyDetailActivity.class.getName() + "extra-property-details";
    /**
     * Price and currency from the billing product query. PropertyListener sets it, and
     * trackProductEvent reads it when it is given a receipt.
     */
    PropertyInfo productInfo;
    /**
     * Selects what StepLoader fetches after purchase. onCreate sets it per product, and it stays 0
     * for products the switch does not list.
     */
    int detailsType;
    private boolean fromRecentSold;
    ProgressBar progressBar;
    View contentView;
    Button purchaseButton;
    ImageView productIcon;
    TextView labelView;
    private boolean showExtraAction;
    ValuationSection product;
    PropertyDetails property;
    /**
     * The last purchase handed to validateReceipt. It is kept so a retry can resend it and so
     * ReceiptCallback can read its product id.
     */
    Purchase receipt;
    private RequestSender receiptService;
    private String receiptUrl;
    /**
     * True only on a fresh launch. It tells PropertyActivityListener whether to query the product
     * once setup succeeds.
     */
    boolean shouldLoad;
    PurchaseHelper purchaseHelper;
    /**
     * The current workflow step. It is saved in onSaveInstanceState and read by continueFlow to
     * choose what to retry.
     */
    private Step step;
    View errorView;
    /**
     * Created once per activity and passed to PurchaseHelper for both new purchases and
     * restoreState.
     */
    private final PurchaseHelper.ResultListener<Purchase> receiptListener =
            new ReceiptListener(this);
    final PurchaseHelper.ResultListener<PropertyInfo> propertyListener =
            new PropertyListener(this);

    /**
     * Both product and property must be set, because onCreate throws if either extra is missing.
     */
    public static Intent createIntent(Context context, ValuationSection product, PropertyDetails property,
                                      boolean fromRecentSold) {
        Intent intent = new Intent(context, PropertyDetailActivity.class);
        intent.putExtra(EXTRA_PRODUCT, product);
        intent.putExtra(EXTRA_PROPERTY_DETAILS, property);
        intent.putExtra(EXTRA_FROM_RECENT_SOLD, fromRecentSold);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.detail_activity);
        Intent triggered = getIntent();
        // Both serialized extras are required; if either is missing, the activity throws instead
        // of showing an empty screen.
        if (triggered == null || !triggered.hasExtra(EXTRA_PROPERTY_DETAILS)
                || !triggered.hasExtra(EXTRA_PRODUCT)) {
            throw new IllegalArgumentException("Property and/or Product are missing");
        }
        property = (PropertyDetails) triggered.getSerializableExtra(EXTRA_PROPERTY_DETAILS);
        String address = property.getAddress();
        ActionBarTitles.writeLines(getActionBar(), address);
        product = (ValuationSection) triggered.getSerializableExtra(EXTRA_PRODUCT);
        fromRecentSold = triggered.getBooleanExtra(EXTRA_FROM_RECENT_SOLD, false);
        progressBar = ((ProgressBar) findViewById(R.id.progress));
        contentView = findViewById(R.id.content);
        purchaseButton = (Button) findViewById(R.id.buy);
        productIcon = (ImageView) findViewById(R.id.image);
        labelView = (TextView) findViewById(R.id.label);
        errorView = findViewById(R.id.error_view);
        // Stays null for every product except LAST_SALE_PRICE, where it becomes the title's format
        // argument.
        String saleFormatted = null;
        // receiptUrl is the endpoint the receipt is posted to, and detailsType selects what
        // StepLoader reloads after purchase. showExtraAction is only ever set for the hazard and
        // title products.
        switch (product) {
            case ADDITIONAL_RV: {
                receiptUrl = ApiUrls.ratingValuationUrl();
                detailsType = 2;
                break;
            }
            case LAST_SALE_PRICE: {
                // Dereferenced without checks, so this product requires the property to have a
                // sale history.
                Date saleDate = property.getSaleHistory().getLatestSaleDate();
                saleFormatted = DateFormats.FULL.formatDate(saleDate);
                receiptUrl = ApiUrls.salesHistoryUrl();
                detailsType = 0;
                break;
            }
            case CURRENT_PRICE: {
                receiptUrl = ApiUrls.eValuerPackageUrl();
                detailsType = 1;
                break;
            }
            case NATURAL_HAZARD: {
                receiptUrl = ApiUrls.hazardRisksPurchaseUrl();
                detailsType = 3;
                showExtraAction = property.getHazards().hasItems();
                break;
            }
            case CERTIFICATE_TITLE: {
                receiptUrl = ApiUrls.certificateOfTitleUrl();
                detailsType = 4;
                // hasTitle is checked first, so getTitle is reached only when a title exists; the
                // extra action then also needs a gap.
                showExtraAction = property.hasTitle() && property.getTitle()
                        .hasGap();
                break;
            }
            // Products not listed get no receipt URL and keep detailsType 0.
            default: {
                break;
            }
        }
        ((TextView) findViewById(R.id.title)).setText(getString(product.getTitleResId(),
                saleFormatted));
        TextView description = (TextView) findViewById(R.id.desc);
        // The disclaimer is HTML. LinkMovementMethod makes its links tappable, and they are drawn
        // in gray.
        description.setText(Html.fromHtml(getString(R.string.disclaimer)));
        description.setMovementMethod(new LinkMovementMethod());
        description.setLinkTextColor(Color.GRAY);
        ((TextView) findViewById(R.id.product_name)).setText(product.getNameResId());
        int list = product.getListResId();
        // A list resource id of -1 means the product has no feature list, so that section is
        // hidden. Otherwise one row is added for each string in the array.
        if (list == -1) {
            findViewById(R.id.list).setVisibility(View.GONE);
        } else {
            LinearLayout parent = (LinearLayout) findViewById(R.id.list_parent);
            String[] array = getResources().getStringArray(list);
            for (String describe : array) {
                // Passing false here uses the parent only for layout params; addView below does
                // the attaching.
                TextView item = (TextView) LayoutInflater.from(this).inflate(R.layout.list_row, parent,
                        false);
                item.setText(describe);
                parent.addView(item);
            }
        }
        // On recreation only the error and progress views are hidden and the saved step is
        // restored. The extra action is set up here because no product query will run to do it.
        if (savedInstanceState != null) {
            errorView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            step = (Step) savedInstanceState.getSerializable(EXTRA_PURCHASE_STEP);
            setupExtraAction();
        } else {
            // A fresh launch hides content and error, leaving the progress bar while setup and the
            // query run.
            contentView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            step = Step.QUERY_IN_APP_PRODUCT;
        }
        findViewById(R.id.buy).setOnClickListener(this);
        findViewById(R.id.retry).setOnClickListener(this);
        purchaseHelper = new PurchaseHelper(this);
        if (savedInstanceState != null) {
            // Restores billing state with the same receiptListener a new purchase would use.
            purchaseHelper.restoreState(savedInstanceState, receiptListener);
        }
        // Set before startSetup, because PropertyActivityListener.onSetupSuccess reads it.
        shouldLoad = savedInstanceState == null;
        receiptService = new RequestSender(this);
        purchaseHelper.startSetup(new PropertyActivityListener(this));
    }

    @Override
    protected boolean hasMenu() {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle toSave) {
        super.onSaveInstanceState(toSave);
        // purchaseHelper is null once onDestroy has run.
        if (purchaseHelper != null) {
            purchaseHelper.saveState(toSave);
        }
        // Read back in onCreate under the same key to resume at this step.
        toSave.putSerializable(EXTRA_PURCHASE_STEP, step);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field after dispose lets onSaveInstanceState see that the helper is gone.
        if (purchaseHelper != null) {
            purchaseHelper.dispose();
            purchaseHelper = null;
        }
    }

    /**
     * Shows the extra action only if onCreate allowed it for this product; called after the
     * product query or on restore.
     */
    final void setupExtraAction() {
        if (showExtraAction) {
            View wrapper = findViewById(R.id.extra_action_wrapper);
            findViewById(R.id.extra_action).setOnClickListener(this);
            UiUtils.setVisibilityAnimated(wrapper, true);
        }
    }

    @Override
    public void onClick(View target) {
        switch (target.getId()) {
            case R.id.buy:
                purchaseProduct();
                break;
            // The extra action skips the purchase and returns result 13 with the product.
            case R.id.extra_action:
                finishWithResult();
                break;
            case R.id.retry:
                continueFlow();
                break;
        }
    }

    /**
     * Launch again the workflow
     */
    private void continueFlow() {
        // Brings the progress bar back over the error view before retrying.
        UiUtils.crossFade(progressBar, errorView, true);
        switch (step) {
            case QUERY_IN_APP_PRODUCT:
                // Re-sends the query only when the helper exists and its setup has finished.
                if (purchaseHelper != null && purchaseHelper.isSetupDone()) {
                    purchaseHelper.queryPurchase(product, propertyListener);
                }
                break;
            case VALIDATE_RECEIPT:
                validateReceipt(receipt);
                break;
            case RELOAD_PROPERTY_DETAILS:
                reloadPropertyDetails();
                break;
        }
    }

    /**
     * Result code 13 carries only the product, whereas a completed purchase also returns the
     * details.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra(EXTRA_PRODUCT, product);
        setResult(13, data);
        this.finish();
    }

    private void purchaseProduct() {
        // Hides the content behind the progress bar while the billing flow runs; receiptListener
        // gets the outcome.
        UiUtils.crossFade(progressBar, contentView, true);
        purchaseHelper.launchPurchaseFlow(this, product, property.getPropertyId(), receiptListener);
    }

    /**
     * Sends the purchase receipt to the server for validation.
     */
    void validateReceipt(Purchase receipt) {
        // The step and receipt are recorded first so a retry after a failed send resends this same
        // receipt.
        step = Step.VALIDATE_RECEIPT;
        this.receipt = receipt;
        long id = property.getPropertyId();
        PurchaseRequest request = new PurchaseRequest(id, receipt.getReceiptData(),
                receipt.getSignature());
        CachedHttpConfig config = new CachedHttpConfig(HttpConfig.HttpMethod.POST);
        // HTTP-level retries are off, so a failed post is retried only through the retry button.
        config.setRetryCount(0);
        JsonRequestBody body = new JsonRequestBody(request, config);
        fi.ˊ(body);
        // On success ReceiptCallback tracks the purchase and reloads details. A 400 also moves on
        // to the reload, and other errors show the retry view.
        receiptService.send(receiptUrl, body, new ReceiptCallback(this));
    }

    final void reloadPropertyDetails() {
        step = Step.RELOAD_PROPERTY_DETAILS;
        // restartLoader with id 102 drops any earlier load under that id, so each retry starts a
        // fresh StepLoader.
        getLoaderManager().restartLoader(102, null, new DetailsLoaderCallbacks(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper sees activity results first, and only those it does not handle go to the base
        // class.
        boolean handled = purchaseHelper.handleActivityResult(requestCode, resultCode, data);
        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The workflow steps in order; continueFlow retries whichever one is current.
     */
    enum Step {
        QUERY_IN_APP_PRODUCT,
        VALIDATE_RECEIPT,
        RELOAD_PROPERTY_DETAILS;
    }

    /**
     * A null receipt records only the screen view.
     */
    final void trackProductView() {
        trackProductEvent(null);
    }

    /**
     * A non-null receipt marks a completed purchase. It also records the purchase, using price and
     * currency from productInfo, set by the product query. Recent-sold launches use separate section
     * and event names for RV and last-sale products.
     */
    void trackProductEvent(String receipt) {
        Event.ContactMethod method;
        AnalyticsEvent event;
        String section;
        String name;
        boolean purchased = receipt != null;
        switch (product) {
            case ADDITIONAL_RV: {
                if (fromRecentSold) {
                    section = "RS_Additional RV";
                    method = Event.ContactMethod.PRODUCT_RS_ADDITIONAL_RV;
                    event = purchased ? AnalyticsEvent.RS_ADDITIONAL_RV_SUCCESS
                            : AnalyticsEvent.RS_ADDITIONAL_RV;
                } else {
                    section = "Additional RV";
                    method = Event.ContactMethod.PRODUCT_ADDITIONAL_RV;
                    event = purchased ? AnalyticsEvent.RV_INFO_PRODUCT_SUCCESS
                            : AnalyticsEvent.RV_INFO_PRODUCT;
                }
                name = "Additional RV";
                break;
            }
            case CERTIFICATE_TITLE: {
                section = name = "Certificate of Title";
                method = Event.ContactMethod.PRODUCT_CERTIFICATE_TITLE;
                event = purchased ? AnalyticsEvent.CERTIFICATE_TITLE_PRODUCT_SUCCESS
                        : AnalyticsEvent.CERTIFICATE_TITLE_PRODUCT;
                break;
            }
            case NATURAL_HAZARD: {
                section = name = "Natural Hazards";
                method = Event.ContactMethod.PRODUCT_NATURAL_HAZARDS;
                event = purchased ? AnalyticsEvent.NATURAL_HAZARDS_PRODUCT_SUCCESS
                        : AnalyticsEvent.NATURAL_HAZARDS_PRODUCT;
                break;
            }
            case CURRENT_PRICE: {
                section = name = "Home Estimate";
                method = Event.ContactMethod.PRODUCT_HOME_ESTIMATE;
                event = purchased ? AnalyticsEvent.HOME_ESTIMATE_PRODUCT_SUCCESS
                        : AnalyticsEvent.HOME_ESTIMATE_PRODUCT;
                break;
            }
            case LAST_SALE_PRICE: {
                if (fromRecentSold) {
                    section = "RS_Last Sold Price";
                    method = Event.ContactMethod.PRODUCT_RS_LAST_SOLD_PRICE;
                    event = purchased ? AnalyticsEvent.RS_LAST_SOLD_PRICE_SUCCESS
                            : AnalyticsEvent.RS_LAST_SOLD_PRICE;
                } else {
                    section = "Last Sold Price";
                    method = Event.ContactMethod.PRODUCT_LAST_SOLD_PRICE;
                    event = purchased ? AnalyticsEvent.LAST_SOLD_PRICE_PRODUCT_SUCCESS
                            : AnalyticsEvent.LAST_SOLD_PRICE_PRODUCT;
                }
                name = "Last Sold Price";
                break;
            }
            // Any other product throws, so only these five can be tracked.
            default: {
                throw new IllegalArgumentException("Product not found");
            }
        }
        if (purchased) {
            String sku = product.getKey();
            double price = productInfo.getPrice();
            String currency = productInfo.getCurrency();
            Analytics.INSTANCE.trackPurchase(receipt, name, section, sku, price, currency);
            Analytics.INSTANCE.trackEvent(method);
        }
        // The screen event is recorded whether or not a purchase was made, after any purchase
        // events.
        Analytics.INSTANCE.trackScreen(event);
    }

}
