package com.dalravo.greenlight.objects.googleObjs;

/**
 * Place nearby search (place/nearbysearch/json), used only by getSafeSpot, which nothing calls
 * yet; no fields are read.
 */
public class GA_MeetupResponse {
}
