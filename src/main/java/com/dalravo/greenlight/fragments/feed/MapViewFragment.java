/*
 * Shows a list of dispensaries as pins on a Google map above a ViewPager of cards, and keeps the
 * current card and the highlighted pin in step. onViewCreated builds the list, merging in an
 * optional selected dispensary, binds the pager, then starts the map asynchronously. Once the map
 * is ready and location permission is held, setupGoogleMap draws one marker per dispensary in list
 * order, so a marker's index equals its pager position, and centres on the current page. Page
 * changes re-icon the markers and move the camera, and marker taps select the matching page. The
 * MapView receives the fragment's lifecycle calls, and a search pin is added when the map was
 * opened from a search.
 */
package com.dalravo.greenlight.fragments.feed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dalravo.greenlight.R;
import com.dalravo.greenlight.adapters.ViewPagerMapView;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.manager.Constants;
import com.dalravo.greenlight.objects.Dispensary;
import com.dalravo.greenlight.utils.CommonMethod;
import com.dalravo.greenlight.views.NavigationTopBar;

import java.util.ArrayList;

public class MapViewFragment extends com.dalravo.greenlight.fragments.BaseFragment implements View.OnClickListener {

    private MapView mapView;
    private GoogleMap mGoogleMap;

    private View viewArrowLeft, viewArrowRight;

    private ViewPager viewPager;
    private ViewPagerMapView viewPagerAdapter;
    /**
     * Holds one Marker per dispensary in the same order as dispensaries; onPageSelected and
     * getMarkerPosition rely on index i of one matching index i of the other.
     */
    private ArrayList<Marker> markers;
    /**
     * The dispensary of the last selected page; it is set in onPageSelected and used there to aim
     * the camera.
     */
    private Dispensary mdispensaryPicked;

    private NavigationTopBar navigationTopBar;

    /**
     * Input param
     **/
    private Dispensary dispensary;
    /**
     * This same list object is given to the pager adapter and walked to draw the markers.
     */
    private ArrayList<Dispensary> dispensaries;

    //if view this map by search or not
    private boolean searched = false;


    /**
     * Arguments live in fields, not a Bundle. A null selection leaves dispensary null, so initView
     * neither merges it nor moves the pager, and page 0 stays current.
     */
    public static MapViewFragment newInstance(ArrayList<Dispensary> dispensaries,
                                              Dispensary dispensarySelected,
                                              boolean searched) {
        MapViewFragment mapViewFragment = new MapViewFragment();

        mapViewFragment.dispensaries = dispensaries;
        if (dispensarySelected != null) {
            mapViewFragment.dispensary = dispensarySelected;
        }
        mapViewFragment.searched = searched;
        return mapViewFragment;
    }

    public MapViewFragment() {
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_view, container, false);
        return view;
    }

    @Override
    public void onNavigationUpdate(NavigationTopBar navigationTopBar) {
        super.onNavigationUpdate(navigationTopBar);

        navigationTopBar.getLeftButton().setVisibility(View.VISIBLE);
        navigationTopBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack(R.anim.slide_from_right_out);

            }
        });
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView must run first: it assigns mapView, viewPager and markers, which initMapView,
        // the page listener and the map callback all use.
        initView(view);
        initMapView(savedInstanceState);
        setViewPagerListener();

        //set pin for search location
        if (searched) {
            // The search pin is added in its own getMapAsync callback and is not stored in
            // markers, so paging and tap handling never touch it.
            setPínSearchLocation(CommonMethod.getLatSearch(), CommonMethod.getLngSeach());
        }
    }

    private void setViewPagerListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position indexes both lists; for example, swiping to page 2 highlights
                // markers.get(2) and gives every other marker the plain icon with its window
                // hidden.
                mdispensaryPicked = dispensaries.get(position);
                for (Marker marker : markers) {
                    if (markers.indexOf(marker) == position) {
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.placeholder_selected));
                        marker.showInfoWindow();
                    } else {
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.placeholder));
                        marker.hideInfoWindow();
                    }
                }

                zoomCamera(mdispensaryPicked.getLat(), mdispensaryPicked.getLng());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initMapView(@Nullable Bundle savedInstanceState) {
        // MapView needs onCreate with the saved state before getMapAsync; the lifecycle overrides
        // below forward the later calls.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mGoogleMap) {
                setupGoogleMap(mGoogleMap);
            }
        });
    }

    private void setupGoogleMap(GoogleMap mGoogleMap) {
        this.mGoogleMap = mGoogleMap;
        this.mGoogleMap.getUiSettings().setCompassEnabled(false);
        this.mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        this.mGoogleMap.getUiSettings().setZoomGesturesEnabled(true);
        this.mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        this.mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);

        // Without either location permission it requests both and returns before the my-location
        // layer or any marker is set up.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, Constants.PERMISSION_LOCATION);
            return;
        }
        this.mGoogleMap.setMyLocationEnabled(true);


        // initView has already moved the pager to the preselected dispensary, so that one gets the
        // selected icon; with no preselection this is 0.
        final int positionPicked = viewPager.getCurrentItem();
        // Clearing both first lets a repeated call draw a fresh set while markers stays
        // index-aligned with dispensaries.
        markers.clear();
        this.mGoogleMap.clear();
        Marker marker;

        // Markers are added in list order; the two branches differ only in the icon.
        for (int i = 0; i < dispensaries.size(); i++) {
            if (i != positionPicked) {
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(new LatLng(dispensaries.get(i).getLat(), dispensaries.get(i).getLng()))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.placeholder))
                        .title(dispensaries.get(i).getDispName())
                        .snippet(dispensaries.get(i).getAddressLabel());
                marker = this.mGoogleMap.addMarker(markerOptions);
            } else {
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(new LatLng(dispensaries.get(i).getLat(), dispensaries.get(i).getLng()))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.placeholder_selected))
                        .title(dispensaries.get(i).getDispName())
                        .snippet(dispensaries.get(i).getAddressLabel());
                marker = this.mGoogleMap.addMarker(markerOptions);
            }

            markers.add(marker);
        }

        // This needs at least one dispensary; with an empty list get(positionPicked) throws
        // IndexOutOfBoundsException.
        zoomCamera(dispensaries.get(positionPicked).getLat(), dispensaries.get(positionPicked).getLng());
        final Handler handler = new Handler();
        // The selected pin's info window is opened 1500 ms later, after the 500 ms camera
        // animation started by zoomCamera.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                markers.get(positionPicked).showInfoWindow();
            }
        }, 1500);

        this.mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Every marker is reset first so only the tapped one stays highlighted; if the
                // page then changes, onPageSelected repeats the highlighting and moves the camera.
                for (Marker marker_ : markers) {
                    marker_.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.placeholder));
                    marker_.hideInfoWindow();
                }
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.placeholder_selected));
                marker.showInfoWindow();
                viewPager.setCurrentItem(getMarkerPosition(marker), true);
                // Returning true consumes the tap, so the map's default centring and info-window
                // handling for the marker is skipped.
                return true;
            }
        });
    }

    private void initView(View view) {

        // A null list becomes empty so the adapter and the marker loop always get a list.
        if (dispensaries == null) {
            dispensaries = new ArrayList<>();
        }
        /** Replace the matching dispensary, or add it when the list is empty **/
        if (dispensary != null) {
            if (dispensaries.size() == 0) dispensaries.add(dispensary);
            else {
                for (Dispensary _dispensary : dispensaries) {
                    // With a non-empty list the given dispensary only replaces the entry with the
                    // same id; it is never appended.
                    if (_dispensary.getDispId() == dispensary.getDispId()) {
                        dispensaries.set(dispensaries.indexOf(_dispensary), dispensary);

                        break;
                    }
                }
            }
        }

        viewArrowLeft = view.findViewById(R.id.arrowLeft);
        viewArrowRight = view.findViewById(R.id.arrowRight);
        viewArrowLeft.setOnClickListener(this);
        viewArrowRight.setOnClickListener(this);

        mapView = (MapView) view.findViewById(R.id.mapView);
        viewPager = (ViewPager) view.findViewById(R.id.viewPagerMapView);

        /** Setup navigation bar **/
        navigationTopBar = new NavigationTopBar(findViewById(R.id.navigation_bar));
        onNavigationUpdate(navigationTopBar);

        // Both are created only once per fragment instance and reused when the view is rebuilt.
        if (viewPagerAdapter == null) {
            viewPagerAdapter = new ViewPagerMapView(getChildFragmentManager());
        }
        viewPagerAdapter.setDispensaries(dispensaries);
        if (markers == null) {
            markers = new ArrayList<>();
        }
        viewPager.setAdapter(viewPagerAdapter);
        if (dispensary != null) {
            // indexOf finds the selected dispensary by equals; jumping without animation sets the
            // current item before the map callback reads it.
            viewPager.setCurrentItem(dispensaries.indexOf(dispensary), false);
        }

    }

    private void zoomCamera(double latpress, double lngPress) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(latpress, lngPress));

        // Centres on the point at zoom level 12 with a 500 ms animation and no completion
        // callback.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latpress, lngPress), 12);
        mGoogleMap.animateCamera(cameraUpdate, 500, null);
    }

    @Override
    public void onResume() {

        // Here the MapView is resumed before super.onResume, while onPause, onDestroy and
        // onLowMemory call super first and then forward to the MapView.
        mapView.onResume();

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();


        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        mapView.onLowMemory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrowLeft:
                // Moves back one page from page 1 or above, for example 3 to 2; on page 0 it does
                // nothing.
                if (viewPager.getCurrentItem() >= 1) viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                break;
            case R.id.arrowRight:
                // Advances one page while the current index is below the adapter count; for
                // example, with 5 cards page 2 goes to 3.
                if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount()) viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                break;
        }
    }

    private void setPínSearchLocation(final double lat, final double lng) {
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // A marker with the default icon and no title, added on the map instance the
                // callback supplies.
                googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)));
            }
        });
    }

    /**
     * Finds the tapped marker's index by matching both position and title. The first match wins
     * when two dispensaries share both, and 0 is returned when none matches.
     */
    private int getMarkerPosition(Marker marker) {
        LatLng target = marker.getPosition();
        for (Marker _marker : markers) {
            if (_marker.getPosition().equals(target) && _marker.getTitle().equals(marker.getTitle())) return markers.indexOf(_marker);
        }
        return 0;
    }

}
