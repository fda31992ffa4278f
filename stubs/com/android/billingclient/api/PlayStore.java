// Stand-in for the Play Store's billing service, which is not here: one store for the whole process. Its catalog
// is the properties file named by the system property "store" (default stubs/store.properties), lines
// "productId=priceAmountMicros currencyCode", all in-app products. Purchases are unpaid unless a test's own call
// sets paid.
package com.android.billingclient.api;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class PlayStore {
    /** Whether the user pays in the purchase flow; off (the user cancels) unless a test turns it on. */
    public static boolean paid;
    /** Purchases the store owns and that are not consumed yet. */
    static final List<Purchase> owned = new ArrayList<>();
    /** Every purchase made. */
    static final List<Purchase> made = new ArrayList<>();
    private static Map<String, ProductDetails> catalog;

    private PlayStore() {}

    static Map<String, ProductDetails> catalog() {
        if (catalog == null) {
            Properties lines = new Properties();
            try (Reader in = new FileReader(System.getProperty("store", "stubs/store.properties"))) {
                lines.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            catalog = new HashMap<>();
            for (String id : lines.stringPropertyNames()) {
                String[] price = lines.getProperty(id).trim().split("\\s+");
                catalog.put(id, new ProductDetails(id, Long.parseLong(price[0]), price[1]));
            }
        }
        return catalog;
    }
}
