/*
 * Lets the user narrow products by service category, country and brand through three spinners,
 * then asks ApolloService for the matching products and closes. Each spinner lists a blank first
 * entry followed by the names from the list passed to the constructor, so position 0 means no
 * filter and position n means list item n - 1. On submit, three blank spinners send a "get all
 * products" job; otherwise a SearchParams holding only the chosen ids goes out as a "get products"
 * job.
 */
package com.ralrivia.app.fennorix.details;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.ralrivia.app.fennorix.R;
import com.ralrivia.app.fennorix.models.Brand;
import com.ralrivia.app.fennorix.models.Category;
import com.ralrivia.app.fennorix.models.City;
import com.ralrivia.app.fennorix.models.SearchParams;
import com.ralrivia.app.fennorix.networking.ApolloService;

import java.util.ArrayList;
import java.util.List;

public class FilterDialog extends Dialog implements View.OnClickListener {

    private Spinner countrySpinner;

    private Spinner serviceSpinner;

    private Spinner brandSpinner;

    private Button submitButton;

    /**
     * These lists stay in the same order as the spinner entries built from them, which the
     * position lookups in onClick rely on.
     */
    private List<City> countries;

    private List<Category> categories;

    private List<Brand> brands;

    public FilterDialog(@NonNull Context context, List<City> countries, List<Category> categories, List<Brand> brands) {
        super(context);
        this.countries = countries;
        this.categories = categories;
        this.brands = brands;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.filter_dialog_layout);

        countrySpinner = findViewById(R.id.countrySpinner);
        serviceSpinner = findViewById(R.id.serviceSpinner);
        brandSpinner = findViewById(R.id.brandSpinner);

        setServiceAdapter();
        setCountryAdapter();
        setBrandAdapter();

        submitButton = findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this);
    }

    private void setServiceAdapter() {
        List<String> names = new ArrayList<>();
        // The blank entry at position 0 stands for no service filter.
        names.add("");
        for (Category c : categories)
            names.add(c.getName());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getContext(), android.R.layout.simple_dropdown_item_1line, names);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        serviceSpinner.setAdapter(adapter);
    }

    private void setCountryAdapter() {
        List<String> names = new ArrayList<>();
        names.add("");
        for (City c : countries)
            names.add(c.getTitle());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getContext(), android.R.layout.simple_dropdown_item_1line, names);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        countrySpinner.setAdapter(adapter);
    }

    private void setBrandAdapter() {
        List<String> names = new ArrayList<>();
        names.add("");
        for (Brand brand : brands)
            names.add(brand.getName());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getContext(), android.R.layout.simple_dropdown_item_1line, names);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        brandSpinner.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int servicePosition = serviceSpinner.getSelectedItemPosition();
        int countryPosition = countrySpinner.getSelectedItemPosition();
        int brandPosition = brandSpinner.getSelectedItemPosition();

        // Only all three blank counts as no filter; choosing any one spinner switches to a
        // filtered search.
        if (servicePosition == 0 && countryPosition == 0 && brandPosition == 0) {
            Intent service = new Intent(getContext(), ApolloService.class);
            service.putExtra("job type key", "get all products");
            getContext().startService(service);
        } else {
            SearchParams params = new SearchParams();
            if (servicePosition > 0)
                params.setServiceId(Long.parseLong(categories.get(servicePosition - 1).getId()));
            if (countryPosition > 0)
                params.setCountryId(Long.parseLong(countries.get(countryPosition - 1).getId()));
            if (brandPosition > 0)
                params.setBrandId(Long.parseLong(brands.get(brandPosition - 1).getId()));
            Intent service = new Intent(getContext(), ApolloService.class);
            service.putExtra("job type key", "get products");
            // SearchParams is passed as an extra under "Search products"; fields whose spinner
            // stayed blank are left unset.
            service.putExtra("Search products", params);
            getContext().startService(service);
        }
        // Dismissed right after the request starts; this dialog receives nothing back from the
        // service.
        dismiss();
    }
}
