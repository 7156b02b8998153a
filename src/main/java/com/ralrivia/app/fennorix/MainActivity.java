/*
 * Hosts the main screen, with a five-page pager driven by a bottom navigation bar and a navigation
 * drawer holding account controls. onCreate applies the locale, builds the bottom bar and pager,
 * checks connectivity and then wires the drawer. A return to connectivity is pushed to the
 * ConnectStateChangeListener objects added through addConnectionStateListener. The tab constants
 * are the shared index for bottom bar items, pager pages and getView keys. Sign-in state is read
 * from UserPreferences.getTokenKey, where an empty string means signed out, and it drives the sign
 * button text, the options menu and the sign-out path.
 */
package com.ralrivia.app.fennorix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.ralrivia.app.fennorix.details.DetailsActivity;
import com.ralrivia.app.fennorix.details.nav.AboutActivity;
import com.ralrivia.app.fennorix.details.shops.MessageListActivity;
import com.ralrivia.app.fennorix.howtouse.HowToUseActivity;
import com.ralrivia.app.fennorix.mainfragments.CategoriesFragment;
import com.ralrivia.app.fennorix.mainfragments.FragmentCreatedListener;
import com.ralrivia.app.fennorix.mainfragments.HomeFragment;
import com.ralrivia.app.fennorix.mainfragments.NewAdFragment;
import com.ralrivia.app.fennorix.mainfragments.ProfileFragment;
import com.ralrivia.app.fennorix.mainfragments.SearchFragment;
import com.ralrivia.app.fennorix.models.Category;
import com.ralrivia.app.fennorix.models.Shop;
import com.ralrivia.app.fennorix.utilities.FontedBottomBar;
import com.ralrivia.app.fennorix.utilities.Fonts;
import com.ralrivia.app.fennorix.utilities.MenuItemFont;
import com.ralrivia.app.fennorix.utilities.Var;
import com.ralrivia.app.fennorix.utilities.MyViewPagerAdapter;
import com.ralrivia.app.fennorix.utilities.NoSwipePager;
import com.ralrivia.app.fennorix.utilities.UserPreferences;
import com.ralrivia.app.fennorix.utilities.Utils;
import com.ralrivia.app.fennorix.utilities.ZoomOutPageTransformer;
import com.ralrivia.app.fennorix.utilities.networkutils.ConnectStateChangeListener;
import com.ralrivia.app.fennorix.utilities.networkutils.NetworkUtil;
import com.ralrivia.app.fennorix.utilities.views.BTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, FragmentCreatedListener {
    private NoSwipePager viewPager;
    private FontedBottomBar bottomNavigation;
    private FrameLayout fragmentContainer;
    private View searchView, newAdView, categoryView, profileView;
    /**
     * These indexes must match the order in which setupBottomBar adds both the bottom bar items
     * and the pager fragments: home, categories, new ad, search, profile.
     */
    public static final int HOME_FRAGMENT = 0;
    public static final int CATEGORY_FRAGMENT = 1;
    public static final int NEW_AD_FRAGMENT = 2;
    public static final int SEARCH_FRAGMENT = 3;
    public static final int PROFILE_FRAGMENT = 4;
    public static final String HOME_FRAGMENT_TAG = "home tag";
    public static final String CATEGORY_FRAGMENT_TAG = "category tag";
    public static final String NEW_AD_FRAGMENT_TAG = "new ad tag";
    public static final String SEARCH_FRAGMENT_TAG = "search tag";
    public static final String PROFILE_FRAGMENT_TAG = "profile tag";
    private BTextView titleView;
    private String currentTag = null;
    private List<Category> categories;
    private List<Shop> shops;
    private Toolbar toolbar;
    private HomeFragment homeFragment;
    private Bundle searchParams;
    /**
     * Listeners to tell when connectivity comes back; they are only called from checkConnectivity.
     */
    private List<ConnectStateChangeListener> listeners;
    /**
     * Holds the same CategoriesFragment instance that is added to the pager, typed as
     * OnInteractionListener.
     */
    private OnInteractionListener categoriesFragmentListener;
    private ImageView profileImageView;
    private int NETWORK_STATUS = 1;
    /**
     * Shared by showTheNetworkSucks and checkConnectivity: a shown snackbar marks that an offline
     * notice is on screen.
     */
    private Snackbar snackbar;
    private Button signButton;
    private DrawerLayout drawer;
    private MyViewPagerAdapter myViewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied after super.onCreate but before setContentView, so the inflated
        // layout uses it.
        Utils.applyLocale(getApplicationContext());
        setContentView(R.layout.activity_main);
        Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)
                .build();
        Fabric.with(fabric);
        listeners = new ArrayList<>();
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        titleView = findViewById(R.id.titleToolbar);
        titleView.setText(R.string.home_bottom);
        setSupportActionBar(toolbar);

        setupBottomBar();

        // Must run after setupBottomBar, because the offline snackbar is anchored on viewPager,
        // which setupBottomBar assigns.
        checkConnectivity();

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(R.id.nav_main);
        // On every slide callback the header photo and sign button text are refreshed, so changes
        // made on other screens, such as signing in, show up when the drawer is pulled open.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                RequestOptions options = RequestOptions.placeholderOf(R.drawable.user_profile_photo);
                // The image URL is Var.BASE_FENNORIX_IMAGES followed by the stored profile photo
                // key; the placeholder covers loading and failure.
                Glide.with(MainActivity.this)
                        .load(Var.BASE_FENNORIX_IMAGES + UserPreferences.getProfilePhotoKey(MainActivity.this))
                        .transition(DrawableTransitionOptions.withCrossFade()).apply(options).into(profileImageView);
                if (!UserPreferences.getTokenKey(MainActivity.this).equals(""))
                    signButton.setText(R.string.sign_out_button);
                else
                    signButton.setText(R.string.sign_in_button);
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        signButton = findViewById(R.id.signButton);
        // The header is inflated at runtime, so the profile image must be looked up in the
        // returned header view, not the activity layout.
        profileImageView = navigationView.inflateHeaderView(R.layout.nav_header_main).findViewById(R.id.profileImageView);
        if (!UserPreferences.getTokenKey(this).equals(""))
            signButton.setText(R.string.sign_out_button);
        else
            signButton.setText(R.string.sign_in_button);
        // Applies the app fonts to the drawer menu items once they exist.
        MenuItemFont.setFont(this, navigationView.getMenu());

    }

    public void addConnectionStateListener(ConnectStateChangeListener connectStateChangeListener) {
        listeners.add(connectStateChangeListener);
    }

    public void removeConnectionStateListener(ConnectStateChangeListener connectStateChangeListener) {
        listeners.remove(connectStateChangeListener);
    }

    /**
     * Listeners are notified only on recovery: when connected and an offline snackbar is still
     * showing, it is dismissed and every listener gets onConnectedListener. When connected with no
     * snackbar showing, nothing happens. When disconnected, a new offline snackbar is shown.
     */
    private void checkConnectivity() {
        if (NetworkUtil.getConnectivityStatus(this) != NetworkUtil.TYPE_NOT_CONNECTED) {
            if (snackbar != null && snackbar.isShown()) {
                snackbar.dismiss();
                for (ConnectStateChangeListener listener : listeners
                        ) {
                    listener.onConnectedListener();
                }
            }
        } else {
            showTheNetworkSucks(viewPager);
        }
    }

    private void showTheNetworkSucks(View view) {

        // LENGTH_INDEFINITE keeps the notice up until it is dismissed, which checkConnectivity
        // does once the network is back.
        snackbar = Snackbar.make(view, R.string.connectivity, Snackbar.LENGTH_INDEFINITE);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        snackbar.setActionTextColor(Color.WHITE);
        // Retry runs the same check again, which either clears the notice and notifies listeners,
        // or shows a fresh notice.
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkConnectivity();
            }
        });
        snackbar.show();
    }

    private void setupBottomBar() {
        bottomNavigation = findViewById(R.id.bottom_navigation);
        AHBottomNavigationItem home = new AHBottomNavigationItem(R.string.home_bottom, R.drawable.bottom_home, R.color.colorPrimary);
        AHBottomNavigationItem categories = new AHBottomNavigationItem(R.string.category_bottom, R.drawable.category, R.color.colorPrimary);
        AHBottomNavigationItem search = new AHBottomNavigationItem(R.string.search_bottom, R.drawable.search, R.color.colorPrimary);
        AHBottomNavigationItem newAd = new AHBottomNavigationItem(R.string.new_ad_bottom, R.drawable.add_ad, R.color.colorPrimary);
        AHBottomNavigationItem profile = new AHBottomNavigationItem(R.string.profile_bottom, R.drawable.profile, R.color.colorPrimary);
        // The adding order gives positions 0 to 4 and must stay equal to the tab constants.
        bottomNavigation.addItem(home);
        bottomNavigation.addItem(categories);
        bottomNavigation.addItem(newAd);
        bottomNavigation.addItem(search);
        bottomNavigation.addItem(profile);
        bottomNavigation.setTitleTypeface(Fonts.typeFaceMedium(this));
        viewPager = findViewById(R.id.fragmentContainer);
        // Paging is turned off on the pager, so pages change here only through setCurrentItem
        // calls from the tabs, drawer and back handling.
        viewPager.setPagingEnabled(false);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        myViewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
        // Every fragment receives this activity's intent extras; the categories fragment is also
        // kept as categoriesFragmentListener.
        CategoriesFragment categoriesFragment = CategoriesFragment.newInstance(getIntent().getExtras());
        categoriesFragmentListener = categoriesFragment;
        myViewPagerAdapter.addFragments(HomeFragment.newInstance(getIntent().getExtras()));
        myViewPagerAdapter.addFragments(categoriesFragment);
        myViewPagerAdapter.addFragments(NewAdFragment.newInstance(getIntent().getExtras()));
        myViewPagerAdapter.addFragments(SearchFragment.newInstance(getIntent().getExtras()));
        myViewPagerAdapter.addFragments(ProfileFragment.newInstance());
        viewPager.setAdapter(myViewPagerAdapter);

        searchView = LayoutInflater.from(this).inflate(R.layout.fragment_search, fragmentContainer, false);
        homeFragment = HomeFragment.newInstance(getIntent().getExtras());

        bottomNavigation.setDefaultBackgroundColor(Color.WHITE);
        bottomNavigation.setAccentColor(ContextCompat.getColor(this, R.color.colorPrimary));
        bottomNavigation.setInactiveColor(Color.BLACK);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        // An intent carrying "first_add_key" opens straight on the new-ad tab with its title;
        // otherwise the home tab is shown and the initial "home" title set in onCreate stays.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("first_add_key")) {
            bottomNavigation.setCurrentItem(NEW_AD_FRAGMENT);
            viewPager.setCurrentItem(NEW_AD_FRAGMENT);
            titleView.setText(R.string.new_ad_bottom);
        } else {
            viewPager.setCurrentItem(HOME_FRAGMENT);
            bottomNavigation.setCurrentItem(HOME_FRAGMENT);
        }

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // Reselecting the current tab does nothing. Otherwise the tab position picks both
                // the pager page and the toolbar title; for example, position 3 shows the search
                // page with the search_bottom title.
                if (!wasSelected) {
                    String setToolbar = "";
                    int index = -1;
                    switch (position) {
                        case HOME_FRAGMENT:
                            setToolbar = getString(R.string.home_bottom);
                            index = HOME_FRAGMENT;
                            break;
                        case CATEGORY_FRAGMENT:
                            setToolbar = getString(R.string.category_bottom);
                            index = CATEGORY_FRAGMENT;
                            break;
                        case NEW_AD_FRAGMENT:
                            setToolbar = getString(R.string.new_ad_bottom);
                            index = NEW_AD_FRAGMENT;
                            break;
                        case SEARCH_FRAGMENT:
                            setToolbar = getString(R.string.search_bottom);
                            index = SEARCH_FRAGMENT;
                            break;
                        case PROFILE_FRAGMENT:
                            setToolbar = getString(R.string.profile_bottom);
                            index = PROFILE_FRAGMENT;
                    }
                    viewPager.setCurrentItem(index);
                    if (!setToolbar.equals("")) {
                        titleView.setText(setToolbar);
                    }
                }
                // Returning true accepts every selection.
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back steps outward: close the drawer first, then return to the home tab, and only on
        // home with the drawer closed leave the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (bottomNavigation.getCurrentItem() != HOME_FRAGMENT) {
            bottomNavigation.setCurrentItem(HOME_FRAGMENT);
        } else {

            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (!UserPreferences.getTokenKey(this).equals("")) {
            // The main menu, which holds the messages action, is only inflated for signed-in
            // users; invalidateOptionsMenu after sign-out rebuilds the menu without it.
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // homeAsUp opens the drawer and consumes the event; unmatched items fall through to the
        // superclass.
        if (id == R.id.homeAsUp) {
            drawer.openDrawer(GravityCompat.START);
            return true;
        } else if (id == R.id.action_messages) {
            startActivity(new Intent(this, MessageListActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.nav_main:
                viewPager.setCurrentItem(HOME_FRAGMENT);
                bottomNavigation.setCurrentItem(HOME_FRAGMENT);
                break;
            case R.id.nav_brands:
                // DetailsActivity is reused for several drawer entries; the boolean extra
                // ("brands_key", "product_requests" or "all_ads_key") tells it which content to
                // show.
                Intent brandsIntent = new Intent(this, DetailsActivity.class);
                brandsIntent.putExtra("brands_key", true);
                startActivity(brandsIntent);
                break;
            case R.id.nav_manual:
                Intent manualIntent = new Intent(this, HowToUseActivity.class);
                startActivity(manualIntent);
                break;
            case R.id.nav_requests:
                Intent intent = new Intent(this, DetailsActivity.class);
                intent.putExtra("product_requests", true);
                startActivity(intent);
                break;
            case R.id.nav_ads:
                Intent intent2 = new Intent(this, DetailsActivity.class);
                intent2.putExtra("all_ads_key", true);
                startActivity(intent2);
                break;
            case R.id.nav_settings:
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsIntent);
                break;
            case R.id.nav_gears:
                Intent aboutIntent = new Intent(this, AboutActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.nav_contact:
                Intent contactIntent = new Intent(this, ContactActivity.class);
                startActivity(contactIntent);
                break;
        }

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer is closed 100 ms after the item is handled, rather than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                drawer.closeDrawer(GravityCompat.START);
            }
        }, 100);

        // Returning true marks the tapped item as selected in the drawer.
        return true;
    }

    public void onSignInButtonClicked(View view) {
        // An empty token opens sign-in; otherwise this click signs the user out.
        if (UserPreferences.getTokenKey(this).equals("")) {
            Intent intent = new Intent(MainActivity.this, SignInActivity.class);
            startActivity(intent);
        } else {
            // Leaves the profile tab before the user data is deleted.
            if (bottomNavigation.getCurrentItem() == PROFILE_FRAGMENT)
                bottomNavigation.setCurrentItem(HOME_FRAGMENT);
            UserPreferences.deleteUserData(this);
            signButton.setText(R.string.sign_in_button);
            // The messages action is only for signed-in users, so the menu is built again.
            invalidateOptionsMenu();
            drawer.closeDrawer(GravityCompat.START);
            // The header photo is reset to the default drawable, which is also used as the
            // placeholder.
            RequestOptions options = RequestOptions.placeholderOf(R.drawable.user_profile_photo);
            Glide.with(MainActivity.this)
                    .load(R.drawable.user_profile_photo)
                    .apply(options).transition(DrawableTransitionOptions.withCrossFade())
                    .into(profileImageView);
            // The token is read again after deleteUserData, and that result picks which layout
            // newAdView holds for getView(NEW_AD_FRAGMENT).
            if (UserPreferences.getTokenKey(this).equals(""))
                newAdView = LayoutInflater.from(this).inflate(R.layout.sign_in_first, fragmentContainer, false);
            else
                newAdView = LayoutInflater.from(this).inflate(R.layout.fragment_new_ad, fragmentContainer, false);
        }

    }

    @Override
    public View getView(int key) {
        switch (key) {
            case SEARCH_FRAGMENT:
                // The search view is inflated lazily the first time it is requested, then the
                // cached instance is reused.
                if (searchView == null) {
                    searchView = LayoutInflater.from(this).inflate(R.layout.fragment_search, fragmentContainer, false);
                }
                return searchView;
            case CATEGORY_FRAGMENT:
                // These views are returned as stored and may be null if they were never assigned;
                // any other key gives null.
                return categoryView;
            case NEW_AD_FRAGMENT:
                return newAdView;
            case PROFILE_FRAGMENT:
                return profileView;
            default:
                return null;
        }
    }

    @Override
    public Object getData(int key) {
        // Returns null for every key.
        return null;
    }
}
