// Stand-in for the ID SDK's FacialData, which is not served anywhere: only the members GreenLight's code calls.
package com.norrilin.mobilesdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of a facial match. JSON keys: "FacialMatch" (boolean, missing = false) and
 * "FacialMatchConfidenceRating" (number or string, missing = "").
 */
public class FacialData implements Card {

    private boolean facialMatch;
    private String facialMatchConfidenceRating;

    public static FacialData NorrilinFacialDataWithJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        FacialData d = new FacialData();
        d.facialMatch = o.optBoolean("FacialMatch", false);
        d.facialMatchConfidenceRating = o.optString("FacialMatchConfidenceRating", "");
        return d;
    }

    public boolean getFacialMatch() {
        return facialMatch;
    }

    public String getFacialMatchConfidenceRating() {
        return facialMatchConfidenceRating;
    }
}
