/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served by Maven Central);
 * ad services are not rebuilt. The global request configuration.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a rating, a child-directed tag and a test device list set through Builder; toBuilder
 * copies them back into a new Builder.
 */
public class RequestConfiguration {
    public static final String MAX_AD_CONTENT_RATING_G = "G";
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

    private final String max_ad_content_rating;
    private final int tag_for_child_directed_treatment;
    private final List<String> test_device_ids;

    private RequestConfiguration(String rating, int child_directed, List<String> test_device_ids) {
        this.max_ad_content_rating = rating;
        this.tag_for_child_directed_treatment = child_directed;
        this.test_device_ids = test_device_ids;
    }

    public String getMaxAdContentRating() {
        return max_ad_content_rating;
    }

    public int getTagForChildDirectedTreatment() {
        return tag_for_child_directed_treatment;
    }

    public List<String> getTestDeviceIds() {
        return new ArrayList<>(test_device_ids);
    }

    public Builder toBuilder() {
        return new Builder().setMaxAdContentRating(max_ad_content_rating)
                .setTagForChildDirectedTreatment(tag_for_child_directed_treatment)
                .setTestDeviceIds(test_device_ids);
    }

    public static class Builder {
        private String max_ad_content_rating = "";
        private int tag_for_child_directed_treatment = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;
        private List<String> test_device_ids = new ArrayList<>();

        public Builder setMaxAdContentRating(String rating) {
            max_ad_content_rating = rating;
            return this;
        }

        /**
         * Any int is kept here, unlike the SDK, which ignores values other than -1, 0 and 1.
         */
        public Builder setTagForChildDirectedTreatment(int child_directed) {
            tag_for_child_directed_treatment = child_directed;
            return this;
        }

        /** A null list clears the test devices. */
        public Builder setTestDeviceIds(List<String> ids) {
            test_device_ids = ids == null ? new ArrayList<>() : new ArrayList<>(ids);
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(max_ad_content_rating, tag_for_child_directed_treatment, test_device_ids);
        }
    }
}
