package app.property;

/**
 * The key doubles as the string form. -1 means the section has no list or icon.
 */
public enum ValuationSection {

    ADDITIONAL_RV("additional_rv", R.string.additional_rv, 2131558404, 2131230970, R.drawable.ic_highlight_valuation),
    /**
     * Has no list or icon (-1), so callers must check before using them.
     */
    LAST_SALE_PRICE("last_sale_price", R.string.last_sale_price, -1, 2131230968, -1),
    CURRENT_PRICE("current_price", R.string.current_valuation, 2131558405, 2131230967, R.drawable.ic_highlight_money),
    NATURAL_HAZARD("natural_hazard", R.string.natural_hazard, 2131558403, 2131230969, R.drawable.ic_highlight_warning),
    CERTIFICATE_TITLE("certificate_title", R.string.certificate_title, 2131558400, 2131230966, R.drawable.ic_highlight_title);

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
