/*
 * Shows the app's category list as its main screen, with a header row, a footer row and native ad
 * rows mixed between the categories, plus a navigation drawer, a search box and a rate-the-app
 * button. onCreate picks the list to show: the top-level categories, or the children of one
 * category passed in the launching intent. refrechRV rebuilds the adapter and grid manager
 * whenever that list changes, and the inParent flag lets Back return from a child list to the home
 * list. When the device is online, every category row except the first is locked behind an overlay
 * that opens a rewarded-ad dialog, and setFreeContent opens a category once it is reached. The
 * index of the last opened category is kept in preferences and drives both the home scroll
 * position and the shake animation on that row.
 */
package com.selvilia.faw2020.activities;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.ibsamapps.zorautils.ZoraUtils;
import com.squareup.picasso.Picasso;
import com.selvilia.faw2020.R;
import com.selvilia.faw2020.adManager.AdNetworks;
import com.selvilia.faw2020.adapters.MyGridLayoutManager;
import com.selvilia.faw2020.db.DataBaseHelper;
import com.selvilia.faw2020.models.Category;
import com.selvilia.faw2020.models.Post;
import com.selvilia.faw2020.models.Quote;
import com.selvilia.faw2020.utils.ForAll;
import com.selvilia.faw2020.utils.Setting_preference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoriesActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static, so one count is shared by every instance of this activity for the life of the
     * process; it is raised once at the end of each onCreate.
     */
    private static int createCount = 0; // to count number of times this activity was created

    private DataBaseHelper dataBaseHelper;
    private Snackbar snackbar;
    /**
     * Set by refrechCatgeoriesByParent and cleared by refrechCatgeoriesInHome; onBackPressed reads
     * it to decide whether Back goes up to the home list or leaves the activity.
     */
    private boolean inParent = false; // to know if the recyclerview contain categories of one parent
    private Toolbar toolbar;
    private FloatingActionButton floatingActionButton; // FAB that opens the vote dialog
    private Setting_preference pref;
    /**
     * Replaced on every refrechRV call, so any scrolling must run after the rebuild that created
     * the manager now attached.
     */
    private MyGridLayoutManager layoutManager;
    /**
     * The list that the current adapter and layout manager were built from; it is reassigned, not
     * edited, when the screen switches between home and a parent's children.
     */
    private List<Category> categoriesList;
    private CategoriesRecyclerViewAdapter categoriesRecyclerViewAdapter;
    /**
     * Holds a list index as stored by setFreeContent, which is 0-based; the adapter compares it
     * against its 1-based category number, so it adds 1 first.
     */
    private int prefLastCategory; // the last read category
    private Typeface tfBold;
    private Typeface tfLight;
    private FloatingActionButton fab;
    private RecyclerView recyclerView;
    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    private NavigationView navigationView;
    private Quote quote = new Quote();

    /**
     * Built in onCreate, which also starts loading an interstitial, so that the favorites and
     * search drawer entries can show it before they navigate.
     */
    private AdNetworks adNetworks;

    // stays true until a rewarded ad has loaded; then the skip option is not offered
    boolean isHandler = true;

    /**
     * Switches the list to the children of the given category, shows them in three columns and
     * titles the screen with that category's title; inParent is set last so that Back then returns
     * to the home list.
     */
    private void refrechCatgeoriesByParent(Category category) {
        categoriesList = dataBaseHelper.getCategoriesByParent(category.getId());
        setTitle("" + category.getTitle());
        refrechRV(3); // 3 columns
        inParent = true;
    }

    /**
     * Reloads all categories for the home screen in a single column and puts the app name in the
     * toolbar.
     */
    private void refrechCatgeoriesInHome() {
        categoriesList = dataBaseHelper.getCategories();
        toolbar.setTitle(getString(R.string.app_name));
        refrechRV(1); // 1 columns
        inParent = false;
        // Runs after refrechRV so the scroll goes to the layout manager now attached to the
        // RecyclerView, not the one it replaced.
        layoutManager.scrollToPosition(prefLastCategory); // scroll to the last read category
    }

    /**
     * Creates a new adapter and a new grid manager with c columns for the current categoriesList,
     * which is also handed to the manager. Both are replaced on every call rather than being told
     * about changes, so the old adapter's state is dropped.
     */
    private void refrechRV(int c) {
        categoriesRecyclerViewAdapter = new CategoriesRecyclerViewAdapter(categoriesList);
        recyclerView.setAdapter(categoriesRecyclerViewAdapter);
        layoutManager = new MyGridLayoutManager(this, c, categoriesList);
        layoutManager.displayHeader(true);
        layoutManager.displayFooter(true);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sets up fonts, toolbar, drawer, database and the first list, then wires the rate button and,
     * on Android 6.0 and later, starts the storage permission flow. A nonzero Category.ID extra in
     * the launching intent opens that category's children; 0, which is also the default when the
     * extra is absent, opens the home list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories_activity);


        // initial and create objects instance
        adNetworks = new AdNetworks(this);
        // Starts loading the interstitial early so it may be ready when the user picks favorites
        // or search from the drawer.
        adNetworks.createInterstitialAd();

        tfBold = Typeface.createFromAsset(getAssets(), "fonts/ZahraBold.otf");
        tfLight = Typeface.createFromAsset(getAssets(), "fonts/ZahraBold.otf");
        // The toolbar becomes the action bar, so onCreateOptionsMenu fills it and setTitle writes
        // to it.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        floatingActionButton = findViewById(R.id.fabRead);
        // read last category  from preference
        pref = new Setting_preference(this);
        // Read before the first list is built, since refrechCatgeoriesInHome scrolls to this index
        // and the adapter uses it to pick the row to shake.
        prefLastCategory = pref.getLastCategory();


        // Same view id as floatingActionButton, so both fields refer to one button and the view
        // check in the click listener below matches its clicks.
        fab = findViewById(R.id.fabRead);

        recyclerView = findViewById(R.id.recyclerView);


        drawer = findViewById(R.id.drawer_layout);
        // The toggle is both the drawer listener and the hamburger icon on the toolbar; syncState
        // makes the icon match the drawer's current open or closed state.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        navigationView = findViewById(R.id.nav_view);

        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        // These drawer entries are removed, in step with the action bar items hidden in
        // onCreateOptionsMenu.
        navigationView.getMenu().removeItem(R.id.nav_help);
        navigationView.getMenu().removeItem(R.id.nav_fast_info);


        // Created before the list is loaded just below, which reads categories through it.
        dataBaseHelper = new DataBaseHelper(this);

        // check if after search category not 0
        if (getIntent().getIntExtra(Category.ID, 0) != 0) { // intent by search
            // add category to recyclerview
            refrechCatgeoriesByParent(dataBaseHelper.getCategoryById(getIntent().getIntExtra(Category.ID, 0)));
        } else { // intent by home or app icon
            // The home list also scrolls to the stored last category.
            refrechCatgeoriesInHome();
        }
        recyclerView.setHasFixedSize(false);

        // Opens the rating dialog. Exit closes it; Confirm opens the app's store page only if some
        // activity can handle the view intent, otherwise shows an error toast, and closes the
        // dialog either way.
        fab.setOnClickListener(view -> {
            if (view == floatingActionButton) {
                final Dialog myDialog = new Dialog(CategoriesActivity.this);

                myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                myDialog.setContentView(R.layout.dialog_vote);

                TextView tv = myDialog.findViewById(R.id.tvDialogTitle);
                Button exitButton = myDialog.findViewById(R.id.btnExit);
                Button confirmButton = myDialog.findViewById(R.id.btnConfirm);

                String title = String.format(getString(R.string.vote_message), getString(R.string.app_name));

                tv.setText(title);

                exitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                    }
                });
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.selvilia.faw2020"));
                        final PackageManager packageManager = getPackageManager();
                        // With flags 0 this lists every activity able to open the link; an empty
                        // list means startActivity would find no target, so the toast is shown
                        // instead.
                        List<ResolveInfo> list = packageManager.queryIntentActivities(in, 0);
                        if (list.size() > 0) {
                            startActivity(in);
                        } else {
                            Toast.makeText(CategoriesActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                        myDialog.dismiss();
                    }
                });
                myDialog.setCancelable(true);
                // Replaces the default window background with a transparent one, so only the
                // dialog_vote layout is drawn.
                myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                myDialog.show();

            }
        });


        snackbar = Snackbar.make(recyclerView, null, Snackbar.LENGTH_LONG);

        // checkSelfPermission and requestPermissions on Activity exist only from API 23, so the
        // permission flow runs only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionList();
        }


        // Counted last, after all setup in this call has run.
        createCount++;

    }

    //------------------------------------------------------------


    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    /**
     * Handles only the result of the storage request made by permissionList; any other request
     * code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with the storage permission
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // permissions and grantResults are paired by index, so each returned result
                // overwrites the preset granted value for its permission in the map.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    // ----------------------------------------------------

    private void permissionList() {
        // Skipped when running on API 33. addPermission puts WRITE_EXTERNAL_STORAGE into
        // listPermissionsNeeded when it is not granted; a false return also adds the "Write
        // Storage" label to permissionmessage. With a label present a dialog explains the need and
        // its OK button makes the request; with none the request goes out at once. When the
        // permission is already granted, nothing happens.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.TIRAMISU) {
            List<String> listPermissionsNeeded = new ArrayList<>();
            List<String> permissionmessage = new ArrayList<>();


            if (!addPermission(listPermissionsNeeded, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionmessage.add("Write Storage");
            }

            if (listPermissionsNeeded.size() > 0) {
                if (permissionmessage.size() > 0) {
                    // With the one label the message is the grant-access string, then "Write
                    // Storage", then a newline and the second explanation string; extra labels
                    // would be joined with ", ".
                    String message = getString(R.string.you_need_to_grant_access_to) + permissionmessage.get(0);
                    for (int i = 1; i < permissionmessage.size(); i++) {
                        message = message + ", " + permissionmessage.get(i);
                    }

                    message += "\n" + getString(R.string.message_you_need_to_grant_access_to);

                    showMessageOKCancel(message,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which)

                                {
                                    // Runs only when the user taps OK; Cancel closes the dialog
                                    // and no request is made.
                                    CategoriesActivity.this.requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                                            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                }
                            });
                    // Returning here keeps the direct request below from also running, so only the
                    // dialog path asks.
                    return;
                }
                requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
        }
    }

    /**
     * Two-button dialog: the positive button runs okListener, and the negative button has no
     * listener, so it only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(CategoriesActivity.this).setMessage(message).setPositiveButton("OK", okListener).setNegativeButton("Cancel", null).create().show();
    }

    /**
     * Returns true when the permission is already granted, leaving the list untouched. Otherwise
     * it adds the permission and returns whether a rationale should be shown, which the system
     * reports as false on a first request and after the user asked not to be asked again.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {

        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);

            return shouldShowRequestPermissionRationale(permission);
        }
        return true;
    }

    //------------------------------------------------------------

    @Override
    public void onBackPressed() {

        // Back first closes an open drawer, then leaves a parent's child list for the home list,
        // and falls through to the default handling only when neither applies.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (inParent) {
            refrechCatgeoriesInHome();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Inflates the action bar menu, links the search field to this activity's searchable
     * configuration so that submitted queries go through SearchManager, and hides three items.
     * Returning true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_categories, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // MenuItemCompat.getActionView returns the item's action view; the cast expects the menu
        // resource to declare an appcompat SearchView there.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.search_hint));


        MenuItem item = menu.findItem(R.id.action_fast_info);
        // Fast info, help and crypt stay in the menu resource but are hidden from the bar.
        item.setVisible(false);

        item = menu.findItem(R.id.action_help);
        item.setVisible(false);

        item = menu.findItem(R.id.action_crypt);
        item.setVisible(false);

        return true;
    }

    /**
     * Each known item starts another screen or a share through ForAll. The superclass result is
     * returned for every item, so handled items also reach the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        switch (item.getItemId()) {
            case R.id.action_share:

                // The share text is the formatted share string with the app name, followed by the
                // app's store link.
                String string = String.format(getString(R.string.shar_this_app), getString(R.string.app_name)) + " https://play.google.com/store/apps/details?id=com.selvilia.faw2020";
                ForAll.share(this, string);
                break;

            case R.id.action_crypt:
                ForAll.goToCrypt(this);
                break;

            case R.id.action_about:
                ForAll.goToAbout(this);
                break;

            case R.id.action_help:
                ForAll.goToHelp(this);
                break;

            case R.id.action_fast_info:
                ForAll.goToOther(this);
                break;

            case R.id.action_favorites:
                // Favorites opens the search screen with the favorites type rather than a screen
                // of its own.
                ForAll.goToSearch(CategoriesActivity.this, Post.TYPE_FAVORITE);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Favorites and search wait for the interstitial callback before navigating, while the other
     * entries navigate at once. The drawer is closed after any item, and returning true marks the
     * item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_favorite) {
            // Navigation happens inside onShowComplete, so the next screen opens only once
            // AdNetworks reports that the interstitial step has finished.
            adNetworks.showInterstitialAd(new AdNetworks.CallBacksShowInterstitial() {
                @Override
                public void onShowComplete() {
                    ForAll.goToSearch(CategoriesActivity.this, Post.TYPE_FAVORITE);
                }
            });

        } else if (id == R.id.nav_search) {
            adNetworks.showInterstitialAd(new AdNetworks.CallBacksShowInterstitial() {
                @Override
                public void onShowComplete() {
                    ForAll.goToSearch(CategoriesActivity.this, Post.TYPE_SEARCH);
                }
            });

        } else if (id == R.id.nav_fast_info) {
            ForAll.goToOther(CategoriesActivity.this);

        } else if (id == R.id.nav_about) {
            ForAll.goToAbout(CategoriesActivity.this);

        } else if (id == R.id.nav_send) {
            // Same share text as the action bar share item.
            String string = String.format(getString(R.string.shar_this_app), getString(R.string.app_name)) + " https://play.google.com/store/apps/details?id=com.selvilia.faw2020";
            ForAll.share(CategoriesActivity.this, string);

        } else if (id == R.id.nav_help) {
            ForAll.goToHelp(CategoriesActivity.this);
        } else if (id == R.id.nav_other_apps) {
            ForAll.goToOtherApps(CategoriesActivity.this);
        }

        // Looks the drawer up again instead of using the field; both come from R.id.drawer_layout.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    //------------------------------------------------------------

    public class CategoriesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Builds the rows for one category list: header at position 0, footer at the last
         * position, an ad slot at every position p where p + 1 is a multiple of 3, and categories
         * everywhere else. Each instance has its own DataBaseHelper and AdNetworks.
         */
        private final DataBaseHelper dataBaseHelper;
        private final Animation shake;
        private final int colorPrimary;
        private int color;
        /**
         * Card colors: categories with getIsmain() == 0 use the default background, and main
         * categories use the parent background.
         */
        private final int defaultCategoryBackground, categoryParentBackground;

        private final static int TYPE_HEADER = 0;
        private final static int TYPE_FRAME_LAYOUT = 1;
        private final static int TYPE_ITEM = 2;
        private final static int TYPE_FOOTER = 3;
        /**
         * With 3, positions 2, 5, 8 and so on are ad slots, so an ad follows every second
         * category.
         */
        private final static int ITEM_AD_COUNT = 3;

        /**
         * Overwritten on every category bind and in setFreeContent; the click handlers capture pos
         * and look the category up again instead of reading this field later.
         */
        private Category category;
        private final List<Category> categoryList;
        private int darkColor;

        /**
         * Separate from the activity's AdNetworks; this one serves the native and rewarded ads in
         * the rows.
         */
        AdNetworks adNetworks = new AdNetworks(CategoriesActivity.this);

        public CategoriesRecyclerViewAdapter(List<Category> categoryList) {
            // The list is stored by reference, so this adapter shows the same list object that the
            // activity's categoriesList held when refrechRV ran.
            this.categoryList = categoryList;
            // Loaded once and reused for the last-opened row's title.
            shake = AnimationUtils.loadAnimation(CategoriesActivity.this, R.anim.shake_horizontal);
            dataBaseHelper = new DataBaseHelper(CategoriesActivity.this);


            colorPrimary = ContextCompat.getColor(CategoriesActivity.this, R.color.colorPrimary);
            color = colorPrimary;
            defaultCategoryBackground = ContextCompat.getColor(CategoriesActivity.this, R.color.categoryDefaultBackground);
            categoryParentBackground = ContextCompat.getColor(CategoriesActivity.this, R.color.categoryParentBackground);


        }

        /**
         * The order of the checks matters: the footer test runs before the ad test, so a last row
         * at an ad position stays a footer. With 5 categories (9 rows), positions 2 and 5 are ads,
         * 8 is the footer and 1, 3, 4, 6 and 7 are categories.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            } else if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            } else if ((position + 1) % (ITEM_AD_COUNT) == 0) { // +1 is by header row
                return TYPE_FRAME_LAYOUT;
            } else {
                return TYPE_ITEM;
            }
        }


        @Override
        public int getItemCount() {
            int c;
            // ITEM_AD_COUNT - 1 is 2, so this test holds for any non-empty list.
            if (categoryList.size() + 2 > (ITEM_AD_COUNT - 1)) {
                // The count is size + 2 + size / 2 with integer division (an ad follows every
                // second category); the footer is the last row. With 5 categories: 5 + 2 + 2 = 9
                // rows. An empty list takes the else branch and gives only the header and footer,
                // at positions 0 and 1.
                c = categoryList.size() + 2 + Math.round(categoryList.size() / (ITEM_AD_COUNT - 1)); // +2 for header and footer rows
            } else {
                c = categoryList.size() + 2;
            }

            return c;
        }

        /**
         * Ad slots get a NativeAdView holder; header, footer and category rows each inflate their
         * own layout but share the ViewHolder class.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_FRAME_LAYOUT:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_layout, parent, false);
                    return new NativeAdView(view);
                case TYPE_HEADER:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.categories_header, parent, false);
                    return new CategoriesRecyclerViewAdapter.ViewHolder(view);
                case TYPE_FOOTER:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.categories_footer, parent, false);
                    return new CategoriesRecyclerViewAdapter.ViewHolder(view);
                default:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.categories_row, parent, false);
                    return new CategoriesRecyclerViewAdapter.ViewHolder(view);
            }
        }

        /**
         * Binds by view type: ad slots request a native ad, the header shows a fixed message, the
         * footer only sets its font, and category rows are filled from categoryList at the list
         * index worked out from the position.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            if (holder.getItemViewType() == TYPE_FRAME_LAYOUT) {
                NativeAdView nativeAdView = ((NativeAdView) holder);

                // A new native ad is requested on every bind, so a slot that is scrolled back into
                // view or recycled loads again.
                adNetworks.createNativeAd(nativeAdView.frameLayoutNative, new AdNetworks.CallBacksNativeAd() {
                    @Override
                    public void onAdLoaded() {
                        nativeAdView.shimmerFrameLayoutNative.stopShimmer();
                        nativeAdView.shimmerFrameLayoutNative.setVisibility(View.GONE);
                        // A holder collapsed by an earlier failure gets its layout's size back.
                        ForAll.restoreAdRow(nativeAdView.nativeAdContainer);

                    }

                    @Override
                    public void onAdFailedToLoad() {

                        nativeAdView.shimmerFrameLayoutNative.stopShimmer();
                        // On failure the container is given zero height and zero margins, so the
                        // empty slot takes no space in the list.
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) nativeAdView.nativeAdContainer.getLayoutParams();
                        marginLayoutParams.height = 0;
                        marginLayoutParams.leftMargin = 0;
                        marginLayoutParams.rightMargin = 0;
                        marginLayoutParams.topMargin = 0;
                        marginLayoutParams.bottomMargin = 0;
                        nativeAdView.nativeAdContainer.setLayoutParams(marginLayoutParams);


                    }
                });

            } else if (holder.getItemViewType() == TYPE_HEADER) {
                // Header Recycler
                ViewHolder headerHolder = ((ViewHolder) holder);
                // Both header texts use the light typeface.
                headerHolder.tvQuote.setTypeface(tfLight);
                headerHolder.tvAuthor.setTypeface(tfLight);

                headerHolder.tvQuote.setText(getString(R.string.categories_message_header));
                // The author line is hidden, so only the fixed header message shows.
                headerHolder.tvAuthor.setVisibility(View.GONE);


            } else if (holder.getItemViewType() == TYPE_FOOTER) {
                // FOOTER Recycler
                ViewHolder footerHolder = ((ViewHolder) holder);
                footerHolder.tvFooter.setTypeface(tfBold);

            } else {
                ViewHolder itemHolder = ((ViewHolder) holder);

                // pos is the 1-based category number: one is taken off for each ad slot at or
                // before this position. Position 7 gives 7 - 7 / 3 = 5, which reads categoryList
                // index 4; position 1 gives 1, index 0.
                int pos = position - Math.round(position / (ITEM_AD_COUNT)); // pour la recyclerview row ID (-1) pour commencer par 1
                if (categoryList.size() > 0) {
                    // The progress bar and rating bar drawables are tinted again on every bind.
                    itemHolder.pbRead.getProgressDrawable().setColorFilter(ContextCompat.getColor(CategoriesActivity.this, R.color.categoryReadPostProgressBar), PorterDuff.Mode.SRC_IN);
                    itemHolder.rbTest.getProgressDrawable().setColorFilter(ContextCompat.getColor(CategoriesActivity.this, R.color.categoryTestRatingBarTint), PorterDuff.Mode.SRC_IN);

                    itemHolder.tvNumber.setTypeface(tfLight);
                    itemHolder.tvTitle.setTypeface(tfBold);


                    category = categoryList.get(pos - 1);

                    // A null or empty thumbnail name falls back to a placeholder background; any
                    // other name loads from the app's assets through Picasso, fitted and
                    // center-cropped to the view.
                    if (category.getThumbnail() == null || category.getThumbnail().equals("")) {
                        itemHolder.ivImage.setBackgroundResource(R.drawable.no_image_available);
                    } else {
                        //-------------chargement de l'image de la catégorie---------
                        Picasso.get().load("file:///android_asset/category_thumbnail/" + category.getThumbnail())
                                .fit()
                                .centerCrop()
                                .into(itemHolder.ivImage);
                    }

                    itemHolder.tvTitle.setText(category.getTitle());//  titre catégorie
                    // The same title goes to both title views; the row layout decides where each
                    // one shows.
                    itemHolder.tvTitle2.setText(category.getTitle());

                    // si c'est un quiz on écris autre chose en affichage
                    if (category.getDirectgame() == 1) {
                        itemHolder.tvNumber.setText("( " + getString(R.string.game_note) + " )");

                    } else {
                        // Otherwise the count text reads "( ", the post count, a space, the post
                        // string and " )".
                        itemHolder.tvNumber.setText("( " + category.getCountAll() + " " + getString(R.string.post) + " )");
                    }
                    // Main categories get the bookmark icon, the parent card color and a parent
                    // label put before the count text, so this must run after the count text is
                    // set above.
                    if (category.getIsmain() == 0) {
                        itemHolder.ivBookmark.setVisibility(View.GONE);
                        itemHolder.cvCategory.setCardBackgroundColor(defaultCategoryBackground);
                    } else {
                        itemHolder.ivBookmark.setVisibility(View.VISIBLE);
                        itemHolder.cvCategory.setCardBackgroundColor(categoryParentBackground);
                        itemHolder.tvNumber.setText(getString(R.string.parent) + "\n" + itemHolder.tvNumber.getText().toString());
                    }

                    // Test ----------------------
                    float s = 0;
                    // Test categories show the rating bar, with the score read out of 10 and
                    // scaled to the bar's stars: a score of 7 on a 5-star bar gives 3.5, and a
                    // score of 0 or below gives 0. Other rows hide the bar with INVISIBLE, so it
                    // keeps its space.
                    if (category.getTest() == 1) {
                        itemHolder.rbTest.setVisibility(View.VISIBLE);

                        if (category.getScore() > 0) {
                            s = category.getScore();
                            itemHolder.rbTest.setRating((s / 10f) * itemHolder.rbTest.getNumStars());
                        } else {
                            itemHolder.rbTest.setRating(0f);
                        }
                    } else {
                        itemHolder.rbTest.setVisibility(View.INVISIBLE);
                    }

                    // The read count comes from the database on every bind; a negative value is
                    // clamped to 0 before it is used as progress.
                    int readPostCount = dataBaseHelper.getCountReadPostInCategory(category);

                    if (readPostCount < 0) readPostCount = 0;
                    itemHolder.pbRead.setMax(category.getCountAll());
                    itemHolder.pbRead.setProgress(readPostCount);
                    // The read icon shows when every post is read; a category with 0 posts and 0
                    // reads counts as fully read.
                    if ((category.getCountAll() - readPostCount) == 0) {
                        itemHolder.ivRead.setVisibility(View.VISIBLE);
                    } else {
                        itemHolder.ivRead.setVisibility(View.GONE);
                    }


                    // Shakes the title of the last opened category only when it is top-level
                    // (parent 0). The stored index is 0-based and pos is 1-based, so a stored 3
                    // matches pos 4. Otherwise any animation left on this recycled holder from an
                    // earlier bind is cleared.
                    if ((prefLastCategory + 1 == pos) && category.getParent() == 0) {
                        itemHolder.tvTitle.startAnimation(shake);
                    } else {
                        itemHolder.tvTitle.setAnimation(null);
                    }

                    // Locking applies only online: row 1 is always open, and any other row shows
                    // the bgItem overlay, with a click that opens the rewarded-ad dialog. Offline,
                    // every row is open.
                    if (ZoraUtils.isOnline(CategoriesActivity.this)) {

                        if (pos == 1) {
                            // free of ads
                            itemHolder.bgItem.setVisibility(View.GONE);
                            itemHolder.rlCategory.setVisibility(View.VISIBLE);

                            itemHolder.rootView.setOnClickListener(view -> {
                                setFreeContent(pos - 1);
                            });

                        } else {
                            itemHolder.bgItem.setVisibility(View.VISIBLE);
                            itemHolder.rlCategory.setVisibility(View.GONE);

                            itemHolder.rootView.setOnClickListener(view -> {
                                // The Watch button in this dialog stays disabled until a rewarded
                                // ad loads or 10 seconds pass.
                                Dialog dialog = new Dialog(CategoriesActivity.this);
                                dialog.setCancelable(true);
                                dialog.setContentView(R.layout.dialog_show_ad);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                RelativeLayout showAd = dialog.findViewById(R.id.submitRating);
                                ProgressBar progressBtn = dialog.findViewById(R.id.progressBtn);
                                ImageView imgBtn = dialog.findViewById(R.id.imgBtn);
                                TextView txtLoading = dialog.findViewById(R.id.txtLoading);
                                TextView cancelTxt = dialog.findViewById(R.id.cancelTxt);


                                showAd.setEnabled(false);
                                // Reset for this dialog before the ad request, so the timer below
                                // sees whether this request has loaded.
                                isHandler = true;

                                adNetworks.createRewardedAd(new AdNetworks.CallBacksRewardedAd() {
                                    @Override
                                    public void onAdLoaded() {
                                        // Enables the button; the click listener set further down
                                        // then shows the rewarded ad.
                                        showAd.setEnabled(true);
                                        progressBtn.setVisibility(View.GONE);
                                        imgBtn.setVisibility(View.VISIBLE);
                                        txtLoading.setText("Watch ad");
                                        // isHandler is one field for the whole activity; each
                                        // new dialog sets it back to true.
                                        isHandler = false;
                                    }

                                    @Override
                                    public void onAdFailedToLoad() {
                                        // A failed load closes the dialog and opens the
                                        // category straight away, so a failing ad does not keep
                                        // the row locked.
                                        dialog.dismiss();
                                        setFreeContent(pos - 1);
                                    }
                                });

                                // After 10000 ms, if no ad has loaded, the button turns into a
                                // skip button that opens the category directly. Its listener
                                // replaces the one set below, since the timer fires long after
                                // that line runs.
                                new Handler().postDelayed(() -> {
                                    if(isHandler){
                                        showAd.setEnabled(true);
                                        progressBtn.setVisibility(View.GONE);
                                        imgBtn.setVisibility(View.VISIBLE);
                                        imgBtn.setImageResource(R.drawable.skip_ad);
                                        txtLoading.setText("Skip this ad");
                                        showAd.setOnClickListener(view1 -> {
                                            dialog.dismiss();

                                            setFreeContent(pos - 1);
                                        });
                                    }
                                    }, 10000
                                );

                                // Cancel only closes the dialog; the row stays locked.
                                cancelTxt.setOnClickListener(view1 -> {
                                    dialog.dismiss();
                                });

                                // Closes the dialog and shows the rewarded ad. The callback
                                // unlocks only this holder's views and sends later clicks straight
                                // to the category; the next bind of this row puts the overlay
                                // back, since binding locks every online row but the first.
                                showAd.setOnClickListener(view1 -> {
                                    dialog.dismiss();
                                    adNetworks.showRewardedAdIntent(rewarded -> {
                                        itemHolder.bgItem.setVisibility(View.GONE);
                                        itemHolder.rlCategory.setVisibility(View.VISIBLE);

                                        itemHolder.rootView.setOnClickListener(view2 -> {
                                            setFreeContent(pos - 1);
                                        });
                                    });
                                });

                                dialog.show();
                            });
                        }

                    } else {
                        // Offline rows have no overlay and open directly.
                        itemHolder.bgItem.setVisibility(View.GONE);
                        itemHolder.rlCategory.setVisibility(View.VISIBLE);

                        itemHolder.rootView.setOnClickListener(view -> {
                            setFreeContent(pos - 1);
                        });
                    }


                }
            }
        }


        /**
         * Opens the category at the given list index. A main category (getIsmain 1) replaces the
         * list with its children and becomes the stored last category; a direct game opens the
         * test screen, a direct ringtones category opens the ringtones screen, and any other opens
         * its posts. The last category is stored only in the first three cases.
         */
        private void setFreeContent(int position) {
            category = categoryList.get(position);
            // Runs when incPub is a multiple of 5 (0, 5, 10 and so on); it takes the same four-way
            // dispatch as the else branch below.
            if (ForAll.incPub % 5 == 0) {

                if (category.getIsmain() == 1) {
                    refrechCatgeoriesByParent(category);
                    // The stored last category is the list index passed in.
                    pref.updateLastCategory(position);
                    // Updating the field as well keeps the next home scroll and shake in step with
                    // the saved value without reading preferences again.
                    prefLastCategory = position;
                } else if (category.getDirectgame() == 1) {
                    pref.updateLastCategory(position);
                    ForAll.goToTest(CategoriesActivity.this, category);
                } else if (category.getDirectringtones() == 1) {
                    pref.updateLastCategory(position);
                    ForAll.goToRingtones(CategoriesActivity.this, category);
                } else {
                    // The list index is passed along with the category.
                    ForAll.goToPostsByCategory(CategoriesActivity.this, category, position);
                }
            } else {

                if (category.getIsmain() == 1) {
                    refrechCatgeoriesByParent(category);
                    pref.updateLastCategory(position);
                    prefLastCategory = position;
                } else if (category.getDirectgame() == 1) {
                    pref.updateLastCategory(position);
                    ForAll.goToTest(CategoriesActivity.this, category);
                } else if (category.getDirectringtones() == 1) {
                    pref.updateLastCategory(position);
                    ForAll.goToRingtones(CategoriesActivity.this, category);
                } else {
                    ForAll.goToPostsByCategory(CategoriesActivity.this, category, position);
                }
            }
            // Raised once per call, after the dispatch, whichever branch ran.
            ForAll.incPub++;
        }

        //------------------------------------------------------------------------------
        public class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * Shared by header, footer and category rows; findViewById returns null for ids
             * missing from the inflated layout, so each row type only uses the fields its own
             * layout has.
             */
            private final ProgressBar pbRead;
            private final TextView tvTitle;
            private final TextView tvTitle2;
            private final ImageView ivImage;
            private final ImageView ivBookmark;
            private final TextView tvNumber;
            private final ImageView ivRead;
            private final TextView tvQuote;
            private final TextView tvAuthor;
            private final RatingBar rbTest;
            private final TextView tvFooter;
            /**
             * The whole row view, which takes the click listeners set during binding.
             */
            private final View rootView;
            private final CardView cvCategory;
            /**
             * rlCategory holds the category content, and bgItem is the lock overlay shown in its
             * place on locked rows.
             */
            private final RelativeLayout rlCategory;
            private final RelativeLayout bgItem;

            public ViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;


                pbRead = itemView.findViewById(R.id.pb_read);

                ivBookmark = itemView.findViewById(R.id.iv_bookmark);
                ivImage = itemView.findViewById(R.id.iv_image);
                ivRead = itemView.findViewById(R.id.iv_read);
                tvTitle = itemView.findViewById(R.id.tv_title);
                tvTitle2 = itemView.findViewById(R.id.tv_title_2);
                tvNumber = itemView.findViewById(R.id.tv_number);

                tvQuote = itemView.findViewById(R.id.tv_quote);
                tvAuthor = itemView.findViewById(R.id.tv_author);
                rbTest = itemView.findViewById(R.id.rb_test);
                tvFooter = itemView.findViewById(R.id.tv_footer);
                cvCategory = itemView.findViewById(R.id.cvCategory);

                rlCategory = itemView.findViewById(R.id.rl_contenair);
                bgItem = itemView.findViewById(R.id.bgItem);

            }
        }

        /**
         * Holder for ad slots: the frame the native ad is placed into, the shimmer placeholder
         * shown while it loads, and the container that is collapsed when loading fails.
         */
        public class NativeAdView extends RecyclerView.ViewHolder {

            ShimmerFrameLayout shimmerFrameLayoutNative;

            FrameLayout frameLayoutNative;
            RelativeLayout nativeAdContainer;

            public NativeAdView(View itemView) {
                super(itemView);

                frameLayoutNative = itemView.findViewById(R.id.layoutNativeAd);
                shimmerFrameLayoutNative = itemView.findViewById(R.id.shimmerNativeAd);

                nativeAdContainer = itemView.findViewById(R.id.nativeAdContainer);

            }
        }
    }

}
