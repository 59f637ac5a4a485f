/*
 * Gson model of one autocomplete prediction: the full description, the place id that identifies
 * the place, and structured formatting whose main text is the short primary name. Only the
 * description can be changed after parsing.
 */
package com.dalravo.greenlight.objects.googleObjs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One place autocomplete prediction.
 */
public class GA_Prediction {

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("place_id")
    @Expose
    private String placeId;

    @SerializedName("structured_formatting")
    @Expose
    private StructuredFormatting structuredFormatting;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPlaceId() {
        return placeId;
    }

    public StructuredFormatting getStructuredFormatting() {
        return structuredFormatting;
    }

    /**
     * Static nested so Gson can create it; only main_text is kept, for example a street name
     * without its city.
     */
    public static class StructuredFormatting {

        @SerializedName("main_text")
        @Expose
        private String mainText;

        public String getMainText() {
            return mainText;
        }
    }
}
