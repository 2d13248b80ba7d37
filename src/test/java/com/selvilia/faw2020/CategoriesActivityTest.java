/*
 * Drives the home screen through the seeded database and StandInAds. It covers the list's header,
 * rows, ad and footer, and opening sub-categories in place and going back. It also covers which
 * screen each kind of category starts, the rewarded-ad lock on a row, the vote dialog, and the
 * toolbar search, menu and drawer. The last tests check the Back order and the storage permission
 * dialog. Each test starts a fresh screen after its inserts, and reads the started intent from the
 * shadow instead of opening the next screen, unless it calls follow.
 */
package com.selvilia.faw2020;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.selvilia.faw2020.activities.AboutActivity;
import com.selvilia.faw2020.activities.CategoriesActivity;
import com.selvilia.faw2020.activities.PostsActivity;
import com.selvilia.faw2020.activities.RingtonesActivity;
import com.selvilia.faw2020.activities.SearchActivity;
import com.selvilia.faw2020.activities.TestActivity;
import com.selvilia.faw2020.db.DataBaseHelper;
import com.selvilia.faw2020.models.Category;
import com.selvilia.faw2020.models.Post;
import com.selvilia.faw2020.utils.AppConfig;
import com.selvilia.faw2020.utils.Setting_preference;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import adnetwork.StandInAds;

public class CategoriesActivityTest extends AppTest {

    private static RecyclerView list(CategoriesActivity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    private static String title(CategoriesActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void homeListShowsTheSeededCategories() {
        DataBaseHelper db = new DataBaseHelper(app());
        // Marking posts 13, 11 and 12 read before the start lets the rows show read progress: one
        // read post under Travel notes, and the read mark on Bells and tones.
        db.addOrRemoveRead(db.getPostById(13));
        db.addOrRemoveRead(db.getPostById(11));
        db.addOrRemoveRead(db.getPostById(12));
        CategoriesActivity home = home();
        RecyclerView list = list(home);
        assertNotNull(find(list, home.getString(R.string.categories_message_header)));
        assertNotNull(find(list, home.getString(R.string.categories_footer)));
        // Adapter position 2 holds the native ad, whose view shows the text Ad while ads fill.
        assertNotNull("native ad at the third position", find(list.getLayoutManager().findViewByPosition(2), "Ad"));

        View main = row(list, "Travel notes");
        // A category with sub-categories gets a Parent line above its post count.
        assertEquals("Parent\n( 4 post )", text(main, R.id.tv_number));
        assertEquals(ContextCompat.getColor(home, R.color.categoryParentBackground),
                ((CardView) main.findViewById(R.id.cvCategory)).getCardBackgroundColor().getDefaultColor());
        assertNotNull(main.findViewById(R.id.iv_image).getBackground());
        assertEquals(1, ((android.widget.ProgressBar) main.findViewById(R.id.pb_read)).getProgress());
        // One read post is not enough for the read mark, which Bells and tones does show.
        assertEquals(View.GONE, main.findViewById(R.id.iv_read).getVisibility());
        assertEquals(View.VISIBLE, row(list, "Bells and tones").findViewById(R.id.iv_read).getVisibility());
        assertEquals("( 6 post )", text(row(list, "Kitchen basics"), R.id.tv_number));
        View quiz = row(list, "Quick quiz");
        assertEquals("( quiz )", text(quiz, R.id.tv_number));
        // Only the quiz row shows a rating bar; other rows keep it INVISIBLE, so it still takes
        // its space.
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.rb_test).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rb_test).getVisibility());

        // Six top-level categories: an ad follows every second one, and the footer comes last.
        insert("categories", "title", "Garden days");
        insert("categories", "title", "Night sky");
        // A fresh home screen is needed because the list is read when the screen is created.
        RecyclerView six = list(home());
        // The new rows and the footer lie below the first screen, and row() only sees laid-out
        // rows.
        scrollToEnd(six);
        assertNotNull(row(six, "Garden days"));
        assertNotNull(row(six, "Night sky"));
        assertNotNull(find(six, home.getString(R.string.categories_footer)));
    }

    @Test
    public void unfilledNativeAdRowCollapses() {
        StandInAds.setFilling(false);
        View adRow = list(home()).getLayoutManager().findViewByPosition(2);
        assertNull(find(adRow, "Ad"));
        // Height 0 is the collapsed state that ForAll.restoreAdRow undoes.
        assertEquals(0, adRow.getLayoutParams().height);
    }

    @Test
    public void mainCategoryOpensItsSubCategoriesAndBackReturns() {
        // Parent 1 makes the new row a sub-category of Travel notes, which the click below then
        // lists.
        insert("categories", "title", "Lake swims", "parent", 1);
        CategoriesActivity home = home();
        // The same activity shows the sub-categories, as its changed title shows.
        row(list(home), "Travel notes").performClick();
        settle();
        assertEquals("Travel notes", title(home));
        GridLayoutManager grid = (GridLayoutManager) list(home).getLayoutManager();
        assertEquals(3, grid.getSpanCount());
        int last = list(home).getAdapter().getItemCount() - 1;
        // In the three-column grid, the first and last items span all three columns, while a
        // sub-category takes one cell.
        assertEquals(3, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(3, grid.getSpanSizeLookup().getSpanSize(last));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
        assertNotNull(row(list(home), "Mountain trips"));
        assertNotNull(row(list(home), "Lake swims"));
        assertNotNull("a footer, not an ad, ends three sub-categories",
                find(list(home).getLayoutManager().findViewByPosition(last), home.getString(R.string.categories_footer)));
        assertEquals(3.5f, ((RatingBar) row(list(home), "City walks").findViewById(R.id.rb_test)).getRating(), 0.01);

        // Back on a sub-category list returns to the home list in the same activity instead of
        // finishing it.
        home.onBackPressed();
        settle();
        assertEquals(home.getString(R.string.app_name), title(home));
        assertNotNull(row(list(home), "Kitchen basics"));
    }

    @Test
    public void eachKindOpensItsScreenAndTheLastOneIsRemembered() {
        // Offline, each tap starts its screen at once, without the rewarded-ad dialog that a
        // locked row shows in lockedRowOpensAfterTheRewardedAd.
        offline();
        CategoriesActivity home = home();
        row(list(home), "Kitchen basics").performClick();
        Intent posts = started(home, PostsActivity.class);
        // Kitchen basics is category 2, at home-list index 1.
        assertEquals(2, posts.getIntExtra(Category.ID, 0));
        assertEquals(1, posts.getIntExtra(Category.POSITION, -1));
        row(list(home), "Bells and tones").performClick();
        started(home, RingtonesActivity.class);
        row(list(home), "Quick quiz").performClick();
        started(home, TestActivity.class);

        // A new home screen animates the title of the last opened category, here the quiz, and no
        // other.
        CategoriesActivity again = home();
        assertFalse(shadowOf((View) row(list(again), "Quick quiz").findViewById(R.id.tv_title)).getAnimations().isEmpty());
        assertTrue(shadowOf((View) row(list(again), "Kitchen basics").findViewById(R.id.tv_title)).getAnimations().isEmpty());
        row(list(again), "Travel notes").performClick();
        // Opening Travel notes, at index 0, stores that index as the last category.
        assertEquals(0, new Setting_preference(app()).getLastCategory());
    }

    @Test
    public void lockedRowOpensAfterTheRewardedAd() {
        CategoriesActivity home = home();
        View kitchen = row(list(home), "Kitchen basics");
        // bgItem covers the row while it is locked.
        assertEquals(View.VISIBLE, kitchen.findViewById(R.id.bgItem).getVisibility());
        kitchen.performClick();
        settle();
        Dialog dialog = lastDialog();
        assertEquals("Watch ad", text(dialog.getWindow().getDecorView(), R.id.txtLoading));
        // Confirming shows the rewarded ad, and nothing opens until that ad is closed.
        dialog.findViewById(R.id.submitRating).performClick();
        settle();
        assertNull(shadowOf(home).getNextStartedActivity());
        closeAd();
        // Closing the ad after the reward removes the lock and shows the row's content, and the
        // next tap opens the category at once.
        assertEquals(View.GONE, kitchen.findViewById(R.id.bgItem).getVisibility());
        assertEquals(View.VISIBLE, kitchen.findViewById(R.id.rl_contenair).getVisibility());
        kitchen.performClick();
        started(home, PostsActivity.class);
    }

    @Test
    public void unfilledRewardedAdOpensTheCategoryAndOffersSkip() {
        StandInAds.setFilling(false);
        CategoriesActivity home = home();
        row(list(home), "Kitchen basics").performClick();
        settle();
        // Without a fill, the category opens at once while the dialog stays up.
        started(home, PostsActivity.class);
        Dialog dialog = lastDialog();
        // The dialog changes to Skip this ad only after a delay, which ten seconds of main-thread
        // time covers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Skip this ad", text(dialog.getWindow().getDecorView(), R.id.txtLoading));
        dialog.findViewById(R.id.submitRating).performClick();
        assertFalse(dialog.isShowing());
        // Skip dismisses the dialog and starts the category a second time.
        started(home, PostsActivity.class);
    }

    @Test
    public void voteDialogOpensTheStorePageOrToasts() {
        CategoriesActivity home = home();
        home.findViewById(R.id.fabRead).performClick();
        Dialog dialog = lastDialog();
        assertEquals("Do you like Reading Notes? Rate it on the store.", text(dialog.getWindow().getDecorView(), R.id.tvDialogTitle));
        // No app handles the store link yet, so confirming shows the error toast and closes the
        // dialog.
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertEquals(home.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // Once something handles the store page, confirming starts it with that URL as data.
        handle(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)));
        home.findViewById(R.id.fabRead).performClick();
        lastDialog().findViewById(R.id.btnConfirm).performClick();
        assertEquals(STORE_PAGE, shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.fabRead).performClick();
        // btnExit only dismisses the dialog.
        lastDialog().findViewById(R.id.btnExit).performClick();
        assertFalse(lastDialog().isShowing());
    }

    @Test
    public void toolbarSearchFindsAMainCategoryThatOpensItsSubCategories() throws Exception {
        CategoriesActivity home = home();
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_search).getActionView() instanceof SearchView);
        // Android hands the query to the app's searchable activity, which the manifest names.
        PackageManager pm = home.getPackageManager();
        // Rather than typing into the SearchView, the test checks that the manifest names
        // SearchActivity as the searchable activity and that an ACTION_SEARCH intent resolves to
        // it. It then starts SearchActivity with that intent directly.
        assertEquals(".activities.SearchActivity", pm.getActivityInfo(home.getComponentName(),
                PackageManager.GET_META_DATA).metaData.getString("android.app.default_searchable"));
        Intent query = new Intent(Intent.ACTION_SEARCH).setPackage(home.getPackageName()).putExtra(SearchManager.QUERY, "travel");
        assertEquals(SearchActivity.class.getName(), pm.resolveActivity(query, 0).activityInfo.name);

        SearchActivity search = start(SearchActivity.class, query);
        ListView results = search.findViewById(R.id.lv_items);
        // The results adapter holds titles as strings, and Travel notes matches the query travel.
        assertEquals("Travel notes", results.getAdapter().getItem(0));
        results.performItemClick(null, 0, 0);
        // Picking a main category starts CategoriesActivity, which opens on that category's
        // sub-categories.
        CategoriesActivity sub = follow(search, CategoriesActivity.class);
        assertEquals("Travel notes", title(sub));
        assertNotNull(row(list(sub), "City walks"));
        assertNotNull(row(list(sub), "Mountain trips"));
    }

    @Test
    public void optionsMenuAndDrawerOpenTheirScreens() {
        CategoriesActivity home = home();
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        // Help, fast info and crypt are in the menu but hidden, and the drawer has no such items.
        assertFalse(menu.findItem(R.id.action_help).isVisible());
        assertFalse(menu.findItem(R.id.action_fast_info).isVisible());
        assertFalse(menu.findItem(R.id.action_crypt).isVisible());
        menu(home, R.id.action_share);
        // The share item starts a chooser, and the text sits in the wrapped send intent under
        // EXTRA_INTENT.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Try Reading Notes: " + STORE_PAGE, send.getStringExtra(Intent.EXTRA_TEXT));
        menu(home, R.id.action_about);
        started(home, AboutActivity.class);
        menu(home, R.id.action_favorites);
        assertEquals(Post.TYPE_FAVORITE, started(home, SearchActivity.class).getIntExtra(SearchActivity.TYPE, 0));

        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertNull(drawer.findItem(R.id.nav_help));
        assertNull(drawer.findItem(R.id.nav_fast_info));
        drawer.performIdentifierAction(R.id.nav_favorite, 0);
        // The drawer's favorites and search items wait for an interstitial and start
        // SearchActivity only once it closes; about, send and other apps start at once.
        assertNull("waits for the interstitial", shadowOf(home).getNextStartedActivity());
        closeAd();
        assertEquals(Post.TYPE_FAVORITE, started(home, SearchActivity.class).getIntExtra(SearchActivity.TYPE, 0));
        drawer.performIdentifierAction(R.id.nav_search, 0);
        closeAd();
        assertEquals(Post.TYPE_SEARCH, started(home, SearchActivity.class).getIntExtra(SearchActivity.TYPE, 0));
        drawer.performIdentifierAction(R.id.nav_about, 0);
        started(home, AboutActivity.class);
        drawer.performIdentifierAction(R.id.nav_send, 0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
        // Like the vote dialog, other apps shows a toast until something handles the publisher
        // page.
        drawer.performIdentifierAction(R.id.nav_other_apps, 0);
        assertEquals(home.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        handle(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.URL_PUBLISHER_STORE)));
        drawer.performIdentifierAction(R.id.nav_other_apps, 0);
        assertEquals(AppConfig.URL_PUBLISHER_STORE, shadowOf(home).getNextStartedActivity().getDataString());

        // With no ad to fill, the search item starts its screen without waiting.
        StandInAds.setFilling(false);
        CategoriesActivity noAd = home();
        ((NavigationView) noAd.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_search, 0);
        started(noAd, SearchActivity.class);
    }

    @Test
    public void backClosesTheDrawerThenLeavesSubCategoriesThenTheApp() {
        CategoriesActivity home = home();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open before Back.
        drawer.openDrawer(GravityCompat.START, false);
        int[] state = {DrawerLayout.STATE_IDLE};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                state[0] = newState;
            }
        });
        home.onBackPressed();
        // STATE_SETTLING means Back started closing the drawer, and the activity stays.
        assertEquals("the drawer closes", DrawerLayout.STATE_SETTLING, state[0]);
        assertFalse(home.isFinishing());

        CategoriesActivity again = home();
        row(list(again), "Travel notes").performClick();
        settle();
        again.onBackPressed();
        settle();
        assertEquals(again.getString(R.string.app_name), title(again));
        assertFalse(again.isFinishing());
        // On the home list with the drawer closed, Back finishes the activity.
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void storagePermissionIsAskedAfterTheExplanation() {
        CategoriesActivity cancelled = home();
        // Every home screen started here shows the explanation dialog before anything is asked.
        AlertDialog explanation = (AlertDialog) lastDialog();
        assertTrue(text(explanation.getWindow().getDecorView(), android.R.id.message).contains("Write Storage"));
        explanation.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        // Cancelling requests no permission.
        assertNull(shadowOf(cancelled).getLastRequestedPermission());

        CategoriesActivity asked = home();
        ((AlertDialog) lastDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Agreeing requests only WRITE_EXTERNAL_STORAGE.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(asked).getLastRequestedPermission().requestedPermissions);
    }
}
