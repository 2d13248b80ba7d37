/*
 * Robolectric tests of the post screen, each opening ContentActivity for a post id and checking
 * what it shows and what its controls change. Most tests open the screen through the base class
 * helpers (content, text, find, menu, started, settle). The audio test instead builds its own
 * ActivityController so that it can pause, resume and destroy the same activity. Database flags,
 * the large-text preference and ContentActivity's static fields carry over between activities
 * opened in one test, so later steps in a test depend on the earlier ones.
 */
package com.selvilia.faw2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.selvilia.faw2020.activities.AboutActivity;
import com.selvilia.faw2020.activities.CategoriesActivity;
import com.selvilia.faw2020.activities.ContentActivity;
import com.selvilia.faw2020.activities.SearchActivity;
import com.selvilia.faw2020.db.DataBaseHelper;
import com.selvilia.faw2020.fragment.YoutubeFragment;
import com.selvilia.faw2020.models.Post;
import com.selvilia.faw2020.utils.AppConfig;
import com.selvilia.faw2020.utils.Setting_preference;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

public class ContentActivityTest extends AppTest {

    /**
     * Returns the resource id the button's current drawable was created from, read through
     * Robolectric's drawable shadow, so the tests can tell the play, pause and repeat icons apart.
     */
    private static int drawable(View view) {
        return shadowOf(((ImageButton) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * Looks the item up in the toolbar's own menu, which is where the visibility and icon
     * assertions read it.
     */
    private static MenuItem item(ContentActivity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /**
     * Post 1 checks the plain layout: the note's stored <br> comes out as a newline, the content
     * keeps its line breaks, and the text size is 16 with large text off. Large text is then
     * turned on through Setting_preference before post 4 opens, which raises the size to 18. Post
     * 4's title is the first 32 characters of its content followed by " ...".
     */
    @Test
    public void showsThePostWithTheReplacementPairsAndTheTextSize() {
        ContentActivity egg = content(1);
        assertEquals("Boiling an egg", text(egg.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("Boiling an egg", ((Toolbar) egg.findViewById(R.id.toolbar)).getTitle());
        assertEquals("line break -> <br>", "Tip: a pinch of salt\nkeeps the shell whole.", text(egg.getWindow().getDecorView(), R.id.tv_note));
        TextView content = egg.findViewById(R.id.tv_content);
        assertTrue(content.getText().toString().startsWith("Put the egg in cold water.\n"));
        assertTrue(content.getText().toString().endsWith("\nBring it to a boil and wait nine minutes."));
        assertEquals(16f, content.getTextSize(), 0.01);
        assertNotNull("placeholder image", egg.findViewById(R.id.iv_image).getBackground());

        new Setting_preference(app()).updateLargeText(true);
        ContentActivity rice = content(4);
        assertEquals("Rice wants twice its volume of w ...", text(rice.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(18f, ((TextView) rice.findViewById(R.id.tv_content)).getTextSize(), 0.01);
    }

    /**
     * Post 3 is a YouTube post, so the image view is gone and a YoutubeFragment sits in
     * youtube_view; the fragment's WebView must have loaded the embed address last.
     */
    @Test
    public void youTubePostShowsThePlayerInPlaceOfTheImage() {
        ContentActivity knife = content(3);
        assertEquals(View.GONE, knife.findViewById(R.id.iv_image).getVisibility());
        Fragment player = knife.getSupportFragmentManager().findFragmentById(R.id.youtube_view);
        assertTrue(player instanceof YoutubeFragment);
        assertEquals("https://www.youtube.com/embed/M7lc1UVf-VE", shadowOf((WebView) player.getView()).getLastLoadedUrl());
    }

    @Test
    public void audioPlayerPlaysSeeksRepeatsAndNotifiesWhileLeft() {
        // Every media source reports a duration of 125000 ms with no preparation delay, so the end
        // timer reads 125 s = 2:05.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // The create listener captures each MediaPlayer the activity makes. A one-element array is
        // used because a lambda can only write into an effectively final holder; later players
        // overwrite earlier ones.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
        Intent intent = new Intent(app(), ContentActivity.class).putExtra(Post.ID, 2);
        // The activity is built with its own controller rather than content(), so the same
        // activity can later be paused, resumed and destroyed.
        ActivityController<ContentActivity> controller = Robolectric.buildActivity(ContentActivity.class, intent).setup();
        ContentActivity kettle = controller.get();
        View screen = kettle.getWindow().getDecorView();
        assertEquals(View.VISIBLE, kettle.findViewById(R.id.ll_player).getVisibility());
        assertEquals("2:05", text(screen, R.id.tv_end_timer_player));

        // The first click starts playback and swaps the button to the pause icon.
        kettle.findViewById(R.id.ib_play_pause_player).performClick();
        assertTrue(player[0].isPlaying());
        assertEquals(R.drawable.ic_pause_circle_outline_72dp, drawable(kettle.findViewById(R.id.ib_play_pause_player)));
        SeekBar seekBar = kettle.findViewById(R.id.sb_player);
        // setProgress moves the bar to 65000 ms and an ACTION_UP touch is dispatched after it.
        // Idling the main looper for 300 ms lets posted timer updates run, so the start timer
        // shows 65 s = 1:05.
        seekBar.setProgress(65000);
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("1:05", text(screen, R.id.tv_start_timer_player));
        // A second click on the same button pauses playback.
        kettle.findViewById(R.id.ib_play_pause_player).performClick();
        assertFalse(player[0].isPlaying());

        // Turning repeat on stores autoplay = 1 for post 2 in the database, turns looping on and
        // starts the player even though it was paused. Two more clicks turn repeat off and on
        // again, and playback never stops.
        kettle.findViewById(R.id.ib_repeat).performClick();
        assertEquals(1, new DataBaseHelper(app()).getPostById(2).getAutoplay());
        assertTrue(player[0].isLooping());
        assertTrue("repeat starts the player", player[0].isPlaying());
        assertEquals(R.drawable.ic_repeat_24dp, drawable(kettle.findViewById(R.id.ib_repeat)));
        kettle.findViewById(R.id.ib_repeat).performClick();
        kettle.findViewById(R.id.ib_repeat).performClick();
        assertTrue("repeat keeps it playing", player[0].isPlaying());

        // Pausing the activity while audio plays posts exactly one notification. It is on a
        // channel that exists, and its content intent reopens ContentActivity.
        controller.pause();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        assertNotNull(notifications.getNotificationChannel(shadowOf(notifications).getAllNotifications().get(0).getChannelId()));
        assertEquals(intent.getComponent(), shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent)
                .getSavedIntent().getComponent());
        // Reopening post 2 removes the notification. Because autoplay is stored for post 2, the
        // latest player loops and plays again.
        ContentActivity back = content(2);
        assertEquals(0, shadowOf(notifications).size());
        assertTrue("autoplay loops", player[0].isLooping() && player[0].isPlaying());
        back.finish();

        // Pause and play within 100 ms, then leave: no progress update runs after the release.
        controller.resume();
        kettle.findViewById(R.id.ib_play_pause_player).performClick();
        kettle.findViewById(R.id.ib_play_pause_player).performClick();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Marking a post read takes effect at once, and the snackbar's action then closes the screen.
     * On the second opening, post 5 is already read from the first opening through the database.
     * Tapping the button again shows the snackbar, but the post stays read until its action is
     * pressed.
     */
    @Test
    public void readButtonMarksReadAndOkCloses_orUnmarksAfterOk() {
        ContentActivity bread = content(5);
        bread.findViewById(R.id.fabRead).performClick();
        settle();
        assertEquals(1, new DataBaseHelper(app()).getPostById(5).getIsread());
        assertNotNull(find(bread.getWindow().getDecorView(), "Marked as read"));
        // The snackbar's action button carries the Material library's id snackbar_action.
        bread.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(bread.isFinishing());

        ContentActivity again = content(5);
        again.findViewById(R.id.fabRead).performClick();
        settle();
        assertEquals("waits for OK", 1, new DataBaseHelper(app()).getPostById(5).getIsread());
        again.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(0, new DataBaseHelper(app()).getPostById(5).getIsread());
    }

    /**
     * Help and fast-info are hidden on this screen. Favourite toggles the stored flag and the
     * filled icon and shows a snackbar. Format turns large text on, so the content size becomes
     * 18. Share starts a chooser whose wrapped intent in EXTRA_INTENT carries the post content as
     * EXTRA_TEXT. Home, favourites and about each start their own activity.
     */
    @Test
    public void menuTogglesFavouriteAndTextSizeAndNavigates() {
        ContentActivity bread = content(5);
        assertFalse(item(bread, R.id.action_help).isVisible());
        assertFalse(item(bread, R.id.action_fast_info).isVisible());
        menu(bread, R.id.action_favorite);
        assertEquals(1, new DataBaseHelper(app()).getPostById(5).getIsfavorite());
        assertEquals(R.drawable.ic_favorite_24dp, shadowOf(item(bread, R.id.action_favorite).getIcon()).getCreatedFromResId());
        assertNotNull(find(bread.getWindow().getDecorView(), "Added to favourites"));
        menu(bread, R.id.action_favorite);
        assertEquals(0, new DataBaseHelper(app()).getPostById(5).getIsfavorite());

        menu(bread, R.id.action_format);
        assertTrue(new Setting_preference(app()).isLargeText());
        assertEquals(18f, ((TextView) bread.findViewById(R.id.tv_content)).getTextSize(), 0.01);
        menu(bread, R.id.action_share);
        Intent send = shadowOf(bread).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Flour, water, salt and yeast are all it takes.", send.getStringExtra(Intent.EXTRA_TEXT));
        menu(bread, R.id.action_home);
        started(bread, CategoriesActivity.class);
        menu(bread, R.id.action_favorites);
        started(bread, SearchActivity.class);
        menu(bread, R.id.action_about);
        started(bread, AboutActivity.class);
    }

    /**
     * A local HTTP server serves two apps, and the first of them is installed in the package
     * manager. The static counter and list are reset first, so this test starts counting from its
     * own first opening. Twelve openings must cause one fetch only, show no dialog for openings 2
     * to 11, and on the twelfth show the popup for the first app that is not installed.
     */
    @Test
    public void otherAppsListIsFetchedOnceAndItsFirstAppNotInstalledShowsOnThe12thPost() throws Exception {
        String json = "[" + app("org.example.installed", true, true) + "," + app("org.example.other", true, true) + "]";
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free loopback port, which is read back below to build the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/apps.json", exchange -> {
            hits.incrementAndGet();
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "org.example.installed";
        shadowOf(app().getPackageManager()).installPackage(installed);
        // interstitialCounter is a private static field, so it is reset by reflection with a null
        // target.
        Field counter = ContentActivity.class.getDeclaredField("interstitialCounter");
        counter.setAccessible(true);
        counter.setInt(null, 0);
        ContentActivity.listApps = null;
        AppConfig.URL_OTHER_APPS_JSON = "http://localhost:" + server.getAddress().getPort() + "/apps.json";
        try {
            content(5);
            // The fetch completes asynchronously, so the test polls up to 100 times at 50 ms,
            // about 5 s in all, until listApps is filled. Each round runs pending main-looper work
            // through settle.
            for (int i = 0; i < 100 && ContentActivity.listApps == null; i++) {
                Thread.sleep(50);
                settle();
            }
            assertEquals(2, ContentActivity.listApps.size());
            for (int opened = 2; opened <= 11; opened++) {
                content(5);
                assertNull("post " + opened, ShadowDialog.getLatestDialog());
            }
            ContentActivity twelfth = content(5);
            View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertEquals("Title of org.example.other", text(popup, R.id.tvTitle));
            assertEquals("About org.example.other", text(popup, R.id.tvDescription));
            // The store URL is given to handle before Yes is pressed; the started intent's id
            // query parameter then names the chosen app.
            handle(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.example.other")));
            popup.findViewById(R.id.btnYes).performClick();
            assertEquals("org.example.other", shadowOf(twelfth).getNextStartedActivity().getData().getQueryParameter("id"));
            // One hit across twelve openings shows the list is kept in the static field rather
            // than fetched for each activity.
            assertEquals(1, hits.get());
        } finally {
            // Both resets run in finally, so a failed assertion still stops the server and does
            // not leave the static URL pointing at it.
            AppConfig.URL_OTHER_APPS_JSON = "";
            server.stop(0);
        }
    }

    /**
     * Builds the JSON for one app entry with empty icon and background URLs. The title and
     * description are derived from the id, and the popup assertions compare against that id.
     */
    private static String app(String id, boolean interstitial, boolean popup) {
        return "{\"title\":\"Title of " + id + "\",\"description\":\"About " + id + "\",\"url_icon\":\"\",\"url_background\":\"\","
                + "\"app_id\":\"" + id + "\",\"use_in_banner\":false,\"use_in_interstitiel\":" + interstitial + ",\"use_popup\":" + popup + "}";
    }
}
