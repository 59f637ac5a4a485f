/*
 * Lets the user pick a new profile address, either by typing a search or by asking for the current
 * position, and posts the chosen Location on EventBus before closing the screen. Typed text goes
 * to the autocomplete service and fills the TextAdapter list. Tapping a prediction fetches its
 * place details, and getLocationInfo reverse-geocodes those coordinates into country, state, city
 * and postal code. The current-position path reverse-geocodes GPS or stored coordinates through
 * callGoogleApi and setLocation, then passes the result through the same getLocationInfo step.
 * Both paths share the location field, which setLocationInfo fills in place.
 */
package com.dalravo.greenlight.fragments.Account;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.adapters.TextAdapter;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.manager.GoogleApiClient;
import com.dalravo.greenlight.manager.location_detector.GPSTracker;
import com.dalravo.greenlight.objects.Location;
import com.dalravo.greenlight.objects.googleObjs.GA_AddressComponent;
import com.dalravo.greenlight.objects.googleObjs.GA_AutocompletePlaceResponse;
import com.dalravo.greenlight.objects.googleObjs.GA_PlaceDetailResponse;
import com.dalravo.greenlight.objects.googleObjs.GA_Prediction;
import com.dalravo.greenlight.objects.googleObjs.GA_Result;
import com.dalravo.greenlight.objects.googleObjs.GetZipcodeResponse;
import com.dalravo.greenlight.utils.CommonMethod;
import com.dalravo.greenlight.views.NavigationTopBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfileAddressFragment extends BaseFragment implements View.OnClickListener, TextAdapter.OnClickCurrentLocation, TextAdapter.OnClickItemText, GPSTracker.FoundLocation {

    private NavigationTopBar navigationTopBar;
    private RecyclerView recyclerListAddress;
    private TextAdapter adapter;

    private EditText etSearch;

    private View iconClear;

    /**
     * Coordinates of the last current-position lookup. callGoogleApi sets them before sending and
     * reads them again in its callback to stamp them onto the parsed Location.
     */
    private double lat;
    private double lng;
    /**
     * Location built by whichever flow ran last. setLocationInfo writes address parts into this
     * object and returns it, so this is the object that gets posted.
     */
    private Location location;

    /**
     * Created once in onViewCreated and kept when the view is recreated.
     */
    private GPSTracker gpsTracker;


    /**
     * The fragment takes no arguments, so the bundle is left empty.
     */
    public static EditProfileAddressFragment newInstance() {
        Bundle args = new Bundle();
        EditProfileAddressFragment fragment = new EditProfileAddressFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onNavigationUpdate(NavigationTopBar bar) {
        // Clears any earlier top bar setup, then shows only a back button that leaves with a
        // slide-out animation, plus the edit-address title.
        bar.reset();
        bar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack(R.anim.slide_from_right_out);
            }
        });
        bar.getLeftButton().setVisibility(View.VISIBLE);
        bar.getTitle().setText(getString(R.string.edit_address));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_address, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.main_background));

        etSearch = v.findViewById(R.id.etSearchAddress);
        recyclerListAddress = v.findViewById(R.id.recyclerViewAddress);
        navigationTopBar = new NavigationTopBar(findViewById(R.id.navigation_bar));
        onNavigationUpdate(navigationTopBar);
        recyclerListAddress.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        iconClear = v.findViewById(R.id.iconClear);
        iconClear.setVisibility(View.GONE);


        // Kept when the view is recreated so existing rows survive. The listeners are rebound each
        // time because this fragment handles both current-location taps and item taps.
        if (adapter == null) {
            adapter = new TextAdapter();
        }

        adapter.setType(2);
        adapter.setOnClickCurrentLocation(this);
        adapter.setOnClickItemText(this);
        recyclerListAddress.setAdapter(adapter);


        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty and clears the list. Any other edit sends
                // its own autocomplete request, so typing "Pa" then "Par" sends two.
                String strText = s.toString().trim();
                if (TextUtils.isEmpty(strText)) {
                    adapter.clearData();
                } else {
                    serviceGetPlace(s.toString().trim());
                }
            }
        });
        iconClear.setOnClickListener(this);
        //Get Location
        if (gpsTracker == null) {
            gpsTracker = new GPSTracker(getContext());
        }

        // Hides parts of the shared search top bar that this screen does not use.
        initView(v);
    }

    private void initView(View v) {
        View viewTopBar = v.findViewById(R.id.icHome);
        viewTopBar.setVisibility(View.GONE);
        View viewTopBarSecond = v.findViewById(R.id._layoutRightSearch);
        viewTopBarSecond.setVisibility(View.GONE);
        View viewTopBarThird = v.findViewById(R.id.layoutSearchInput);
        // Colour 0 is fully transparent, so the search row shows the fragment's background.
        viewTopBarThird.setBackgroundColor(0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Setting empty text fires the watcher above, which also empties the prediction list.
        if (id == R.id.iconClear) {
            etSearch.setText("");
        }
    }

    /**
     * Get location info
     *
     * @param location
     */
    private void getLocationInfo(Location location) {
        // Runs only when at least one coordinate is non-zero. A Location at exactly 0,0 is dropped
        // with no request, no dialog and no message.
        if (location.getLat() != 0 || location.getLng() != 0) {
            showProgressDialog(getContext());

            // Builds the "lat,lng" query, e.g. 40.5 and -73.25 give "40.5,-73.25".
            final String coordinate = location.getLat() + "," + location.getLng();
            Call<GetZipcodeResponse> callServer = GoogleApiClient.getService().getZipcode(coordinate, getString(R.string.api_key_google_map));
            callServer.enqueue(new Callback<GetZipcodeResponse>() {
                @Override
                public void onResponse(Call<GetZipcodeResponse> call, Response<GetZipcodeResponse> response) {
                    hideProgressDialog();
                    // The dialog is hidden before this check so it does not stay up after the
                    // fragment has been detached.
                    if (getActivity() == null) return;
                    if (response.isSuccessful()) {
                        GetZipcodeResponse resp = response.body();
                        if (resp.isSuccessfull()) {
                            // This is the shared location field filled in place, or null when no
                            // result carried a postal code.
                            Location _location = setLocationInfo(resp.getResults());
                            if (_location != null) {

                                CommonMethod.logFlurry("pushToEditAddress");
                                ((HomeActivity) getActivity()).popFragment();
                                EventBus.getDefault().post(location);

                            } else {
                                showAlert("Error", EditProfileAddressFragment.this.getString(R.string.location_retrieving_error));
                            }
                        } else {
                            showAlert("Error", resp.getErrorMessage());
                        }
                    } else {
                        showAlert("Error", response.message());
                    }
                }

                @Override
                public void onFailure(Call<GetZipcodeResponse> call, Throwable t) {
                    hideProgressDialog();
                    if (getActivity() == null) return;
                    t.printStackTrace();
                    showAlert("Error", t.getMessage());
                }
            });
        }

    }

    /**
     * Search place
     */
    private void serviceGetPlace(String keyword) {

        // No progress dialog is shown for searches, and the callbacks never hide one.
        Call<GA_AutocompletePlaceResponse> callServer = GoogleApiClient.getService().getAutocompletePlace(keyword, getString(R.string.api_key_google_map));
        callServer.enqueue(new Callback<GA_AutocompletePlaceResponse>() {
            @Override
            public void onResponse(Call<GA_AutocompletePlaceResponse> call, Response<GA_AutocompletePlaceResponse> response) {
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    GA_AutocompletePlaceResponse resource = response.body();
                    if (resource.isSuccessful()) {
                        ArrayList<GA_Prediction> array = resource.getPredictions();


                        try {
                            // Drops the last comma-separated part of each description, e.g. "Main
                            // St, Springfield, USA" becomes "Main St, Springfield". A description
                            // with no comma makes substring throw; the catch stops the loop, so
                            // the later predictions keep their full text.
                            for (GA_Prediction pre : array) {
                                String description = pre.getDescription();
                                pre.setDescription(description.substring(0, description.lastIndexOf(",")));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // Shown even if trimming stopped early, so some rows may be trimmed and
                        // others not.
                        adapter.setPredictions(resource.getPredictions());
                        adapter.notifyDataSetChanged();
                    } else if (resource.isNoResults()) {
                        // A no-results status empties the list rather than showing an alert.
                        adapter.clearData();
                    } else {
                        showAlert("Error", resource.getErrorMessage());
                    }
                } else {
                    showAlert("Error", response.message());
                }
            }

            @Override
            public void onFailure(Call<GA_AutocompletePlaceResponse> call, Throwable t) {
                if (getActivity() == null) return;
                showAlert("Error", t.getMessage());
            }
        });
    }

    /**
     * Scans results in order, and each result's components in order, writing into the shared
     * location field. It returns that field at the first postal_code component, so later
     * components and later results are not read. Country and city take the long name, state the
     * short name. For example, locality "Springfield", administrative_area_level_1 "IL" and
     * postal_code "62701" give city Springfield, state IL and zip 62701. With no postal code it
     * returns null, but fields already written stay on the shared object.
     */
    private Location setLocationInfo(ArrayList<GA_Result> results) {
        for (int i = 0; i < results.size(); i++) {
            ArrayList<GA_AddressComponent> list = results.get(i).getAddressComponents();
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).getTypes().contains("country")) {
                    location.setCountry(list.get(j).getLongName());
                }
                if (list.get(j).getTypes().contains("administrative_area_level_1")) {
                    location.setState(list.get(j).getShortName());
                }
                if (list.get(j).getTypes().contains("locality")) {
                    location.setCity(list.get(j).getLongName());
                }
                // administrative_area_level_2 fills the city only while no city is set. A locality
                // seen earlier wins over it, and a locality seen later overwrites it.
                if (location.getCity() == null && TextUtils.isEmpty(location.getCity()) && list.get(j).getTypes().contains("administrative_area_level_2")) {
                    location.setCity(list.get(j).getLongName());
                }
                if (list.get(j).getTypes().contains("postal_code")) {
                    location.setZipCode(list.get(j).getLongName());
                    return location;
                }
            }
        }
        return null;
    }

    @Override
    public void onClickItemTextListener(Object obj, int pos, int type) {

        // Items in this list are autocomplete predictions, so the cast relies on setPredictions
        // being the only data source.
        final GA_Prediction prediction = (GA_Prediction) obj;

        Call<GA_PlaceDetailResponse> callServer = GoogleApiClient.getService().getDetailPlace(prediction.getPlaceId(), getString(R.string.api_key_google_map));
        callServer.enqueue(new Callback<GA_PlaceDetailResponse>() {
            @Override
            public void onResponse(Call<GA_PlaceDetailResponse> call, Response<GA_PlaceDetailResponse> response) {
                if (getActivity() == null) return;

                if (response.isSuccessful()) {
                    GA_PlaceDetailResponse resourse = response.body();
                    if (resourse.isSuccessful()) {
                        if (resourse.getResult().getGeometry().getLocation() != null) {
                            // Replaces the shared location with the object from the place details,
                            // so any address parts from an earlier flow are dropped.
                            location = resourse.getResult().getGeometry().getLocation();
                            location.setLat(resourse.getResult().getGeometry().getLocation().getLat());
                            location.setLng(resourse.getResult().getGeometry().getLocation().getLng());
                            // The label is the prediction's structured main text, not the trimmed
                            // description shown in the list.
                            location.setAddressLabel(prediction.getStructuredFormatting().getMainText());
                            // Starts the reverse-geocoding request. That step shows the progress
                            // dialog, fills the address parts and, on success, closes the screen.
                            getLocationInfo(location);
                        } else {
                            showAlert("Illegal State", getString(R.string.illegal_state));
                        }
                    } else if (resourse.isNoResults()) {
                        // A no-results status clears the list instead of alerting, matching the
                        // search handling.
                        hideProgressDialog();
                        adapter.clearData();
                    } else {
                        hideProgressDialog();
                        showAlert("Error", resourse.getErrorMessage());
                    }
                } else {
                    hideProgressDialog();
                    showAlert("Error", response.message());
                }
            }

            @Override
            public void onFailure(Call<GA_PlaceDetailResponse> call, Throwable t) {
                hideProgressDialog();
                if (getActivity() == null) return;
                showAlert("Error", t.getMessage());
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClickCurrentLocation() {
        // Same entry point as the permission callback below.
        callGoogleApi();
    }

    private void callGoogleApi() {
        // Without a GPS fix, the last position stored in AppPreference is used instead, which may
        // be stale or 0,0.
        if (gpsTracker.canGetLocation()) {
            lat = gpsTracker.getLatitude();
            lng = gpsTracker.getLongitude();
        } else {
            lat = AppPreference.INSTANCE.getLastLat();
            lng = AppPreference.INSTANCE.getLastLng();
        }

        // String.valueOf keeps full double precision, e.g. "51.5074,-0.1278".
        String coordinate = String.valueOf(lat) + "," + String.valueOf(lng);

        Call<GetZipcodeResponse> callServer = GoogleApiClient.getService().getZipcode(coordinate, getString(R.string.api_key_google_map));
        callServer.enqueue(new Callback<GetZipcodeResponse>() {
            @Override
            public void onResponse(Call<GetZipcodeResponse> call, Response<GetZipcodeResponse> response) {
                hideProgressDialog();
                if (getActivity() == null) return;

                if (response.isSuccessful()) {
                    GetZipcodeResponse resp = response.body();
                    if (resp.isSuccessfull()) {
                        // setLocation builds a fresh object, so nothing from an earlier search
                        // carries over.
                        location = setLocation(resp.getResults());
                        if (location == null) {
                            showAlert("Illegal State", getString(R.string.illegal_state));
                        } else {
                            // Label from the parsed parts, e.g. "Springfield, IL, 62701". A
                            // missing part shows as "null" in the text.
                            location.setAddressLabel(location.getCity() + ", " + location.getState() + ", " + location.getZipCode());
                            // The reverse-geocoded Location carries no coordinates, so the ones
                            // that were queried are copied onto it.
                            location.setLat(lat);
                            location.setLng(lng);
                            // Sends a second reverse-geocoding request for the same coordinates.
                            // getLocationInfo parses it into this object again and, on success,
                            // pops the screen and posts the Location. If both coordinates are 0,
                            // nothing further happens.
                            getLocationInfo(location);
                        }
                    } else {
                        // Retry reruns callGoogleApi from the start, re-reading the GPS or stored
                        // position. Ok just dismisses the alert.
                        showAlert("Location Error", getString(R.string.location_retrieving_error), "Retry", "Ok", new AlertListener() {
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
                    // Same retry prompt for a non-2xx HTTP response as for an unsuccessful service
                    // status.
                    showAlert("Location Error", getString(R.string.location_retrieving_error), "Retry", "Ok", new AlertListener() {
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
                if (getActivity() == null) return;
                showAlert(EditProfileAddressFragment.this.getString(R.string.failure), t.getMessage());
            }
        });
    }

    /**
     * Runs the current-position lookup again for any request code and any grant result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        callGoogleApi();
    }

    /**
     * Works like setLocationInfo but returns a new Location: null results give null, and each
     * result starts from an empty object, so parts from a result without a postal code do not leak
     * into the next one. The returned object has no coordinates or label; callGoogleApi adds
     * those.
     */
    private Location setLocation(ArrayList<GA_Result> results) {
        if (results == null) {
            return null;
        }
        for (int i = 0; i < results.size(); i++) {
            ArrayList<GA_AddressComponent> list = results.get(i).getAddressComponents();
            Location location = new Location();
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).getTypes().contains("country")) {
                    location.setCountry(list.get(j).getLongName());
                }
                if (list.get(j).getTypes().contains("administrative_area_level_1")) {
                    location.setState(list.get(j).getShortName());
                }
                if (list.get(j).getTypes().contains("locality")) {
                    location.setCity(list.get(j).getLongName());
                }
                if (location.getCity() == null && TextUtils.isEmpty(location.getCity()) && list.get(j).getTypes().contains("administrative_area_level_2")) {
                    location.setCity(list.get(j).getLongName());
                }
                if (list.get(j).getTypes().contains("postal_code")) {
                    location.setZipCode(list.get(j).getLongName());
                    return location;
                }
            }
        }
        return null;
    }

    @Override
    public void onFoundLocation() {

    }
}
