/*
 * Robolectric tests that cross screens: favourites and search in SearchActivity, the about screen,
 * the quiz in TestActivity and the ringtone list. Each test starts from a helper (content, start,
 * home) and follows activities through started or follow. A test therefore also checks the intents
 * passed between screens and the database state they leave behind.
 */
package com.selvilia.faw2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.selvilia.faw2020.activities.AboutActivity;
import com.selvilia.faw2020.activities.CategoriesActivity;
import com.selvilia.faw2020.activities.ContentActivity;
import com.selvilia.faw2020.activities.PostsActivity;
import com.selvilia.faw2020.activities.RingtonesActivity;
import com.selvilia.faw2020.activities.SearchActivity;
import com.selvilia.faw2020.activities.TestActivity;
import com.selvilia.faw2020.db.DataBaseHelper;
import com.selvilia.faw2020.models.Category;
import com.selvilia.faw2020.models.Post;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScreensTest extends AppTest {

    /**
     * Labels come from each adapter item's toString rather than from drawn rows, so items off
     * screen count too.
     */
    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(list.getAdapter().getItem(i).toString());
        return items;
    }

    /**
     * Favourite set on post 5 through the menu makes it the only entry of the favourites list, and
     * tapping that entry reopens post 5.
     */
    @Test
    public void favouriteMarkedOnAPostIsListedAndOpens() {
        ContentActivity bread = content(5);
        menu(bread, R.id.action_favorite);
        menu(bread, R.id.action_favorites);
        SearchActivity favourites = follow(bread, SearchActivity.class);
        ListView list = favourites.findViewById(R.id.lv_items);
        assertEquals(List.of("Fresh bread"), items(list));
        list.performItemClick(null, 0, 0);
        assertEquals(5, started(favourites, ContentActivity.class).getIntExtra(Post.ID, 0));
    }

    /**
     * One query matches both categories and posts, by title or by text. A category result opens
     * PostsActivity with POSITION -1, and a post result opens ContentActivity with its id. A query
     * with no match empties the list and shows tv_empty.
     */
    @Test
    public void searchFindsCategoriesAndPostsByTitleOrTextAndAMissShowsTheMessage() {
        SearchActivity search = start(SearchActivity.class,
                new Intent(app(), SearchActivity.class).putExtra(SearchActivity.TYPE, Post.TYPE_SEARCH));
        SearchView field = search.findViewById(R.id.search_view);
        ListView list = search.findViewById(R.id.lv_items);
        field.setQuery("walk", true);
        assertEquals("by text, by title, a post by text", List.of("Mountain trips", "City walks", "River path"), items(list));
        assertEquals(View.GONE, search.findViewById(R.id.tv_empty).getVisibility());
        list.performItemClick(null, 0, 0);
        assertEquals(-1, started(search, PostsActivity.class).getIntExtra(Category.POSITION, 0));
        list.performItemClick(null, 2, 0);
        assertEquals(16, started(search, ContentActivity.class).getIntExtra(Post.ID, 0));

        field.setQuery("volcano", true);
        assertTrue(items(list).isEmpty());
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void aboutShowsNameVersionAndText() {
        View about = start(AboutActivity.class, null).getWindow().getDecorView();
        assertEquals("Reading Notes", text(about, R.id.tv_app_name));
        assertEquals("Version 1.0", text(about, R.id.tv_version));
        assertEquals(app().getString(R.string.about_text), text(about, R.id.tv_text));
    }

    /**
     * The quiz is reached through the home list. Its questions are the posts of category 3
     * selected by category id, in order, and each question offers four buttons. The right answer
     * is the button whose text equals the post's content. The score is shown as text, stored on
     * category 3, and read by the home rating bar.
     */
    @Test
    public void quizFromTheHomeListStoresItsScoreShownOnTheRatingBar() {
        offline();
        CategoriesActivity home = home();
        row(home.findViewById(R.id.recyclerView), "Quick quiz").performClick();
        TestActivity quiz = follow(home, TestActivity.class);
        DataBaseHelper db = new DataBaseHelper(app());
        List<Post> questions = db.getPostsByCategory(3, 1);
        LinearLayout answers = quiz.findViewById(R.id.ll_answers);
        for (int i = 0; i < questions.size(); i++) {
            assertEquals(questions.get(i).getTitle(), text(quiz.getWindow().getDecorView(), R.id.tv_question));
            assertEquals(4, answers.getChildCount());
            // Only the first question is answered wrong.
            boolean pickWrong = i == 0;
            for (int b = 0; b < answers.getChildCount(); b++) {
                Button answer = (Button) answers.getChildAt(b);
                // The comparison picks the first right button when pickWrong is false and the
                // first wrong one when it is true. For example, with pickWrong true, a right
                // button gives true != true = false and is skipped.
                if (answer.getText().toString().equals(questions.get(i).getContent()) != pickWrong) {
                    answer.performClick();
                    break;
                }
            }
            assertEquals(pickWrong ? "Wrong" : "Right", ShadowToast.getTextOfLatestToast());
        }
        assertEquals("Your score: 8 / 10", text(quiz.getWindow().getDecorView(), R.id.tv_question));
        assertEquals(8, db.getCategoryById(3).getScore());

        // A fresh home activity is opened, so the rating bar is read from the stored score.
        RecyclerView list = home().findViewById(R.id.recyclerView);
        assertEquals(4f, ((RatingBar) row(list, "Quick quiz").findViewById(R.id.rb_test)).getRating(), 0.01);
    }

    /**
     * Every source reports 1000 ms. A tap plays the ringtone, and a second tap on the same item
     * ends the player, leaving it in state END. A long tap writes tone.wav into the public
     * ringtones directory, toasts its path and leaves the screen open.
     */
    @Test
    public void ringtoneTapPlaysAndStopsAndLongTapSavesIt() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
        offline();
        CategoriesActivity home = home();
        row(home.findViewById(R.id.recyclerView), "Bells and tones").performClick();
        RingtonesActivity ringtones = follow(home, RingtonesActivity.class);
        ListView list = ringtones.findViewById(R.id.lv_items);
        assertEquals(List.of("Soft bell", "Short beep"), items(list));

        list.performItemClick(null, 0, 0);
        assertTrue(player[0].isPlaying());
        list.performItemClick(null, 0, 0);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());

        // The long-click listener is called directly with position 0 and a null view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "tone.wav");
        assertEquals(8044, saved.length());
        assertEquals("Saved to " + saved.getPath(), ShadowToast.getTextOfLatestToast());
        assertFalse(ringtones.isFinishing());
    }
}
