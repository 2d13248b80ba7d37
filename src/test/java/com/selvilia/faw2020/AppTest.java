/*
 * Base for the Robolectric screen tests. Before each test it registers Picasso's provider, resets
 * the static ad flags and makes ads fill. Its helpers start screens through their full lifecycle,
 * drain the paused main looper and seed the app's database. They also read back started intents,
 * dialogs and rows by the text those rows show. start, menu, scrollToEnd and closeAd settle
 * afterwards, so asserts see laid-out views and run callbacks.
 */
package com.selvilia.faw2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.selvilia.faw2020.activities.CategoriesActivity;
import com.selvilia.faw2020.activities.ContentActivity;
import com.selvilia.faw2020.activities.PostsActivity;
import com.selvilia.faw2020.db.DataBaseHelper;
import com.selvilia.faw2020.models.Category;
import com.selvilia.faw2020.models.Post;
import com.selvilia.faw2020.utils.AppConfig;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import adnetwork.StandInAds;

/** Starts screens the way the app joins them, on the database that the app creates. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes images as Android does (a missing asset gives no bitmap)
public abstract class AppTest {
    /**
     * The app's own store listing, which the tests expect in the share text and as the vote
     * dialog's link.
     */
    protected static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.selvilia.faw2020";

    @Before
    public void setUpHost() {
        // Robolectric does not create the manifest's content providers.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Static state lives as long as the process, which here spans the tests.
        AppConfig.VipPost1 = AppConfig.VipPost2 = AppConfig.VipPost3 = true;
        AppConfig.RewardShowed = false;
        // Ads fill by default; a test turns this off to reach the no-fill paths.
        StandInAds.setFilling(true);
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what the main thread has due, frames included. */
    protected static void settle() {
        // Advancing the paused clock by 100 ms runs posted tasks and any due within that time;
        // longer delays need a longer idleFor, as the skip-ad test uses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static void offline() {
        // With no active network info, the app sees no connection.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup drives create, start, post-create and resume and makes the window visible, so the
        // views exist and are laid out.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    protected static CategoriesActivity home() {
        // A null intent starts the home list with no extras.
        return start(CategoriesActivity.class, null);
    }

    protected static PostsActivity posts(int categoryId, int position) {
        return start(PostsActivity.class, new Intent(app(), PostsActivity.class)
                .putExtra(Category.ID, categoryId).putExtra(Category.POSITION, position));
    }

    protected static ContentActivity content(int postId) {
        return start(ContentActivity.class, new Intent(app(), ContentActivity.class).putExtra(Post.ID, postId));
    }

    /** Adds a row (column, value, column, value...) to the database that the app created. */
    protected static void insert(String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            // Every value goes in as text, so ("parent", 1) puts "1"; an odd number of arguments
            // throws ArrayIndexOutOfBoundsException on the last column.
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        // Screens read the database when they are created, so rows must be inserted before the
        // screen under test starts.
        new DataBaseHelper(app()).getWritableDatabase().insert(table, null, values);
    }

    /** Scrolls the list to its last row and lays it out. */
    protected static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Picks a menu item as a tap on it would. */
    protected static void menu(Activity activity, int itemId) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    /** The intent that the activity started last, which must name the screen. */
    protected static Intent started(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so consecutive calls walk through
        // the started screens in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the screen that the activity started last, as Android would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Reuses the captured intent, extras included, as the new screen's start intent.
        return start(screen, started(from, screen));
    }

    /** The first view under root that shows this text, or null. */
    protected static View find(View root, String text) {
        // Searches depth-first, parent before children, so the first match in layout order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list's child (a row) that shows this text. */
    protected static View row(ViewGroup list, String text) {
        // Only rows that the RecyclerView has laid out are children, so off-screen rows are not
        // found until scrolled to, as scrollToEnd does.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }

    protected static Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Closes the stand-in's full-screen ad. */
    protected static void closeAd() {
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ad.isShowing());
        // The positive button dismisses the ad dialog; settle then runs what the dismissal posted.
        ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Makes something on the device handle the intent. */
    protected static void handle(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // Any package and class name will do: the entry only makes queryIntentActivities find a
        // handler, so the app starts the intent instead of showing a toast.
        info.activityInfo.packageName = "com.android.vending";
        info.activityInfo.name = "Store";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
