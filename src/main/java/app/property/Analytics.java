/*
 * Sends screen views, purchase transactions and contact or product events to a Google Analytics
 * tracker held by a single enum instance, and also creates a KochavaTracker. initialize creates
 * each tracker only while its field is null, so repeated calls keep the first ones. trackScreen
 * sends an AnalyticsEvent's display text as the screen name. trackEvent turns a ContactMethod's
 * category, action and optional label into an event hit. trackPurchase sends a transaction hit and
 * an item hit that share one transaction id.
 */
package app.property;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum singleton. initialize must run before any track call, because every track method dereferences
 * tracker without a null check.
 */
public enum Analytics {
    INSTANCE;

    /**
     * Used only for the debug log written when the Kochava tracker is created.
     */
    private static final String TAG = Analytics.class.getSimpleName();

    /**
     * Built from the R.xml.global_tracker configuration through the application context rather
     * than the context passed in.
     */
    private Tracker tracker;
    private KochavaTracker kochavaTracker;

    /**
     * Can be called more than once: each tracker is created only while its field is still null.
     */
    public void initialize(Context context) {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(context.getApplicationContext()).newTracker(R.xml.global_tracker);
        }
        if (kochavaTracker == null) {
            Log.d(TAG, "init kochava");
            kochavaTracker = new KochavaTracker(context, "YOUR_KOCHAVA_APP_GUID");
        }
    }

    /**
     * The screen name is event.toString(), which is the title, so PROPERTY_MAP sends "Property
     * Map" and not "PropertyMap".
     */
    public void trackScreen(final AnalyticsEvent event) {
        final String screenName = event.toString();
        // The name is set on the tracker before sending, so the screen view hit built next carries
        // it.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackPurchase(String id, String category, String name, String sku, double price, String currency) {
        // Revenue is 70% of the price. Example: price 10.00 gives revenue 7.0, while the item hit
        // below still reports the full 10.00.
        final double revenue = 0.7 * price;
        // The transaction hit carries the reduced revenue, zero tax and shipping, and the fixed
        // affiliation "Google Play Store".
        Map<String, String> transactionHitBuilder =
                new HitBuilders.TransactionBuilder()
                        .setTransactionId(id)
                        .setAffiliation("Google Play Store")
                        .setRevenue(revenue)
                        .setTax(0.00d)
                        .setShipping(0.00d)
                        .setCurrencyCode(currency)
                        .build();


        // The item hit is tied to the transaction by the same id, has quantity 1 and reports the
        // full price.
        Map<String, String> itemHitBuilder =
                new HitBuilders.ItemBuilder()
                        .setTransactionId(id)
                        .setName(name)
                        .setSku(sku)
                        .setCategory(category)
                        .setPrice(price)
                        .setQuantity(1L)
                        .setCurrencyCode(currency)
                        .build();

        // The transaction hit is sent before its item hit.
        tracker.send(transactionHitBuilder);
        tracker.send(itemHitBuilder);

        final Map<String, String> m = new HashMap<String, String>();
        m.put("name", name);
        m.put("sku", sku);
        m.put("category", category);
        m.put("price", String.valueOf(price));
        m.put("revenue", String.valueOf(revenue));
        m.put("affiliation", "Google Play Store");
        m.put("currency_code", currency);
    }

    /**
     * The event label is set only when the method's event label is non-null, so two-argument
     * constants send none.
     */
    public void trackEvent(Event.ContactMethod contactMethod) {
        // Example: LISTING gives category "Listing" and action "View" with no label, while
        // PRODUCT_HOME_ESTIMATE gives "Product", "Purchase" and the label "Home Estimate".
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                .setCategory(contactMethod.getEventCategory())
                .setAction(contactMethod.getAction());
        String label = contactMethod.getEventLabel();
        if (label != null) {
            eventBuilder.setLabel(label);
        }
        // product purchases carry a custom dimension
        if (contactMethod.isProduct()) {
            // The custom dimension index is always 1, and its value is the fixed text "Suburb".
            eventBuilder.setCustomDimension(contactMethod.getDimensionIndex(), contactMethod.getDimensionValue());
        }
        // build turns the builder into the parameter map that the tracker sends as one hit.
        tracker.send(eventBuilder.build());
    }


    /**
     * Holds the ContactMethod constants used by trackEvent.
     */
    public static final class Event {

        /**
         * Each constant fixes an event category and action. Only the seven PRODUCT_ constants are
         * built with three arguments, and they are also the only ones whose category is "Product",
         * so exactly these carry a label and report isProduct as true.
         */
        public static enum ContactMethod {
            NAVIGATION_MENU("Navigation Menu", "View"),
            LISTING("Listing", "View"),
            QV_WEBSITE("Acme website", "View"),
            EMAIL("Email", "Submit"),
            ANZ_HOME_LOAN_CALCULATOR("Northbank Home Loan Calculator", "View"),
            TALK_TO_ANZ("Northbank Home Loan Expert", "View"),
            MOBILE_MORTGAGE_MANAGER("Northbank Mobile Mortgage Manager", "View"),
            UPLOAD_PROPERTY_PHOTOS("Upload property photos", "View"),
            PRODUCT_ADDITIONAL_RV("Product", "Purchase", "Additional RV"),
            PRODUCT_LAST_SOLD_PRICE("Product", "Purchase", "Last Sold Price"),
            PRODUCT_HOME_ESTIMATE("Product", "Purchase", "Home Estimate"),
            PRODUCT_NATURAL_HAZARDS("Product", "Purchase", "Natural Hazards"),
            PRODUCT_CERTIFICATE_TITLE("Product", "Purchase", "Certificate of Title"),
            PRODUCT_RS_ADDITIONAL_RV("Product", "Purchase", "RS_Additional RV"),
            PRODUCT_RS_LAST_SOLD_PRICE("Product", "Purchase", "RS_Last Sold Price");


            private final String eventCategory;
            private final String action;

            /**
             * Left unset, and so null, by the two-argument constructor, which is why it is not
             * final.
             */
            private String eventLabel;

            /**
             * This form leaves eventLabel null, so trackEvent sends no event label for these
             * constants.
             */
            ContactMethod(String eventCategory, String action) {
                this.eventCategory = eventCategory;
                this.action = action;
            }

            /**
             * Product constants send "Product" as the event category and their name as the event
             * label.
             */
            ContactMethod(String eventCategory, String action, String eventLabel) {
                this.eventCategory = eventCategory;
                this.action = action;
                this.eventLabel = eventLabel;
            }


            public String getEventCategory() {
                return eventCategory;
            }

            public String getAction() {
                return action;
            }

            public String getEventLabel() {
                return eventLabel;
            }

            /**
             * Decided by the category text alone, so a new constant with category "Product" also
             * gets the custom dimension, even without a label.
             */
            public boolean isProduct() {
                return "Product".equals(getEventCategory());
            }

            public int getDimensionIndex() {
                return 1;
            }

            public String getDimensionValue() {
                return "Suburb";
            }
        }


    }

    /**
     * Screens reported through trackScreen, each with a display title and a tracking name. Every
     * title here is non-null, so the reported screen name is always the title.
     */
    public enum AnalyticsEvent {
        WALKTHROUGH("Walkthrough", "Walkthrough"),
        PROPERTY_MAP("Property Map", "PropertyMap"),
        PROPERTY_LIST("Property List", "PropertyList"),
        PROPERTY_FILTER("Property Filter", null),
        PROPERTY_MAP_INFO("Property Map Info", "PropertyMapInfo"),
        PROPERTY_OVERVIEW("Property Overview", "PropertyOverview"),

        RV_INFO_PRODUCT("Additional RV Product", "AdditionalRVProduct"),
        RV_INFO_PRODUCT_SUCCESS("Additional RV Product - Success", "AdditionalRVProductSuccess"),

        LAST_SOLD_PRICE_PRODUCT("Last Sold Price Product", "LastSoldPriceProduct"),
        LAST_SOLD_PRICE_PRODUCT_SUCCESS("Last Sold Price Product - Success", "LastSoldPriceProductSuccess"),
        HOME_ESTIMATE_PRODUCT("Home Estimate Product", "HomeEstimateProduct"),
        HOME_ESTIMATE_PRODUCT_SUCCESS("Home Estimate Product - Success", "HomeEstimateProductSuccess"),
        FULL_MARKET_VALUATION_REQUEST("Full Market Valuation Request", "FullMarketValuationRequest"),

        SUBURB_DETAILS("Suburb Details", "SuburbDetails"),

        NATURAL_HAZARDS_PRODUCT("Natural Hazards Product", "NaturalHazardsProduct"),
        NATURAL_HAZARDS_PRODUCT_SUCCESS("Natural Hazards Product - Success", "NaturalHazardsProductSuccess"),
        NATURAL_HAZARDS_DETAILS("Natural Hazards Details", "NaturalHazardsDetails"),
        CERTIFICATE_TITLE_PRODUCT("Certificate of Title Product", "CertificateofTitleProduct"),
        CERTIFICATE_TITLE_PRODUCT_SUCCESS("Certificate of Title Product - Success", "CertificateofTitleProductSuccess"),
        CERTIFICATE_TITLE_DETAILS("Certificate of Title Details", "CertificateofTitleDetails"),

        UPDATE_HOME_DETAILS("Update Home Details", "UpdateHomeDetails"),
        UPDATE_HOME_ATTRIBUTES("Update Home Attributes", "UpdateHomeAttributes"),
        UPDATE_SALE_DETAILS("Update Sale Details", "UpdateSaleDetails"),
        MY_UPDATE_NOT_LISTED("My Update isn\u2019t Listed", "MyUpdateisntListed"),

        FAVOURITES("Favourites", "Favourites"),
        RECENTLY_VIEWED("Recently Viewed", "RecentlyViewed"),

        CONTEXTUAL_MAP("Contextual Map", "ContextualMap"),
        CONTEXTUAL_MAP_INFO("Contextual Map Info", "ContextualMapInfo"),
        RECENTLY_SOLD_LIST("Recently Sold List", "RecentlySoldList"),
        SCHOOLS_LIST("Schools List", "SchoolsList"),
        RECENTLY_SOLD_FILTER("Recently Sold Filter", "RecentlySoldFilter"),
        SCHOOLS_FILTER("Schools Filter", "SchoolsFilter"),
        RECENTLY_SOLD_PROPERTY_OVERVIEW("Recently Sold Property Overview", "RecentlySoldPropertyOverview"),
        RS_LAST_SOLD_PRICE("RS_Last Sold Price", "RSLastSoldPrice"),
        RS_LAST_SOLD_PRICE_SUCCESS("RS_Last Sold Price - Success", "RSLastSoldPriceSuccess"),
        RS_ADDITIONAL_RV("RS_Additional RV", "RSAdditionalRV"),
        RS_ADDITIONAL_RV_SUCCESS("RS_Additional RV - Success", "RSAdditionalRVSuccess"),

        CAMERA_VIEW("Camera View", "CameraView"),
        SEARCH_PROPERTY("Search Property", "SearchProperty"),
        PURCHASES_LIST("Purchases List", "PurchasesList"),
        OPTIONS("Options", "Options"),
        FAQ("FAQ", "FAQ"),
        TERMS_OF_USE("Terms of Use", "TermsofUse"),
        CONTACT_US("Contact Us", "ContactUs");

        private final String title;
        private final String trackingName;

        AnalyticsEvent(String title, String trackingName) {
            this.title = title;
            this.trackingName = trackingName;
        }


        /**
         * Falls back to the constant name, such as "PROPERTY_MAP", if a title is null.
         */
        @Override
        public String toString() {
            return title != null ? title : name();
        }
    }

}
