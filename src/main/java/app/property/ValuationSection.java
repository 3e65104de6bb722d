/*
 * Valuation report sections, each tying a string key to resource ids for its name, item list,
 * title and icon, all read through plain getters.
 */
package app.property;

/**
 * The key doubles as the string form. -1 means the section has no list or icon.
 */
public enum ValuationSection {

    /**
     * Arguments run in this order: key, name string, list array, title string, icon drawable.
     */
    ADDITIONAL_RV("additional_rv", R.string.additional_rv, R.array.buy_list_additional_rv, R.string.buy_title_additional_rv, R.drawable.ic_highlight_valuation),
    /**
     * Has no list or icon (-1), so callers must check before using them.
     */
    LAST_SALE_PRICE("last_sale_price", R.string.last_sale_price, -1, R.string.buy_title_last_sale, -1),
    CURRENT_PRICE("current_price", R.string.current_valuation, R.array.buy_list_current_price, R.string.buy_title_current_price, R.drawable.ic_highlight_money),
    NATURAL_HAZARD("natural_hazard", R.string.natural_hazard, R.array.buy_list_natural_hazard, R.string.buy_title_natural_hazard, R.drawable.ic_highlight_warning),
    CERTIFICATE_TITLE("certificate_title", R.string.certificate_title, R.array.buy_list_certificate, R.string.buy_title_certificate, R.drawable.ic_highlight_title);

    /**
     * The key differs from the constant name, so Enum.valueOf cannot find a section by key;
     * matching a key means looping over values().
     */
    private final String key;
    private final int nameResId;
    private final int listResId;
    private final int titleResId;
    private final int iconResId;

    ValuationSection(String key, int nameResId, int listResId, int titleResId, int iconResId) {
        this.key = key;
        this.nameResId = nameResId;
        this.listResId = listResId;
        this.titleResId = titleResId;
        this.iconResId = iconResId;
    }

    public int getNameResId() {
        return nameResId;
    }

    public String getKey() {
        return key;
    }

    public int getListResId() {
        return listResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    @Override
    public String toString() {
        return getKey();
    }
}
