/*
 * Runs a search screen where five searchable spinners (country, service, brand, year, model)
 * collect choices that are sent to ApolloService as a product search. The lists behind the
 * spinners come either from the fragment arguments or from result broadcasts, and each adapter
 * puts a blank first row, so spinner position i maps to list index i - 1. Choosing a brand fills
 * the model spinner from that brand's own models. The broadcast receiver and the connection
 * listener are registered in onResume and removed in onPause, and while registered a missing list
 * or a regained connection starts a "GET SEARCH" job. A broadcast carrying a "Search products"
 * extra opens DetailsActivity with that broadcast's extras.
 */
package com.ralrivia.app.fennorix.mainfragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.ralrivia.app.fennorix.MainActivity;
import com.ralrivia.app.fennorix.R;
import com.ralrivia.app.fennorix.details.DetailsActivity;
import com.ralrivia.app.fennorix.models.Brand;
import com.ralrivia.app.fennorix.models.CarModel;
import com.ralrivia.app.fennorix.models.Category;
import com.ralrivia.app.fennorix.models.City;
import com.ralrivia.app.fennorix.models.SearchParams;
import com.ralrivia.app.fennorix.models.Year;
import com.ralrivia.app.fennorix.networking.ApolloService;
import com.ralrivia.app.fennorix.utilities.networkutils.ConnectStateChangeListener;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment implements View.OnClickListener, ConnectStateChangeListener {
    private SearchableSpinner serviceSpinner;
    private SearchableSpinner brandSpinner;
    private SearchableSpinner yearSpinner;
    private SearchableSpinner modelSpinner;
    private SearchableSpinner countrySpinner;
    Button searchButton;
    /**
     * Current selections. Each is null while its spinner shows the blank row, and onClick leaves a
     * null choice out of the search.
     */
    private City country;
    private Year year;
    private Category category;
    private Brand brand;
    private CarModel model;
    /**
     * Lists behind the spinners. Each is null until the arguments or a broadcast supply it, and
     * models is replaced whenever a brand is picked or cleared.
     */
    List<Category> categories;
    List<City> countries;
    List<Brand> brands;
    List<CarModel> models;
    List<Year> years;

    /**
     * Supplies the inflated layout. It is set in onAttach only when the host implements the
     * interface, and onCreateView calls it without a check, so the host must implement it.
     */
    private FragmentCreatedListener fragmentListener;

    public static SearchFragment newInstance(Bundle bundle) {
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Listens for ApolloService.SEND_RESULT_ACTION. The keys are tested in order and the first
     * match wins, so a broadcast with none of these keys does nothing. Each list branch replaces
     * its field and rebuilds only that spinner's adapter.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle.containsKey("get services")) {
                categories = (List<Category>) intent.getSerializableExtra("result_key");
                setServiceAdapter();
            } else if (bundle.containsKey("get brands")) {
                brands = (List<Brand>) intent.getSerializableExtra("result_key");
                setBrandAdapter();
            } else if (bundle.containsKey("get countries")) {
                countries = (List<City>) intent.getSerializableExtra("result_key");
                setCountryAdapter();
            } else if (bundle.containsKey("get years")) {
                years = (List<Year>) intent.getSerializableExtra("result_key");
                setYearAdapter();
            } else if (bundle.containsKey("Search products")) {
                // Forwards the whole extras bundle, so DetailsActivity reads the results under the
                // same keys the broadcast used.
                Intent detailsIntent = new Intent(getActivity(), DetailsActivity.class);
                detailsIntent.putExtras(bundle);
                getActivity().startActivity(detailsIntent);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments from newInstance can preload the lists. Each key, including "year key" with
        // its space, must match exactly the one used when the bundle was built, or that list stays
        // null.
        if (getArguments() != null) {
            countries = (List<City>) getArguments().getSerializable("city_key");
            categories = (List<Category>) getArguments().getSerializable("category_key");
            brands = (List<Brand>) getArguments().getSerializable("brands_key");
            years = (List<Year>) getArguments().getSerializable("year key");
        }
        if (context instanceof FragmentCreatedListener)
            fragmentListener = (FragmentCreatedListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is provided by the hosting activity
        View view = fragmentListener.getView(MainActivity.SEARCH_FRAGMENT);
        // Views are looked up in the host-provided layout, so these ids must exist there.
        countrySpinner = view.findViewById(R.id.countrySpinner);
        serviceSpinner = view.findViewById(R.id.serviceSpinner);
        brandSpinner = view.findViewById(R.id.brandSpinner);
        yearSpinner = view.findViewById(R.id.yearSpinner);
        modelSpinner = view.findViewById(R.id.modelSpinner);
        searchButton = view.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(this);
        // Each searchable spinner gets its dialog title and a close button label.
        serviceSpinner.setTitle(getString(R.string.select_a_service));
        yearSpinner.setTitle(getString(R.string.select_a_year));
        brandSpinner.setTitle(getString(R.string.select_a_brand));
        modelSpinner.setTitle(getString(R.string.select_a_model));
        countrySpinner.setTitle(getString(R.string.select_a_country));
        serviceSpinner.setPositiveButton(getString(R.string.close));
        yearSpinner.setPositiveButton(getString(R.string.close));
        brandSpinner.setPositiveButton(getString(R.string.close));
        modelSpinner.setPositiveButton(getString(R.string.close));
        countrySpinner.setPositiveButton(getString(R.string.close));

        // Fills the four spinners whose lists may already be loaded, and a null list shows only
        // the blank row. The model spinner gets its adapter only once the brand listener runs.
        setServiceAdapter();
        setBrandAdapter();
        setCountryAdapter();
        setYearAdapter();
        // Position 0 is the blank row and clears the choice. Any other position is shifted by one,
        // so position 3 picks countries.get(2).
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0) {
                    country = countries.get(i - 1);
                } else {
                    country = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Same shift as the country spinner, over categories.
        serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0) {
                    category = categories.get(i - 1);
                } else {
                    category = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Same shift, over years.
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0) {
                    year = years.get(i - 1);
                } else {
                    year = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Same shift, over models, which holds the chosen brand's list at this point.
        modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0) {
                    model = models.get(i - 1);
                } else {
                    model = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a brand swaps in that brand's model list and rebuilds the model spinner,
                // so model rows always come from the current brand.
                if (i != 0) {
                    brand = brands.get(i - 1);
                    models = brand.getModels();
                    setCarModelAdapter();
                } else {
                    brand = null;
                    // no brand, no models to choose from: the model spinner empties as well
                    models = null;
                    setCarModelAdapter();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver and listener are attached only
        // while the fragment is resumed.
        getActivity().unregisterReceiver(resultReceiver);
        // Only a MainActivity host keeps connection listeners, and other hosts skip this step.
        if (getActivity() instanceof MainActivity){
            MainActivity activity = (MainActivity) getActivity();
            activity.removeConnectionStateListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered before the job below is started, so its result broadcast can
        // be received.
        getActivity().registerReceiver(resultReceiver, new IntentFilter(ApolloService.SEND_RESULT_ACTION));
        if (getActivity() instanceof MainActivity){
            MainActivity activity = (MainActivity) getActivity();
            activity.addConnectionStateListener(this);
        }
        // One "GET SEARCH" request covers all four lists, and it is skipped only when every list
        // is already loaded.
        if (countries == null || categories == null || brands == null || years == null) {
            Intent intent = new Intent(getActivity(), ApolloService.class).putExtra("job type key", "GET SEARCH");
            getActivity().startService(intent);
        }
    }

    /**
     * Puts one shared adapter holding a single blank row on all five spinners at once.
     */
    private void setEmptyAdapter() {
        List<String> items = new ArrayList<>();
        items.add("");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(adapter);
        serviceSpinner.setAdapter(adapter);
        brandSpinner.setAdapter(adapter);
        modelSpinner.setAdapter(adapter);
        yearSpinner.setAdapter(adapter);
    }

    /**
     * Builds the rows as a blank placeholder followed by the titles in list order. For example,
     * cities [A, B] give ["", A, B], matching the i - 1 lookup in the country listener.
     */
    private void setCountryAdapter() {
        List<String> items = new ArrayList<>();
        items.add("");
        if (countries != null)
            for (City city : countries) {
                items.add(city.getTitle());
            }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(adapter);
    }

    /**
     * Same layout as the country rows, using category names.
     */
    private void setServiceAdapter() {
        List<String> items = new ArrayList<>();
        items.add("");
        if (categories != null)
            for (Category category : categories) {
                items.add(category.getName());
            }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        serviceSpinner.setAdapter(adapter);
    }

    /**
     * Same layout, using brand names, so brand position i maps to brands.get(i - 1).
     */
    private void setBrandAdapter() {
        List<String> items = new ArrayList<>();
        items.add("");
        if (brands != null)
            for (Brand brand : brands) {
                items.add(brand.getName());
            }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        brandSpinner.setAdapter(adapter);
    }

    /**
     * Same layout, using each Year's getYear text.
     */
    private void setYearAdapter() {
        List<String> items = new ArrayList<>();
        items.add("");
        if (years != null)
            for (Year year : years) {
                items.add(year.getYear());
            }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(adapter);
    }

    /**
     * With models null, as after clearing the brand, only the blank row remains.
     */
    private void setCarModelAdapter() {
        List<String> items = new ArrayList<>();
        items.add("");
        if (models != null)
            for (CarModel carModel : models) {
                items.add(carModel.getName());
            }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modelSpinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds SearchParams from the non-null selections only, so unselected fields keep whatever
     * SearchParams starts with. Country, service and brand ids are strings converted with
     * Long.parseLong, which throws NumberFormatException on non-numeric text. Year and model ids
     * are passed as they are. The request goes to ApolloService as a "get products" job, and its
     * outcome returns through resultReceiver.
     */
    @Override
    public void onClick(View view) {
        SearchParams searchParams = new SearchParams();
        if (country != null) {
            searchParams.setCountryId(Long.parseLong(country.getId()));
        }
        if (year != null) {
            searchParams.setYearId(year.getId());
        }
        if (category != null) {
            searchParams.setServiceId(Long.parseLong(category.getId()));
        }
        if (brand != null) {
            searchParams.setBrandId(Long.parseLong(brand.getId()));
        }
        if (model != null) {
            searchParams.setModelId(model.getId());
        }
        Intent searchIntent = new Intent(getActivity(), ApolloService.class);
        searchIntent.putExtra("Search products", searchParams);
        searchIntent.putExtra("job type key", "get products");
        getActivity().startService(searchIntent);
    }


    /**
     * Runs when MainActivity reports a regained connection, which happens only while the fragment
     * is resumed. Unlike onResume, it requests the lists even when all of them are already loaded.
     */
    @Override
    public void onConnectedListener() {
        Intent intent = new Intent(getActivity(), ApolloService.class).putExtra("job type key", "GET SEARCH");
        getActivity().startService(intent);
    }
}
