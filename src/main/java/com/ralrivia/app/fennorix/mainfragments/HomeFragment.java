package com.ralrivia.app.fennorix.mainfragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralrivia.app.fennorix.MainActivity;
import com.ralrivia.app.fennorix.R;
import com.ralrivia.app.fennorix.details.shops.CityActivity;
import com.ralrivia.app.fennorix.models.City;
import com.ralrivia.app.fennorix.models.Shop;
import com.ralrivia.app.fennorix.networking.ApolloService;
import com.ralrivia.app.fennorix.utilities.Utils;
import com.ralrivia.app.fennorix.utilities.networkutils.ConnectStateChangeListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.PlaceDetectionClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.List;

public class HomeFragment extends Fragment implements OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener, ConnectStateChangeListener, View.OnClickListener {
    private static final int SHOP_FILTER = 0;
    private static final int WORKSHOP_FILTER = 1;
    BroadcastReceiver resultReceiver;
    Handler mainHandler;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    // The geographical location where the device is currently located. That is, the last-known
    // location retrieved by the Fused Location Provider.
    private Location mLastKnownLocation;
    private boolean mLocationPermissionGranted = true;
    private final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    // A default location to use when the device location is not available.
    private LatLng mDefaultLocation = new LatLng(24.4000, 46.71667);
    private GeoDataClient mGeoDataClient;
    private PlaceDetectionClient placeDetectionClient;
    private GoogleMap googleMap;
    private int filterType = SHOP_FILTER;
    private List<City> cities;
    private List<Shop> shops;
    private List<Shop> workshops;
    private boolean mapDataReady = false;
    private boolean processingMapData = false;
    private Button shopButton;
    private Button workshopButton;

    public HomeFragment() {
        // Required empty public constructor

        // Define a broadCastReceiver that will listen for messages from apolloService
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // If the result is from getting all shops/all workshops
                if (intent.getExtras().containsKey("shop_key")) {
                    if (shops == null)
                        shops = (List<Shop>) intent.getSerializableExtra("shop_key");
                    if (workshops == null)
                        workshops = (List<Shop>) intent.getSerializableExtra("workshop key");
                }
                // If the result is from getting all cities, save the result in cities list
                else if (intent.getExtras().containsKey("get_all_cities")) {
                    if (cities == null)
                        cities = (List<City>) intent.getExtras().getSerializable("result_key");
                }
                // If we have all needed data, prepare it for the google map, else do nothing and
                // wait the rest
                if (cities != null && shops != null && workshops != null) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            prepareMapData();
                        }
                    });
                    thread.start();
                }
            }
        };
    }

    public static HomeFragment newInstance(Bundle args) {
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        shopButton = rootView.findViewById(R.id.shopFilterButton);
        workshopButton = rootView.findViewById(R.id.workshopFilterButton);
        shopButton.setOnClickListener(this);
        workshopButton.setOnClickListener(this);
        filterType = Utils.getMapFilterType(getActivity());
        if (filterType == SHOP_FILTER)
            setShopTypeButtonSelected();
        else if (filterType == WORKSHOP_FILTER)
            setWorkshopTypeButtonSelected();
        mainHandler = new Handler(Looper.getMainLooper());
        //Get map fragment and request notification when it is ready to be used
        SupportMapFragment mapFragment = (SupportMapFragment)
                getChildFragmentManager().findFragmentById(R.id.mapFragment);

        //Ask for location permission if it was not granted before
        getLocationPermission();

        /* If the arguments carry city data, the needed data is already available in the bundle. */
        if (getArguments() != null) {
            if (getArguments().containsKey("get_all_cities")) {
                cities = (List<City>) getArguments().getSerializable("get_all_cities");
                shops = (List<Shop>) getArguments().getSerializable("shop_key");
                workshops = (List<Shop>) getArguments().getSerializable("workshop key");
            }
        }
        // Now we want to check if we have all data that needed and prepare them or get it if needed
        if (cities != null && shops != null && workshops != null) {
            //If we already have all data ready to be used by the map, do it in a separate thread
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    prepareMapData();
                }
            });
            thread.start();
        }
        // Otherwise, start the service and request it to download all needed data.
        else {
            //Ask ApolloService to fetch all needed data
            Intent getData = new Intent(getActivity(), ApolloService.class);
            getData.putExtra("job type key", "get services");
            getActivity().startService(getData);
        }
        //Initialize other services
        mGeoDataClient = Places.getGeoDataClient(getActivity());
        placeDetectionClient = Places.getPlaceDetectionClient(getActivity());
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());
        // Get request for the map fragment to be ready
        mapFragment.getMapAsync(this);
        return rootView;
    }

    private void setShopTypeButtonSelected() {
        shopButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorTransparentYellow));
        workshopButton.setBackgroundColor(Color.TRANSPARENT);
    }

    private void setWorkshopTypeButtonSelected() {
        workshopButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorTransparentYellow));
        shopButton.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Add every shop to its city
     * Add every workshop to its city
     * If googleMap is ready, add markers
     * Synchronized, as onMapReady is: the receivers' threads and the map's callback take turns, so
     * the data is prepared once and the markers are added by exactly one of them.
     */
    private synchronized void prepareMapData() {
        //If the mapData wasn't ready and isn't processing
        if (!mapDataReady && !processingMapData) {
            processingMapData = true;
            for (Shop shop : shops) {
                for (City city : cities) {
                    if (city.getId().equals(shop.getCityId())) {
                        city.addShop(shop);
                        break;
                    }
                }
            }

            for (Shop workshop : workshops) {
                for (City city : cities) {
                    if (city.getId().equals(workshop.getCityId())) {
                        city.addWorkshop(workshop);
                        break;
                    }
                }
            }

            if (googleMap != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (filterType == WORKSHOP_FILTER) {
                            addWorkshopsToMap();
                        } else if (filterType == SHOP_FILTER) {
                            addShopsToMap();
                        }
                    }
                });
            }
            mapDataReady = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(resultReceiver);
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.removeConnectionStateListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(resultReceiver, new IntentFilter(ApolloService.SEND_RESULT_ACTION));
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.addConnectionStateListener(this);
        }
        if (shops == null) {
            Intent getAllShops = new Intent(getActivity(), ApolloService.class);
            getAllShops.putExtra("job type key", "get all shops");
            getActivity().startService(getAllShops);
        }
    }

    private void showTheNetworkSucks(View parent) {
        Snackbar snackbar = Snackbar.make(parent, R.string.connectivity, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    public boolean isInternetAvailable() {
        try {
            InetAddress ipAddr = InetAddress.getByName("google.com");
            return !ipAddr.equals("");

        } catch (Exception e) {
            return false;
        }
    }

    private void getLocationPermission() {
        /*
         * Request location permission, so that we can get the location of the
         * device. The result of the permission request is handled by a callback,
         * onRequestPermissionsResult.
         */
        if (ContextCompat.checkSelfPermission(getContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
        } else {
            mLocationPermissionGranted = false;
            requestPermissions(
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        mLocationPermissionGranted = false;
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLocationPermissionGranted = true;
                }
            }
        }
        // before the map has loaded, onMapReady does it
        if (googleMap != null) getDeviceLocation();
    }

    /**
     * Gets the current location of the device, and positions the map's camera.
     */
    private void getDeviceLocation() {
        /*
         * Get the best and most recent location of the device, which may be null in rare
         * cases when a location is not available.
         */
        try {
            if (mLocationPermissionGranted) {
                Task<Location> locationResult = mFusedLocationProviderClient.getLastLocation();
                locationResult.addOnCompleteListener(getActivity(), new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        if (task.isSuccessful()) {
                            // Set the map's camera position to the current location of the device.
                            mLastKnownLocation = task.getResult();
                            if (mLastKnownLocation == null) {
                                Log.d("Constraints", "Current location is null. Using defaults.");
                                Log.e("Constraints", "Exception: %s", task.getException());
                                mDefaultLocation = new LatLng(24.4000, 46.71667);
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mDefaultLocation, 16));
                                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                            } else {
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                        new LatLng(mLastKnownLocation.getLatitude(),
                                                mLastKnownLocation.getLongitude()), 16));
                            }
                        } else {
                            Log.d("Constraints", "Current location is null. Using defaults.");
                            Log.e("Constraints", "Exception: %s", task.getException());
                            mDefaultLocation = new LatLng(24.4000, 46.71667);
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mDefaultLocation, 16));
                            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                        }
                    }
                });
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    private void addMarker(City city) {
        if (city.getLatitude() == null || city.getLongitude() == null) {
            return;
        }
        LatLng position = new LatLng(Double.parseDouble(city.getLatitude()),
                Double.parseDouble(city.getLongitude()));
        int markerResId = -1;
        if (filterType == SHOP_FILTER) {
            markerResId = R.drawable.store_marker;
        } else if (filterType == WORKSHOP_FILTER) {
            markerResId = R.drawable.workshop_marker;
        }
        Marker marker = googleMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(markerResId))
                .title(city.getTitle())
                .position(position));
        marker.setTag(city);
    }

    @Override
    public synchronized void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mDefaultLocation, 5));
        googleMap.setOnMarkerClickListener(this);
        // With the permission granted before, the camera goes to the device now that there is a map
        if (mLocationPermissionGranted) getDeviceLocation();
        if (mapDataReady) {
            if (filterType == WORKSHOP_FILTER) {
                addWorkshopsToMap();
            } else if (filterType == SHOP_FILTER) {
                addShopsToMap();
            }
        } else if (!processingMapData) {
            //If we already have all data, prepare it for the map
            if (cities != null && shops != null && workshops != null) {
                prepareMapData();
            }
            // Otherwise, start the service and request it to download all needed data.
            else {
                //Ask ApolloService to fetch all needed data
                Intent getData = new Intent(getActivity(), ApolloService.class);
                getData.putExtra("job type key", "get services");
                getActivity().startService(getData);
            }
        }
    }

    private void addWorkshopsToMap() {
        if (cities != null) {
            for (City city : cities) {
                //If the city has workshops, then add it to the map
                if (city.getWorkshops().size() > 0) {
                    addMarker(city);
                }
            }
        }
    }

    private void addShopsToMap() {
        if (cities != null) {
            for (City city : cities) {
                //If the city has shops, then add it to the map
                if (city.getShops().size() > 0) {
                    addMarker(city);
                }
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Intent intent = new Intent(getActivity(), CityActivity.class);
        intent.putExtra("city_key", (Serializable) marker.getTag());
        startActivity(intent);
        return true;
    }

    @Override
    public void onConnectedListener() {
        Intent getData = new Intent(getActivity(), ApolloService.class);
        getData.putExtra("job type key", "get services");
        getActivity().startService(getData);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shopFilterButton:
                if (filterType != SHOP_FILTER) {
                    filterType = SHOP_FILTER;
                    Utils.setMapFilterType(getActivity(), SHOP_FILTER);
                    //Clear all markers from the map; before the map has loaded, onMapReady adds them
                    if (googleMap != null) googleMap.clear();
                    setShopTypeButtonSelected();
                    if (googleMap != null) addShopsToMap();
                }
                break;
            case R.id.workshopFilterButton:
                if (filterType != WORKSHOP_FILTER) {
                    filterType = WORKSHOP_FILTER;
                    Utils.setMapFilterType(getActivity(), WORKSHOP_FILTER);
                    //Clear all markers from the map; before the map has loaded, onMapReady adds them
                    if (googleMap != null) googleMap.clear();
                    setWorkshopTypeButtonSelected();
                    if (googleMap != null) addWorkshopsToMap();
                }
                break;
        }
    }
}
