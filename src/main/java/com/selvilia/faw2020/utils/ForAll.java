/*
 * Static helpers that each build one explicit intent and start it from the caller's context.
 * Screens pass each other only ids and resource ids, as extras keyed by the Category, Post,
 * SearchActivity and AboutActivity constants, and each receiving screen loads its own data. The
 * two store actions check for a handler or go through the system chooser before starting anything.
 * setToolbar must run after the screen's layout is set, because it looks the toolbar up by id.
 */
package com.selvilia.faw2020.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.selvilia.faw2020.R;
import com.selvilia.faw2020.activities.AboutActivity;
import com.selvilia.faw2020.activities.CategoriesActivity;
import com.selvilia.faw2020.activities.ContentActivity;
import com.selvilia.faw2020.activities.PostsActivity;
import com.selvilia.faw2020.activities.RingtonesActivity;
import com.selvilia.faw2020.activities.SearchActivity;
import com.selvilia.faw2020.activities.TestActivity;
import com.selvilia.faw2020.models.Category;
import com.selvilia.faw2020.models.Post;

/** Navigation and sharing that the screens share. */
public class ForAll {
    /** Counts the categories opened from the home list in this process. */
    public static int incPub = 0;

    /** Sets the screen's toolbar (R.id.toolbar) as its action bar, with the title and an up button that closes it. */
    public static void setToolbar(AppCompatActivity activity, CharSequence title) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        activity.setSupportActionBar(toolbar);
        // getSupportActionBar returns the bar only after setSupportActionBar, so these two calls
        // cannot swap.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up button finishes the screen instead of starting a parent, so it returns to
        // whichever screen is below in the back stack.
        toolbar.setNavigationOnClickListener(view -> activity.finish());
    }

    /** Gives a native-ad row that an earlier failed load collapsed its layout's height and margins back. */
    public static void restoreAdRow(View container) {
        // The cast fails with ClassCastException unless the parent gives its children margin
        // layout params.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        int margin = container.getResources().getDimensionPixelSize(R.dimen.ad_margin);
        params.setMargins(margin, margin, margin, margin);
        // Setting the params again is what requests a new layout; changing the fields alone would
        // leave the collapsed height on screen.
        container.setLayoutParams(params);
    }

    public static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser makes the system ask every time, even when a default handler for plain text
        // is set.
        context.startActivity(Intent.createChooser(intent, null));
    }

    /** position: the category's index on the home list; a negative one is not remembered. */
    public static void goToPostsByCategory(Context context, Category category, int position) {
        Intent intent = new Intent(context, PostsActivity.class);
        intent.putExtra(Category.ID, category.getId());
        // The position is always sent, negative or not; the receiving screen decides whether to
        // store it.
        intent.putExtra(Category.POSITION, position);
        context.startActivity(intent);
    }

    public static void goToContent(Context context, Post post) {
        Intent intent = new Intent(context, ContentActivity.class);
        intent.putExtra(Post.ID, post.getId());
        context.startActivity(intent);
    }

    /**
     * The categories screen on the list that holds the category: its parent's sub-categories, or
     * the home list for a top-level one. The screens above it are closed.
     */
    public static void goToCategories(Context context, Category category) {
        Intent intent = new Intent(context, CategoriesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A parent of 0 marks a top-level category, so no extra is sent and the screen shows the
        // home list; for a parent of 1 it gets Category.ID 1 and shows that category's
        // sub-categories.
        if (category.getParent() != 0) intent.putExtra(Category.ID, category.getParent());
        context.startActivity(intent);
    }

    /** type: Post.TYPE_FAVORITE or Post.TYPE_SEARCH. */
    public static void goToSearch(Context context, int type) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(SearchActivity.TYPE, type);
        context.startActivity(intent);
    }

    public static void goToAbout(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    public static void goToHelp(Context context) {
        goToPage(context, R.string.help, R.string.help_text);
    }

    public static void goToOther(Context context) {
        goToPage(context, R.string.fast_info, R.string.fast_info_text);
    }

    public static void goToCrypt(Context context) {
        goToPage(context, R.string.crypt, R.string.crypt_text);
    }

    /**
     * Passes string resource ids, not text, so AboutActivity resolves them itself.
     */
    private static void goToPage(Context context, int title, int text) {
        Intent intent = new Intent(context, AboutActivity.class);
        intent.putExtra(AboutActivity.TITLE, title);
        intent.putExtra(AboutActivity.TEXT, text);
        context.startActivity(intent);
    }

    public static void goToTest(Context context, Category category) {
        context.startActivity(new Intent(context, TestActivity.class).putExtra(Category.ID, category.getId()));
    }

    public static void goToRingtones(Context context, Category category) {
        context.startActivity(new Intent(context, RingtonesActivity.class).putExtra(Category.ID, category.getId()));
    }

    /** The publisher's store page when something handles it, else a toast. */
    public static void goToOtherApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.URL_PUBLISHER_STORE));
        // Checking for a handler first avoids the ActivityNotFoundException that startActivity
        // throws when no app can open the link.
        if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }
}
