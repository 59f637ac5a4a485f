/*
 * Holds one set of search settings, all passed to the constructor at once; there are no setters,
 * so a new object is needed for every change. Distances, category ids and price bounds stay
 * strings exactly as given, while variantIds and sortBy are ints and lat and lng are doubles.
 */
package com.dalravo.greenlight.objects;

/**
 * The current search settings, passed between the search screens on the EventBus.
 */
public class ConfigureSearch {
    private String key;
    private String minDistance;
    private String maxDistance;
    private String catIds;
    private String fromPrice;
    private String toPrice;
    private int variantIds;
    private int sortBy;
    private double lat;
    private double lng;

    /**
     * Arguments are assigned in the listed order, and several neighbouring parameters share a
     * type, for example fromPrice and toPrice, so swapped arguments compile without error and
     * silently invert the price range.
     */
    public ConfigureSearch(String key, String minDistance, String maxDistance, String catIds, String fromPrice,
                           String toPrice, int variantIds, int sortBy, double lat, double lng) {
        this.key = key;
        this.minDistance = minDistance;
        this.maxDistance = maxDistance;
        this.catIds = catIds;
        this.fromPrice = fromPrice;
        this.toPrice = toPrice;
        this.variantIds = variantIds;
        this.sortBy = sortBy;
        this.lat = lat;
        this.lng = lng;
    }

    public String getKey() {
        return key;
    }

    public String getMinDistance() {
        return minDistance;
    }

    public String getMaxDistance() {
        return maxDistance;
    }

    public String getCatIds() {
        return catIds;
    }

    public String getFromPrice() {
        return fromPrice;
    }

    public String getToPrice() {
        return toPrice;
    }

    public int getVariantIds() {
        return variantIds;
    }

    /**
     * 1-based index into R.array.sort_array.
     */
    public int getSortBy() {
        return sortBy;
    }
}
