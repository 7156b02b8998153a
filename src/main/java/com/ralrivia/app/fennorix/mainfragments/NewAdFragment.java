/*
 * Lets a signed-in user create a new listing or edit an existing one, using text fields and five
 * searchable spinners whose lists come from the fragment arguments or from ApolloService result
 * broadcasts. The fragment starts ApolloService with a "job type key" extra, and a receiver
 * registered between onResume and onPause reads the results by checking which job key the extras
 * bundle carries. Spinner selections map back to model objects with an offset of one, because row
 * 0 of each adapter is a blank entry. Submitting builds a Product and hands it to the service, and
 * a circular reveal on the submit button shows that a request is in progress.
 */
package com.ralrivia.app.fennorix.mainfragments;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrivia.app.fennorix.MainActivity;
import com.ralrivia.app.fennorix.R;
import com.ralrivia.app.fennorix.SignInActivity;
import com.ralrivia.app.fennorix.models.Brand;
import com.ralrivia.app.fennorix.models.CarModel;
import com.ralrivia.app.fennorix.models.Category;
import com.ralrivia.app.fennorix.models.City;
import com.ralrivia.app.fennorix.models.Product;
import com.ralrivia.app.fennorix.models.Year;
import com.ralrivia.app.fennorix.networking.ApolloService;
import com.ralrivia.app.fennorix.utilities.UserPreferences;
import com.ralrivia.app.fennorix.utilities.networkutils.ConnectStateChangeListener;
import com.bumptech.glide.Glide;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.PlaceDetectionClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.mlsdev.rximagepicker.RxImagePicker;
import com.mlsdev.rximagepicker.Sources;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class NewAdFragment extends Fragment
    implements View.OnClickListener, ConnectStateChangeListener {
  /**
   * Selected country, or null while the blank row is chosen; it also supplies the currency suffix
   * on the price label.
   */
  private City country;
  private TextInputEditText productNameEdit;
  private TextInputEditText anotherNameEdit;
  private SearchableSpinner serviceSpinner;
  private SearchableSpinner yearSpinner;
  private SearchableSpinner brandSpinner;
  private SearchableSpinner modelSpinner;
  private SearchableSpinner countrySpinner;
  private TextInputEditText priceEdit;
  private TextInputEditText descriptionEdit;
  private ImageButton insertButton;
  private Button submitButton;
  private View revealView;
  /**
   * Set only when the host implements FragmentCreatedListener; when it is present, onCreateView
   * shows the sign-in prompt to users without a token.
   */
  private FragmentCreatedListener fragmentListener;
  private List<City> countries;
  private List<Category> categories;
  private List<Brand> brands;
  private List<Year> years;
  private List<CarModel> models;
  private String imageRealPath;
  private TextView priceView;
  private NestedScrollView scrollView;
  /**
   * A non-null product puts the fragment in edit mode: the form is prefilled, the second-name and
   * description fields are hidden, and the submit button calls update instead of submit.
   */
  private Product product;
  private TextView anotherNameView;
  private TextView descriptionView;
  private TextInputLayout anotherNameLayout;
  private TextInputLayout descriptionLayout;
  private Category category;
  private Year year;
  private Brand brand;
  private CarModel model;
  private GeoDataClient mGeoDataClient;
  private PlaceDetectionClient placeDetectionClient;
  private FusedLocationProviderClient mFusedLocationProviderClient;
  /**
   * Filled asynchronously by getDeviceLocation; submit sends nothing while it is still null.
   */
  private Location mLastKnownLocation;
  /**
   * Starts true; onRequestPermissionsResult recomputes it from the grant result before
   * getDeviceLocation reads it.
   */
  private boolean mLocationPermissionGranted = true;
  /**
   * Request code that onRequestPermissionsResult matches against.
   */
  private final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
  private final int GALLERY_REQUEST = 1;
  /**
   * Receives ApolloService.SEND_RESULT_ACTION broadcasts while the fragment is resumed. The extras
   * carry a key naming the job and the payload under "result_key"; a list result replaces the
   * matching field and rebuilds that spinner's adapter.
   */
  private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Bundle args = intent.getExtras();
      // The branches exclude each other, so only the first matching job key in this order is
      // handled.
      if (args.containsKey("get services")) {
        categories = (List<Category>) intent.getSerializableExtra("result_key");
        setServiceAdapter();
      } else if (args.containsKey("get brands")) {
        brands = (List<Brand>) intent.getSerializableExtra("result_key");
        setBrandAdapter();
      } else if (args.containsKey("get countries")) {
        countries = (List<City>) intent.getSerializableExtra("result_key");
        setCountryAdapter();
      } else if (args.containsKey("get years")) {
        years = (List<Year>) intent.getSerializableExtra("result_key");
        setYearAdapter();
      } else if (args.containsKey("create product")) {
        // A create result shows the success snackbar only when the returned text contains
        // "created".
        if (args.getString("result_key").contains("created")) {
          final Snackbar snackbar =
              Snackbar.make(submitButton, R.string.product_created, Snackbar.LENGTH_LONG);
          snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
          snackbar.setActionTextColor(Color.WHITE);
          snackbar.show();
        }
      } else if (args.containsKey("update product")) {
        final Snackbar snackbar;
        // For updates the flag key itself holds the outcome. On success, the product from
        // "result_key" goes back to the host activity as RESULT_OK under "product_key" and the
        // activity finishes. On failure, an indefinite snackbar offers a retry that calls update
        // again, and the button gets its normal drawable back.
        if (args.getBoolean("update product")) {
          snackbar = Snackbar.make(submitButton, R.string.updated_suc, Snackbar.LENGTH_LONG);
          Bundle bundle = new Bundle();
          bundle.putSerializable("product_key", args.getSerializable("result_key"));
          NewAdFragment.this.setResult(Activity.RESULT_OK, null, bundle);
          getActivity().finish();
        } else {
          snackbar = Snackbar.make(submitButton, R.string.failed_to_update, Snackbar.LENGTH_INDEFINITE);
          snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              update();
              snackbar.dismiss();
            }
          });
          revealToPrimary();
        }
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
      }
      // In edit mode, once all four lists are present, the spinner titles are set again from the
      // product after each handled broadcast.
      if (product != null
          && categories != null
          && brands != null
          && countries != null
          && years != null) setSpinnerDefaultValues();
    }
  };

  /**
   * The args hold either a Product under "product_key" for editing or the four preloaded lists for
   * creating; onAttach reads them back.
   */
  public static NewAdFragment newInstance(Bundle args) {
    NewAdFragment adFragment = new NewAdFragment();
    adFragment.setArguments(args);
    return adFragment;
  }

  /**
   * Puts the extras into the given intent, or into a new one when data is null, and sets it as the
   * host activity's result.
   */
  private void setResult(int resultCode, Intent data, Bundle extras) {
    getActivity().setResult(resultCode, (data != null ? data : new Intent()).putExtras(extras));
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The two argument shapes exclude each other: with an edit product the lists stay null here
    // and are fetched by onResume. The keys must match the ones the caller uses, including "year
    // key" with its space.
    if (getArguments() != null) {
      if (getArguments().containsKey("product_key")) {
        product = (Product) getArguments().getSerializable("product_key");
      } else {
        countries = (List<City>) getArguments().getSerializable("city_key");
        categories = (List<Category>) getArguments().getSerializable("category_key");
        brands = (List<Brand>) getArguments().getSerializable("brands_key");
        years = (List<Year>) getArguments().getSerializable("year key");
      }
    }
    if (context instanceof FragmentCreatedListener)
      fragmentListener = (FragmentCreatedListener) context;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root;
    // Without a FragmentCreatedListener host the form layout is used whatever the token; with one,
    // an empty token swaps in the sign-in prompt.
    if (fragmentListener == null) {
      root = inflater.inflate(R.layout.fragment_new_ad, container, false);
    } else {
      if (UserPreferences.getTokenKey(getActivity()).equals(""))
        root = LayoutInflater.from(getActivity()).inflate(R.layout.sign_in_first, container, false);
      else root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_new_ad, container, false);
    }
    // With no token, init is skipped and the view fields stay null; the adapter setters and state
    // saving skip null spinners, so they still work with this layout. The sign-in button may be
    // missing from the inflated layout, hence the null check.
    if (UserPreferences.getTokenKey(getActivity()).equals("")) {
      Button button = root.findViewById(R.id.signInProfileButton);
      if (button != null) button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent signInIntent = new Intent(getActivity(), SignInActivity.class);
          startActivity(signInIntent);
        }
      });
    } else {
      // Views must be bound before adapters are set, and adapters must exist before a saved row
      // position can be applied.
      init(root);
      setServiceAdapter();
      setBrandAdapter();
      setCountryAdapter();
      setYearAdapter();
      if (savedInstanceState != null) restoreSavedState(savedInstanceState);
      getLocationPermission();
      setSpinnerListeners();
    }
    return root;
  }

  /**
   * In create mode, sets the spinner dialog titles and close buttons. In edit mode, the spinners
   * show the product's current values and the second-name and description fields are hidden, so
   * update never reads them. Also creates the location clients used by getDeviceLocation.
   */
  private void init(View root) {
    productNameEdit = root.findViewById(R.id.productNameEdit);
    anotherNameEdit = root.findViewById(R.id.anotherNameEdit);
    serviceSpinner = root.findViewById(R.id.serviceSpinner);
    yearSpinner = root.findViewById(R.id.yearSpinner);
    brandSpinner = root.findViewById(R.id.brandSpinner);
    modelSpinner = root.findViewById(R.id.modelSpinner);
    countrySpinner = root.findViewById(R.id.countrySpinner);
    priceEdit = root.findViewById(R.id.priceEdit);
    descriptionEdit = root.findViewById(R.id.descriptionEdit);
    insertButton = root.findViewById(R.id.attachmentLayout);
    submitButton = root.findViewById(R.id.submitButton);
    revealView = root.findViewById(R.id.revealView);
    priceView = root.findViewById(R.id.textView8);
    scrollView = root.findViewById(R.id.scrollView);
    anotherNameView = root.findViewById(R.id.textView2);
    descriptionView = root.findViewById(R.id.textView9);
    anotherNameLayout = root.findViewById(R.id.anotherNameLayout);
    descriptionLayout = root.findViewById(R.id.descriptionLayout);
    if (product == null) {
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
    } else {
      setSpinnerDefaultValues();
      setEditTextDefaultValues();
      anotherNameLayout.setVisibility(View.GONE);
      anotherNameView.setVisibility(View.GONE);
      descriptionView.setVisibility(View.GONE);
      descriptionLayout.setVisibility(View.GONE);
    }
    insertButton.setOnClickListener(this);
    submitButton.setOnClickListener(this);
    mGeoDataClient = Places.getGeoDataClient(getActivity());
    placeDetectionClient = Places.getPlaceDetectionClient(getActivity());
    mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());
  }

  /**
   * Each listener maps row p to list index p - 1, because the adapters put a blank entry at row 0;
   * row 0 resets the selection to null. Example: picking the third row (p = 2) of the country
   * spinner selects countries.get(1).
   */
  private void setSpinnerListeners() {
    countrySpinner.setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position != 0) {
              country = countries.get(position - 1);
              // The price label becomes the product_price string followed by " - " and the
              // country's currency.
              String priceText = getString(R.string.product_price) + " - " + country.getCurrency();
              priceView.setText(priceText);
            } else {
              country = null;
              priceView.setText(R.string.product_price);
            }
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {
          }
        });
    serviceSpinner.setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
            if (i != 0) category = categories.get(i - 1);
            else category = null;
          }

          @Override
          public void onNothingSelected(AdapterView<?> adapterView) {
          }
        });
    yearSpinner.setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
            if (i != 0) year = years.get(i - 1);
            else year = null;
          }

          @Override
          public void onNothingSelected(AdapterView<?> adapterView) {
          }
        });
    modelSpinner.setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
            if (i != 0) model = models.get(i - 1);
            else model = null;
          }

          @Override
          public void onNothingSelected(AdapterView<?> adapterView) {
          }
        });
    brandSpinner.setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
            // Choosing a brand replaces the model list with that brand's models and rebuilds the
            // model spinner. Going back to row 0 only resets brand; models and model keep their
            // values.
            if (i != 0) {
              brand = brands.get(i - 1);
              models = brand.getModels();
              setCarModelAdapter();
            } else brand = null;
          }

          @Override
          public void onNothingSelected(AdapterView<?> adapterView) {
          }
        });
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
    getActivity()
        .registerReceiver(resultReceiver, new IntentFilter(ApolloService.SEND_RESULT_ACTION));
    if (getActivity() instanceof MainActivity) {
      MainActivity activity = (MainActivity) getActivity();
      activity.addConnectionStateListener(this);
    }
    // Starts a "GET SEARCH" job when any list is missing, as in edit mode, but only for a user
    // with a token.
    if ((countries == null || categories == null || brands == null || years == null)
        && !UserPreferences.getTokenKey(getActivity()).equals("")) {
      Intent intent = new Intent(getActivity(), ApolloService.class).putExtra("job type key", "GET SEARCH");
      getActivity().startService(intent);
    }
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    // Saves row positions and scroll offset only when the form was built; init binds scrollView
    // together with the spinners.
    if (countrySpinner != null
        && serviceSpinner != null
        && brandSpinner != null
        && yearSpinner != null
        && modelSpinner != null) {
      outState.putInt("city_key", countrySpinner.getSelectedItemPosition());
      outState.putInt("category_key", serviceSpinner.getSelectedItemPosition());
      outState.putInt("brands_key", brandSpinner.getSelectedItemPosition());
      outState.putInt("year key", yearSpinner.getSelectedItemPosition());
      outState.putInt("model_key", modelSpinner.getSelectedItemPosition());
      outState.putInt("scroll key", scrollView.getScrollY());
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
    // onCreateView has already applied the saved positions once; they are applied again here after
    // the framework restores view state.
    if (savedInstanceState != null) restoreSavedState(savedInstanceState);
    super.onViewStateRestored(savedInstanceState);
  }

  /**
   * Positions are row indexes into the current adapters, so they select the same items only if the
   * lists come back in the same order. A missing key gives 0, the blank row.
   */
  private void restoreSavedState(Bundle savedInstanceState) {
    if (countrySpinner != null
        && serviceSpinner != null
        && brandSpinner != null
        && yearSpinner != null
        && modelSpinner != null) {
      countrySpinner.setSelection(savedInstanceState.getInt("city_key"));
      serviceSpinner.setSelection(savedInstanceState.getInt("category_key"));
      brandSpinner.setSelection(savedInstanceState.getInt("brands_key"));
      yearSpinner.setSelection(savedInstanceState.getInt("year key"));
      modelSpinner.setSelection(savedInstanceState.getInt("model_key"));
      scrollView.smoothScrollTo(0, savedInstanceState.getInt("scroll key"));
    }
  }

  /**
   * All five spinners share one adapter that holds only the blank row.
   */
  private void setEmptyAdapter() {
    List<String> items = new ArrayList<>();
    items.add("");
    ArrayAdapter<String> adapter =
        new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, items);
    adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    countrySpinner.setAdapter(adapter);
    serviceSpinner.setAdapter(adapter);
    brandSpinner.setAdapter(adapter);
    modelSpinner.setAdapter(adapter);
    yearSpinner.setAdapter(adapter);
  }

  /**
   * Each adapter builder puts a blank row first and then one label per item in list order, which
   * keeps row p aligned with list index p - 1. A null list gives a spinner with only the blank
   * row, and a null spinner is skipped.
   */
  private void setCountryAdapter() {
    List<String> items = new ArrayList<>();
    items.add("");
    if (countries != null) for (City city : countries) items.add(city.getTitle());
    ArrayAdapter<String> adapter =
        new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, items);
    adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    if (countrySpinner != null) countrySpinner.setAdapter(adapter);
  }

  private void setServiceAdapter() {
    List<String> items = new ArrayList<>();
    items.add("");
    if (categories != null) for (Category category : categories) items.add(category.getName());
    ArrayAdapter<String> adapter =
        new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, items);
    adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    if (serviceSpinner != null) serviceSpinner.setAdapter(adapter);
  }

  private void setBrandAdapter() {
    List<String> items = new ArrayList<>();
    items.add("");
    if (brands != null) for (Brand brand : brands) items.add(brand.getName());
    ArrayAdapter<String> adapter =
        new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, items);
    adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    if (brandSpinner != null) brandSpinner.setAdapter(adapter);
  }

  private void setYearAdapter() {
    List<String> items = new ArrayList<>();
    items.add("");
    if (years != null) for (Year year : years) items.add(year.getYear());
    ArrayAdapter<String> adapter =
        new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, items);
    adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    if (yearSpinner != null) yearSpinner.setAdapter(adapter);
  }

  /**
   * The model list comes from the chosen brand, not from the arguments or the service.
   */
  private void setCarModelAdapter() {
    List<String> items = new ArrayList<>();
    items.add("");
    if (models != null) for (CarModel carModel : models) items.add(carModel.getName());
    ArrayAdapter<String> adapter =
        new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, items);
    adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    if (modelSpinner != null) {
      modelSpinner.setAdapter(adapter);
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * The subscriber keeps the image's file path for upload and loads the picked image into the
   * attach button.
   */
  private void openGallery() {
    RxImagePicker.with(getContext())
        .requestImage(Sources.GALLERY)
        .subscribe(
            new Consumer<Uri>() {
              @Override
              public void accept(@NonNull Uri uri) throws Exception {
                imageRealPath = getRealPathFromURI(uri);
                Glide.with(getActivity()).load(uri).into(insertButton);
              }
            });
  }

  /**
   * Compresses the bitmap to JPEG at quality 100, inserts it into the MediaStore titled "Image",
   * and parses the returned string as a Uri.
   */
  public Uri getImageUri(Context inContext, Bitmap inImage) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
    String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Image", null);
    return Uri.parse(path);
  }

  /**
   * Reads the DATA column of the first row the resolver returns for the URI. When the query
   * returns no cursor, the URI's own path is returned.
   */
  public String getRealPathFromURI(Uri contentUri) {
    Cursor cursor = getActivity().getContentResolver().query(contentUri, null, null, null, null);
    if (cursor == null) return contentUri.getPath();
    else {
      cursor.moveToFirst();
      int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
      String path = cursor.getString(idx);
      cursor.close();
      return path;
    }
  }

  @Override
  public void onClick(View view) {
    // The attach button opens the gallery; the submit button edits when a product was passed and
    // creates otherwise.
    switch (view.getId()) {
      case R.id.attachmentLayout:
        openGallery();
        break;
      case R.id.submitButton:
        if (product != null) update();
        else submit();
        break;
    }
  }

  /**
   * Sends a Product that holds the id and the name, plus only the fields that changed or were
   * picked. Any spinner choice other than the blank row counts as a change, even one equal to the
   * product's current value.
   */
  private void update() {
    String name = productNameEdit.getEditableText().toString();
    String price = priceEdit.getEditableText().toString();
    revealToBlack();
    Product product = new Product(this.product.getId(), name);
    boolean hasModification = false;
    if (!name.equals(this.product.getName()))
      hasModification = true;
    // The price is compared with getPurePrice, the same text setEditTextDefaultValues put in the
    // field, so an untouched field compares equal. Example: stored "120", typed "150" sets the
    // price and marks a change.
    if (!price.equals(this.product.getPurePrice())) {
      product.setPrice(price);
      hasModification = true;
    }
    if (category != null) {
      // Ids and the year are kept as text and parsed with Long.parseLong, which throws
      // NumberFormatException on non-numeric values.
      product.setServiceId(Long.parseLong(category.getId()));
      product.setServiceName(category.getName());
      hasModification = true;
    }
    if (year != null) {
      product.setYearId(year.getId());
      product.setYear(Long.parseLong(year.getYear()));
      hasModification = true;
    }
    if (brand != null) {
      product.setBrandId(Long.parseLong(brand.getId()));
      product.setBrandName(brand.getName());
      hasModification = true;
    }
    if (model != null) {
      product.setCarModelId(model.getId());
      product.setCarModelName(model.getName());
      hasModification = true;
    }
    if (country != null) {
      product.setCountryId(Long.parseLong(country.getId()));
      product.setCurrency(country.getCurrency());
      product.setCountry(country.getTitle());
      hasModification = true;
    }
    // With no change nothing is sent, and the button gets its drawable back 2000 ms later.
    if (hasModification) {
      Intent intent = new Intent(getActivity(), ApolloService.class);
      intent.putExtra("job type key", "update product");
      intent.putExtra("product_id", product);
      getActivity().startService(intent);
      Toast.makeText(getActivity(), R.string.updating, Toast.LENGTH_SHORT).show();
    } else {
      submitButton.postDelayed(
          new Runnable() {
            @Override
            public void run() {
              revealToPrimary();
            }
          },
          2000);
    }
  }

  /**
   * Needs all four text fields, an image path, all five selections and a location; if any one is
   * missing, nothing is sent and the button reverts after 2000 ms.
   */
  private void submit() {
    String name = productNameEdit.getEditableText().toString();
    String anotherName = anotherNameEdit.getEditableText().toString();
    String price = priceEdit.getEditableText().toString();
    String description = descriptionEdit.getEditableText().toString();
    boolean shouldSend = true;
    revealToBlack();
    if (name.equals("")) shouldSend = false;
    if (anotherName.equals("")) shouldSend = false;
    if (price.equals("")) shouldSend = false;
    if (description.equals("")) shouldSend = false;
    if (imageRealPath == null) shouldSend = false;
    if (category == null) shouldSend = false;
    if (year == null) shouldSend = false;
    if (brand == null) shouldSend = false;
    if (model == null) shouldSend = false;
    if (country == null) shouldSend = false;
    // the location task has not answered yet
    if (mLastKnownLocation == null) shouldSend = false;
    if (shouldSend) {
      Product product = new Product(" ", name);
      product.setNameEn(anotherName);
      product.setPrice(price);
      product.setDescription(description);
      product.setImagePath(imageRealPath);
      product.setServiceId(Long.parseLong(category.getId()));
      product.setYearId(year.getId());
      product.setBrandId(Long.parseLong(brand.getId()));
      product.setCarModelId(model.getId());
      product.setCountryId(Long.parseLong(country.getId()));
      // The phone comes from stored preferences, and the coordinates come from the last fix or
      // from the default set in getDeviceLocation.
      product.setPhone(UserPreferences.getPhoneKey(getActivity()));
      product.setLongitude(String.valueOf(mLastKnownLocation.getLongitude()));
      product.setLatitude(String.valueOf(mLastKnownLocation.getLatitude()));
      Intent intent = new Intent(getActivity(), ApolloService.class);
      intent.putExtra("job type key", "create product");
      intent.putExtra("product_id", product);
      getActivity().startService(intent);
      Toast.makeText(getActivity(), R.string.request_to_add, Toast.LENGTH_SHORT).show();
    } else {
      submitButton.postDelayed(
          new Runnable() {
            @Override
            public void run() {
              revealToPrimary();
            }
          },
          2000);
    }
  }

  /**
   * Turns the button black and plays a 700 ms circular reveal. The radius is the hypotenuse of the
   * larger horizontal and vertical distances; for example, dx 300 and dy 40 give about 302.7.
   */
  private void revealToBlack() {
    int cx = (submitButton.getLeft() + submitButton.getRight()) / 2;
    int cy = (submitButton.getTop() + submitButton.getBottom()) / 2;
    int dx = Math.max(cx, submitButton.getWidth() - cx);
    int dy = Math.max(cy, submitButton.getHeight() - cy);
    float finalRadius = (float) Math.hypot(dx, dy);
    Animator anim = ViewAnimationUtils.createCircularReveal(submitButton, cx, cy, 0, finalRadius);
    anim.setInterpolator(new AccelerateDecelerateInterpolator());
    anim.setDuration(700);
    submitButton.setBackgroundColor(Color.BLACK);
    anim.start();
  }

  /**
   * Same reveal, but it restores the send_message_button drawable; it runs after a submission that
   * sent nothing and after a failed update.
   */
  private void revealToPrimary() {
    int cx = (submitButton.getLeft() + submitButton.getRight()) / 2;
    int cy = (submitButton.getTop() + submitButton.getBottom()) / 2;
    int dx = Math.max(cx, submitButton.getWidth() - cx);
    int dy = Math.max(cy, submitButton.getHeight() - cy);
    float finalRadius = (float) Math.hypot(dx, dy);
    Animator anim = ViewAnimationUtils.createCircularReveal(submitButton, cx, cy, 0, finalRadius);
    anim.setInterpolator(new AccelerateDecelerateInterpolator());
    anim.setDuration(700);
    submitButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.send_message_button));
    anim.start();
  }

  /**
   * If the permission is already granted, the location is read at once; otherwise the request's
   * answer continues in onRequestPermissionsResult.
   */
  private void getLocationPermission() {
    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
        == PackageManager.PERMISSION_GRANTED) {
      mLocationPermissionGranted = true;
      getDeviceLocation();
    } else {
      requestPermissions(
          new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
          PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
    }
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // The flag is cleared first, so only the matching request code with a grant sets it true.
    // getDeviceLocation runs in both cases and uses the default coordinates when the permission is
    // denied.
    mLocationPermissionGranted = false;
    if (requestCode == PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION) {
      if (grantResults.length > 0
          && grantResults[0] == PackageManager.PERMISSION_GRANTED) mLocationPermissionGranted = true;
    }
    Toast.makeText(getActivity(), "permission result", Toast.LENGTH_LONG).show();
    getDeviceLocation();
  }

  /**
   * With permission, reads the fused provider's last known fix asynchronously, with the listener
   * bound to the activity. A failed task or a null result stores the fixed default coordinates, as
   * does having no permission; the no-permission branch keeps any location already stored. A
   * SecurityException is only logged.
   */
  private void getDeviceLocation() {
    try {
      if (mLocationPermissionGranted) {
        Task<Location> locationResult = mFusedLocationProviderClient.getLastLocation();
        locationResult.addOnCompleteListener(
            getActivity(),
            new OnCompleteListener<Location>() {
              @Override
              public void onComplete(@NonNull Task<Location> task) {
                if (task.isSuccessful()) mLastKnownLocation = task.getResult();
                // no location, or the task failed: the default location
                if (mLastKnownLocation == null) {
                  mLastKnownLocation = new Location("");
                  mLastKnownLocation.setLatitude(24.4);
                  mLastKnownLocation.setLongitude(46.71667);
                }
              }
            });
      } else {
        if (mLastKnownLocation == null) {
          mLastKnownLocation = new Location("");
          mLastKnownLocation.setLatitude(24.4);
          mLastKnownLocation.setLongitude(46.71667);
        }
      }
    } catch (SecurityException e) {
      Log.e("Exception: %s", e.getMessage());
    }
  }

  /**
   * Shows the product's values as the spinner titles. The selections stay on the blank row, so
   * update leaves those fields out unless the user picks one.
   */
  private void setSpinnerDefaultValues() {
    serviceSpinner.setTitle(product.getServiceName());
    yearSpinner.setTitle(String.valueOf(product.getYear()));
    brandSpinner.setTitle(product.getBrandName());
    countrySpinner.setTitle(product.getCountry());
    modelSpinner.setTitle(product.getCarModelName());
  }

  /**
   * Prefills the text fields; the price field gets the pure price, which update compares against.
   */
  private void setEditTextDefaultValues() {
    productNameEdit.setText(product.getName());
    anotherNameEdit.setText(product.getNameEn());
    priceEdit.setText(product.getPurePrice());
    descriptionEdit.setText(product.getDescription());
  }

  /**
   * On reconnection, starts a "GET SEARCH" job whether or not the lists are already loaded, unlike
   * onResume.
   */
  @Override
  public void onConnectedListener() {
    Intent intent =
        new Intent(getActivity(), ApolloService.class).putExtra("job type key", "GET SEARCH");
    getActivity().startService(intent);
  }
}
