/*
 * Shows the sign-up step that asks for the user's location and turns it into a verified postal
 * code. A tap on either share button checks the fine-location permission, or requests it, and then
 * runs callGoogleApi. That method reads a GPS fix, reverse-geocodes it through GoogleApiClient,
 * and hands the extracted zip code to verifyZipcode. verifyZipcode checks the zip with the app
 * backend, saves the Location to AppPreference and pushes RegisterFragment. The shared location
 * field is written by callGoogleApi before verifyZipcode reads it. Each failure ends in a retry or
 * settings alert that loops back into callGoogleApi.
 */
package com.dalravo.greenlight.fragments.signin;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.SignUpActivity;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.manager.Constants;
import com.dalravo.greenlight.manager.GoogleApiClient;
import com.dalravo.greenlight.manager.location_detector.GPSTracker;
import com.dalravo.greenlight.objects.Location;
import com.dalravo.greenlight.objects.googleObjs.GA_AddressComponent;
import com.dalravo.greenlight.objects.googleObjs.GA_Result;
import com.dalravo.greenlight.objects.googleObjs.GetZipcodeResponse;
import com.dalravo.greenlight.objects.response.LocationResponse;
import com.dalravo.greenlight.views.NavigationTopBar;
import com.dalravo.greenlight.views.font_views.AutoHighlightTextView;
import com.dalravo.greenlight.views.font_views.FontTextView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShareLocationFragment extends BaseFragment implements View.OnClickListener{

    private NavigationTopBar navigationTopBar;
    private AutoHighlightTextView tvShareLocation, tvNoShare;
    private FontTextView tvConfirmLocation,tvTitle;
    /**
     * Filled by the geocoding response in callGoogleApi and completed in verifyZipcode, so it is
     * only valid after a geocode has returned a postal code.
     */
    private Location location;
    /**
     * Chooses which system settings screen the denial alert opens; it is true only on API level 21
     * or lower and otherwise keeps its default false.
     */
    private boolean belowAndroid6;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_location,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navigationTopBar = new NavigationTopBar(findViewById(R.id.navigation_bar));
        navigationTopBar.getLeftButton().setOnClickListener(this);
        navigationTopBar.setBackground(R.color.transparent);
        navigationTopBar.setPaddingLeftButton(-2);
        navigationTopBar.getLeftButton().setImageResource(R.drawable.new_back_icon);
        tvShareLocation = (AutoHighlightTextView) findViewById(R.id.tvShareLoaction);
        tvShareLocation.setSpacing(0.1f);
        tvShareLocation.setOnClickListener(this);
        tvNoShare = (AutoHighlightTextView) findViewById(R.id.tvNoShare);
        tvNoShare.setSpacing(0.1f);
        tvNoShare.setOnClickListener(this);
        tvConfirmLocation = (FontTextView) findViewById(R.id.tvConfirmLocation);
        tvConfirmLocation.setSpacing(0.1f);
        tvTitle = (FontTextView) findViewById(R.id.tvRegisterTitle);
        tvTitle.setNormal(true);
        tvTitle.setSpacing(0.1f);

        // LOLLIPOP is API 21, so a device on API 22 leaves the flag false and gets the app-details
        // settings screen.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            belowAndroid6 = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The permission check needs API 23 or higher; older devices grant at install time, so
            // they go straight to the lookup.
            case R.id.tvShareLoaction:
                logFirebaseEvent("TapYesShareMyLocation");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        callGoogleApi();
                    } else {
                        // The result comes back through onRequestPermissionsResult with
                        // Constants.PERMISSION_LOCATION, which starts the lookup on a grant or
                        // shows the settings alert on a denial.
                        getActivity().requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.PERMISSION_LOCATION);
                    }
                } else {
                    callGoogleApi();
                }
                break;
            // This button runs the same permission check and lookup as the share button; only the
            // logged event name differs.
            case R.id.tvNoShare:
                logFirebaseEvent("TapNoILikeBeingLost");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        callGoogleApi();
                    } else {
                        getActivity().requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.PERMISSION_LOCATION);
                    }
                } else {
                    callGoogleApi();
                }
                break;
            case R.id.nav_left_button:
                // Back leaves the whole activity rather than popping a fragment, with a slide-out
                // animation.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_from_right_to_left_in, R.anim.slide_from_right_out);
                break;
        }
    }


    /**
     * A two-level dialog chain. Allow starts the lookup and records the consent flag in
     * AppPreference. Don't Allow opens a second alert that can send the user to settings;
     * declining that too falls through to showAlertLocationError.
     */
    private void showAlertAccessLocation() {
        showAlert(getString(R.string.allow_access_title),
                getString(R.string.allow_access_location),
                "Allow",
                "Don't Allow",
                new AlertListener() {
                    @Override
                    public void yesOnClick() {
                        callGoogleApi();
                        AppPreference.INSTANCE.setCheckAllowLocation(true);
                    }

                    @Override
                    public void noOnClick() {
                        showAlert("Location Services Denied",
                                getString(R.string.perrmission_denied),
                                "Go to settings",
                                "May be later",
                                new AlertListener() {
                                    @Override
                                    public void yesOnClick() {
                                        Intent settingsIntent = null;
                                        if (belowAndroid6) {
                                            settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        } else {
                                            // From API 22 up, the app's own details page is opened
                                            // so the user can grant the runtime permission there;
                                            // older devices get the device location-source screen
                                            // instead.
                                            settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getActivity().getPackageName()));
                                            settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                        }
                                        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // The result under REQUEST_CODE_GPS is swallowed by
                                        // onActivityResult, so returning from settings does not
                                        // restart the lookup on its own.
                                        startActivityForResult(settingsIntent, Constants.REQUEST_CODE_GPS);
                                    }

                                    @Override
                                    public void noOnClick() {
                                        showAlertLocationError();
                                    }
                                });
                    }
                });
    }

    /**
     * Retry behaves differently by API level. On API 21 or lower it reopens the consent dialog,
     * but only if the stored consent flag is false. Newer devices rerun the lookup only when the
     * permission is already granted; otherwise nothing happens.
     */
    private void showAlertLocationError() {
        showAlert("Location Error",
                getString(R.string.location_retrieving_error),
                "Retry",
                "Ok",
                new AlertListener() {
                    @Override
                    public void yesOnClick() {
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                            if (!AppPreference.INSTANCE.getAllowLocation()) {
                                showAlertAccessLocation();
                            }
                        } else {
                            if (checkPermission()) {
                                callGoogleApi();
                            }
                        }
                    }

                    @Override
                    public void noOnClick() {

                    }
                });
    }

    /**
     * The progress dialog shown here is hidden on every error path. On the success path it stays
     * up until verifyZipcode's callback hides it, so the spinner covers both network calls.
     */
    private void callGoogleApi() {
        showProgressDialog(getContext(), true);
        GPSTracker tracker = new GPSTracker(getContext());
        // Without a usable fix, no request is sent and the retry alert is shown; retry builds a
        // fresh GPSTracker.
        if (tracker.canGetLocation()) {
            final double lat = tracker.getLatitude();
            final double lng = tracker.getLongitude();
            // The geocoder expects "lat,lng"; for example, 37.5 and -122.25 become "37.5,-122.25".
            String latlng = String.valueOf(lat) + "," + String.valueOf(lng);
            GoogleApiClient.getService().getZipcode(latlng, getString(R.string.api_key_google_map)).enqueue(new Callback<GetZipcodeResponse>() {
                @Override
                public void onResponse(Call<GetZipcodeResponse> call, Response<GetZipcodeResponse> response) {
                    if (response.isSuccessful()) {
                        // The HTTP call and the body's own status are checked separately, so a 200
                        // reply that reports no results still goes to the retry alert.
                        if (response.body().isSuccessfull()) {
                            location = setLocation(response.body().getResults());
                            // null means no geocoding result carried a postal_code component, so
                            // there is no zip code to verify.
                            if (location == null) {
                                hideProgressDialog();
                                showAlert("Illegal State",getString(R.string.illegal_state));
                            } else {
                                location = setLocation(response.body().getResults());
                                // lat and lng are passed on because verifyZipcode stores the raw
                                // coordinates, not values from the geocoder.
                                verifyZipcode(location.getZipCode(), lat, lng);
                            }
                        } else {
                            hideProgressDialog();
                            showAlert("Location Error",
                                    getString(R.string.location_retrieving_error),
                                    "Retry",
                                    "Ok",
                                    new AlertListener() {
                                        @Override
                                        public void yesOnClick() {
                                            callGoogleApi();
                                        }

                                        @Override
                                        public void noOnClick() {

                                        }
                                    });
                        }
                    } else {
                        hideProgressDialog();
                        showAlert("Location Error",
                                getString(R.string.location_retrieving_error),
                                "Retry",
                                "Ok",
                                new AlertListener() {
                                    @Override
                                    public void yesOnClick() {
                                        callGoogleApi();
                                    }

                                    @Override
                                    public void noOnClick() {

                                    }
                                });
                    }
                }

                @Override
                public void onFailure(Call<GetZipcodeResponse> call, Throwable t) {
                    hideProgressDialog();
                    // A network or parsing failure shows the throwable's message without a retry
                    // option.
                    showAlert(getString(R.string.failure), t.getMessage());
                }
            });

        } else {
            hideProgressDialog();
            showAlert("Location Error",
                    getString(R.string.location_retrieving_error),
                    "Retry",
                    "Ok",
                    new AlertListener() {
                        @Override
                        public void yesOnClick() {
                            callGoogleApi();
                        }

                        @Override
                        public void noOnClick() {

                        }
                    });
        }
    }

    /**
     * Builds a fresh Location for each result and returns the first one in which a postal_code
     * component appears. Results with no postal code are discarded, and an empty list returns
     * null. Fields are filled only from components seen before the postal code in that result.
     */
    private Location setLocation(ArrayList<GA_Result> results) {
        for (int i = 0; i < results.size(); ++i) {
            ArrayList<GA_AddressComponent> addressComponents = results.get(i).getAddressComponents();
            // Creating the object inside the outer loop keeps the country, state or city of a
            // discarded result from leaking into the next one.
            Location location = new Location();
            for (int j = 0; j < addressComponents.size(); ++j) {
                if (addressComponents.get(j).getTypes().contains("country"))
                    location.setCountry(addressComponents.get(j).getLongName());
                if (addressComponents.get(j).getTypes().contains("administrative_area_level_1"))
                    location.setState(addressComponents.get(j).getShortName());
                if (addressComponents.get(j).getTypes().contains("locality"))
                    location.setCity(addressComponents.get(j).getLongName());
                // administrative_area_level_2 fills the city only when no locality has been seen
                // yet. A later locality component still overwrites it: with level_2 "Santa Clara
                // County" then locality "San Jose", the city ends up "San Jose".
                if (location.getCity() == null
                        && TextUtils.isEmpty(location.getCity())) {
                    if (addressComponents.get(j).getTypes().contains("administrative_area_level_2"))
                        location.setCity(addressComponents.get(j).getLongName());
                }
                if (addressComponents.get(j).getTypes().contains("postal_code")) {
                    location.setZipCode(addressComponents.get(j).getLongName());
                    // Returning here means components after the postal code in the same result are
                    // never read.
                    return location;
                }

            }
        }
        return null;
    }

    /**
     * The Location is read from the field set by callGoogleApi, so it must be non-null before this
     * runs; only the zip code goes to the backend.
     */
    private void verifyZipcode(String zipCode, final double lat, final double lng) {
        ApiClient.getService().verifyZipCode(zipCode).enqueue(new Callback<LocationResponse>() {
            @Override
            public void onResponse(Call<LocationResponse> call, Response<LocationResponse> response) {
                // Hidden first, so the spinner started in callGoogleApi clears on every outcome of
                // the second call.
                hideProgressDialog();
                if (response.isSuccessful() && response.body().isSuccess()) {
                    // The label joins city, state and zip, for example "San Jose, CA, 95112". A
                    // missing city or state appears as the text "null".
                    location.setAddressLabel(location.getCity() + ", " + location.getState() + ", " + location.getZipCode());
                    location.setLat(lat);
                    location.setLng(lng);
                    // The location is saved before RegisterFragment is pushed, so it is in
                    // preferences whether or not the next screen reads it from its arguments.
                    AppPreference.INSTANCE.setLocation(location);
                    ((SignUpActivity) getActivity()).pushFragment(RegisterFragment.newInstance(location), R.anim.slide_from_right_to_left_in);
                } else if (response.body() != null && response.body().getCode() == -17) {
                    // Backend code -17 and every other rejection show the same illegal-state
                    // alert.
                    showAlert("Illegal State", getString(R.string.illegal_state));
                } else {
                    showAlert("Illegal State", getString(R.string.illegal_state));
                }
            }

            @Override
            public void onFailure(Call<LocationResponse> call, Throwable t) {
                hideProgressDialog();
                showAlert("Illegal State", getString(R.string.illegal_state));
            }
        });
    }

    /**
     * Uses ActivityCompat, so it gives a result on any API level; only the retry path in
     * showAlertLocationError calls it.
     */
    private boolean checkPermission() {
        return ActivityCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns from settings are consumed here and never reach the base class.
        if (requestCode == Constants.REQUEST_CODE_GPS) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dialog is cleared before branching; on a grant, callGoogleApi shows it again
        // straight away.
        hideProgressDialog();
        if (requestCode == Constants.PERMISSION_LOCATION) {
            // Received permission result for LOCATION permission.
            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // LOCATION permission has been granted

                callGoogleApi();

                // The event is logged after the lookup has started; the lookup runs
                // asynchronously, so the order does not delay it.
                logFirebaseEvent("TapAllowLocationPermissions");
            } else {
                logFirebaseEvent("TapDontAllowLocationPermissions");
                showAlert(
                        "Location Service Denied",
                        getString(R.string.perrmission_denied), "Go to settings",
                        "May be later",
                        new AlertListener() {
                            @Override
                            public void yesOnClick() {
                                Intent settingsIntent = null;
                                // This uses the same API 21 cutoff as belowAndroid6, so both
                                // denial alerts open the same kind of settings screen.
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                                    settingsIntent = new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                } else {
                                    settingsIntent = new Intent(
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
                                            .parse("package:"
                                                    + getActivity().getPackageName()));
                                    settingsIntent
                                            .addCategory(Intent.CATEGORY_DEFAULT);
                                }
                                settingsIntent
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivityForResult(
                                        settingsIntent, Constants.REQUEST_CODE_GPS);
                            }

                            @Override
                            public void noOnClick() {
                                showAlertLocationError();
                            }
                        });
            }
            return;
        }
    }
}
