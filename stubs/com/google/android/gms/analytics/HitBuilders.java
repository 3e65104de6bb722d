/*
 * Stand-in for Google Analytics' HitBuilders: each builder gathers a hit's parameters, under the
 * Measurement Protocol's parameter names, into the map that Tracker.send takes.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> params = new HashMap<String, String>();

        HitBuilder(String hitType) {
            params.put("&t", hitType);
        }

        @SuppressWarnings("unchecked")
        T set(String name, Object value) {
            // A null value is stored here as the text "null", whereas Google Analytics' public
            // HitBuilder.set stores the null it is given. That set is public, not package-private
            // as it is here.
            params.put(name, String.valueOf(value));
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setCustomDimension(int index, String dimension) {
            return set("&cd" + index, dimension);
        }
    }

    public static class TransactionBuilder extends HitBuilder<TransactionBuilder> {
        public TransactionBuilder() {
            super("transaction");
        }

        public TransactionBuilder setTransactionId(String id) {
            return set("&ti", id);
        }

        public TransactionBuilder setAffiliation(String affiliation) {
            return set("&ta", affiliation);
        }

        public TransactionBuilder setRevenue(double revenue) {
            return set("&tr", revenue);
        }

        public TransactionBuilder setTax(double tax) {
            return set("&tt", tax);
        }

        public TransactionBuilder setShipping(double shipping) {
            return set("&ts", shipping);
        }

        public TransactionBuilder setCurrencyCode(String currency) {
            return set("&cu", currency);
        }
    }

    public static class ItemBuilder extends HitBuilder<ItemBuilder> {
        public ItemBuilder() {
            super("item");
        }

        public ItemBuilder setTransactionId(String id) {
            return set("&ti", id);
        }

        public ItemBuilder setName(String name) {
            return set("&in", name);
        }

        public ItemBuilder setSku(String sku) {
            return set("&ic", sku);
        }

        public ItemBuilder setCategory(String category) {
            return set("&iv", category);
        }

        public ItemBuilder setPrice(double price) {
            return set("&ip", price);
        }

        public ItemBuilder setQuantity(long quantity) {
            return set("&iq", quantity);
        }

        public ItemBuilder setCurrencyCode(String currency) {
            return set("&cu", currency);
        }
    }
}
