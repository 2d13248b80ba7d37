/*
 * Robolectric tests of PostsActivity's list and controls. Data is adjusted first, through
 * DataBaseHelper flags or rows inserted into the posts table. The activity is then opened, and
 * RecyclerView rows are found by their title. Tests that call offline() see no lock overlay and a
 * tap that waits for an interstitial. The test that does not call it sees the first posts locked
 * behind a rewarded ad.
 */
package com.selvilia.faw2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selvilia.faw2020.activities.AboutActivity;
import com.selvilia.faw2020.activities.CategoriesActivity;
import com.selvilia.faw2020.activities.ContentActivity;
import com.selvilia.faw2020.activities.PostsActivity;
import com.selvilia.faw2020.activities.SearchActivity;
import com.selvilia.faw2020.db.DataBaseHelper;
import com.selvilia.faw2020.models.Category;
import com.selvilia.faw2020.models.Post;
import com.selvilia.faw2020.utils.AppConfig;
import com.selvilia.faw2020.utils.Setting_preference;

import org.junit.Test;

public class PostsActivityTest extends AppTest {

    private static RecyclerView list(PostsActivity activity) {
        return activity.findViewById(R.id.rv_posts);
    }

    /**
     * Post 5 is marked read and favourite, and two posts are added to category 2 before opening.
     * The list then holds eight posts, and bread's row shows the marks.
     */
    @Test
    public void listShowsTheCategoryPostsWithTheirMarks() {
        DataBaseHelper db = new DataBaseHelper(app());
        db.addOrRemoveRead(db.getPostById(5));
        db.addOrRemoveFavorite(db.getPostById(5));
        db.addOrRemoveAutoplay(db.getPostById(2));
        insert("posts", "title", "Sharp knives", "content", "Hone the edge before each use.", "category_id", 2, "child_category_id", 2);
        insert("posts", "title", "Cold pans", "content", "Let a pan cool before washing it.", "category_id", 2, "child_category_id", 2);
        offline();
        PostsActivity posts = posts(2, 1);
        RecyclerView list = list(posts);
        assertNotNull(find(list, "Small things that make cooking easier."));
        // Rows are indexed by adapter position, and position 4 is the ad placed after the first
        // four posts.
        assertNotNull("native ad at the fifth position", find(list.getLayoutManager().findViewByPosition(4), "Ad"));

        View egg = row(list, "Boiling an egg");
        assertEquals(View.GONE, egg.findViewById(R.id.bgItem).getVisibility());
        String preview = text(egg, R.id.tv_content);
        // The preview is cut to 50 characters plus " ...", which gives a length of 54.
        assertTrue(preview, preview.startsWith("Put the egg in cold water.") && preview.endsWith(" ...") && preview.length() == 54);
        assertEquals(View.GONE, egg.findViewById(R.id.iv_read).getVisibility());
        // Post 4 has its content excerpt as its title, the same as on the post screen.
        assertNotNull("content excerpt as title", row(list, "Rice wants twice its volume of w ..."));
        View kettle = row(list, "Listening to the kettle");
        assertEquals(View.VISIBLE, kettle.findViewById(R.id.iv_audio).getVisibility());
        assertEquals(View.VISIBLE, kettle.findViewById(R.id.tv_note).getVisibility());
        assertEquals(View.GONE, kettle.findViewById(R.id.iv_youtube).getVisibility());
        assertEquals(View.VISIBLE, row(list, "Knife skills").findViewById(R.id.iv_youtube).getVisibility());
        View bread = row(list, "Fresh bread");
        assertEquals(View.VISIBLE, bread.findViewById(R.id.iv_read).getVisibility());
        // A favourite shows through the card background colour, compared as the default colour of
        // its state list.
        assertEquals(ContextCompat.getColor(posts, R.color.postFavoriteBackground),
                ((CardView) bread.findViewById(R.id.cv_post)).getCardBackgroundColor().getDefaultColor());

        // Eight posts: an ad follows every fourth, and the eighth is the last row.
        scrollToEnd(list);
        assertNotNull(row(list, "Cold pans"));
    }

    /**
     * Without offline(), the bgItem overlay is visible on egg and knife but not on bread. Tapping
     * a locked post offers the rewarded ad in a dialog. Closing the ad clears AppConfig.VipPost1
     * and the overlay, and the next tap opens post 1.
     */
    @Test
    public void firstThreePostsUnlockAfterTheRewardedAd() {
        PostsActivity posts = posts(2, 1);
        View egg = row(list(posts), "Boiling an egg");
        assertEquals(View.VISIBLE, egg.findViewById(R.id.bgItem).getVisibility());
        assertEquals(View.VISIBLE, row(list(posts), "Knife skills").findViewById(R.id.bgItem).getVisibility());
        assertEquals(View.GONE, row(list(posts), "Fresh bread").findViewById(R.id.bgItem).getVisibility());

        egg.performClick();
        settle();
        Dialog dialog = lastDialog();
        assertEquals("Watch ad", text(dialog.getWindow().getDecorView(), R.id.txtLoading));
        dialog.findViewById(R.id.submitRating).performClick();
        closeAd();
        // VipPost1 is a static flag, so its change outlives this activity.
        assertFalse(AppConfig.VipPost1);
        assertEquals(View.GONE, egg.findViewById(R.id.bgItem).getVisibility());
        egg.performClick();
        assertEquals(1, started(posts, ContentActivity.class).getIntExtra(Post.ID, 0));
    }

    /**
     * The tap starts nothing until closeAd dismisses the interstitial, and then opens post 1. A
     * long tap sets the bookmark in the database and shows iv_bookmark. The row is looked up again
     * by title before the second long tap, which clears the bookmark.
     */
    @Test
    public void tapOpensThePostAfterTheInterstitialAndLongTapTogglesTheBookmark() {
        offline();
        PostsActivity posts = posts(2, 1);
        View egg = row(list(posts), "Boiling an egg");
        egg.performClick();
        settle();
        assertNull("waits for the interstitial", shadowOf(posts).getNextStartedActivity());
        closeAd();
        assertEquals(1, started(posts, ContentActivity.class).getIntExtra(Post.ID, 0));

        egg.performLongClick();
        settle();
        assertEquals(1, new DataBaseHelper(app()).getPostById(1).getBookmark());
        assertEquals(View.VISIBLE, row(list(posts), "Boiling an egg").findViewById(R.id.iv_bookmark).getVisibility());
        row(list(posts), "Boiling an egg").performLongClick();
        assertEquals(0, new DataBaseHelper(app()).getPostById(1).getBookmark());
    }

    /**
     * Category 6's header row holds a rating bar at 3.5, and the read button is visible. That
     * button opens a confirm dialog whose button starts the store page, which is passed to handle
     * first. Home starts CategoriesActivity for the parent category 1 with CLEAR_TOP set.
     */
    @Test
    public void testCategoryShowsItsRatingAndVoteButtonAndTheMenuNavigates() {
        PostsActivity posts = posts(6, -1);
        View header = list(posts).getLayoutManager().findViewByPosition(0);
        assertEquals(3.5f, ((RatingBar) header.findViewById(R.id.rb_test)).getRating(), 0.01);
        assertEquals(View.VISIBLE, posts.findViewById(R.id.fabRead).getVisibility());
        handle(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)));
        posts.findViewById(R.id.fabRead).performClick();
        lastDialog().findViewById(R.id.btnConfirm).performClick();
        assertEquals(STORE_PAGE, shadowOf(posts).getNextStartedActivity().getDataString());

        Menu menu = ((Toolbar) posts.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.action_help).isVisible());
        assertFalse(menu.findItem(R.id.action_fast_info).isVisible());
        menu(posts, R.id.action_home);
        Intent home = started(posts, CategoriesActivity.class);
        assertEquals("the parent's sub-categories", 1, home.getIntExtra(Category.ID, 0));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        menu(posts, R.id.action_favorites);
        started(posts, SearchActivity.class);
        menu(posts, R.id.action_about);
        started(posts, AboutActivity.class);
        ((Toolbar) posts.findViewById(R.id.toolbar)).getChildAt(1).performClick();
        // The toolbar child clicked just above is index 1, and clicking it must close the screen
        // like an up button.
        assertTrue("up closes the screen", posts.isFinishing());
    }

    /**
     * Only posts(2, 1) sets the remembered category to 1. Opening with -1, or category 5 with 3,
     * leaves it at 1. The read button is hidden for posts(2, 0).
     */
    @Test
    public void topLevelCategoryIsRememberedAndOthersAreNot() {
        Setting_preference pref = new Setting_preference(app());
        PostsActivity kitchen = posts(2, 0);
        assertEquals(View.GONE, kitchen.findViewById(R.id.fabRead).getVisibility());
        assertEquals(0, pref.getLastCategory());
        posts(2, 1);
        assertEquals(1, pref.getLastCategory());
        posts(2, -1);
        posts(5, 3);
        assertEquals(1, pref.getLastCategory());
    }
}
