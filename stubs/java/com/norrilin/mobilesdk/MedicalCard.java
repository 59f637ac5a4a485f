// Stand-in for the ID SDK's MedicalCard, which is not served anywhere: only the members GreenLight's code calls.
package com.norrilin.mobilesdk;

import org.json.JSONException;
import org.json.JSONObject;

/** Result of processing a medical insurance card; GreenLight reads none of its fields. */
public class MedicalCard implements Card {

    /** Throws JSONException when the response is not a JSON object. */
    public static MedicalCard NorrilinMedicalCardWithJson(String json) throws JSONException {
        new JSONObject(json);
        return new MedicalCard();
    }
}
