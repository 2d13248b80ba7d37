/*
 * Tests DataBaseHelper against the app's database: category counts that include sub-categories,
 * the two ways of selecting a category's posts, and whether flag toggles reach storage. Each test
 * opens its own helpers, and flags toggled through one helper are read back through another.
 */
package com.selvilia.faw2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selvilia.faw2020.db.DataBaseHelper;
import com.selvilia.faw2020.models.Post;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DataBaseHelperTest extends AppTest {

    /**
     * Reduces posts to their ids, so that lists compare by order and membership.
     */
    private static List<Integer> ids(List<Post> posts) {
        List<Integer> ids = new ArrayList<>();
        for (Post post : posts) ids.add(post.getId());
        return ids;
    }

    @Test
    public void countsTakeInSubCategoriesAndReadPosts() {
        DataBaseHelper db = new DataBaseHelper(app());
        assertEquals("a main category counts its sub-categories' posts", 4, db.getCategoryById(1).getCountAll());
        assertEquals(2, db.getCategoryById(5).getCountAll());
        assertEquals(0, db.getCountReadPostInCategory(db.getCategoryById(1)));
        // Post 13 is in category 5 and, through it, in category 1. Marking it read therefore
        // counts in both categories and not in category 6.
        db.addOrRemoveRead(db.getPostById(13));
        assertEquals(1, db.getCountReadPostInCategory(db.getCategoryById(1)));
        assertEquals(1, db.getCountReadPostInCategory(db.getCategoryById(5)));
        assertEquals(0, db.getCountReadPostInCategory(db.getCategoryById(6)));
        assertNull(db.getCategoryById(99));
    }

    @Test
    public void postsOfATopLevelCategoryByCategoryIdAndOfASubCategoryByChildId() {
        DataBaseHelper db = new DataBaseHelper(app());
        // The second argument chooses the column: 1 selects by category id and 0 by child category
        // id. That is why category 5 with 1 is empty.
        assertEquals(List.of(13, 14, 15, 16), ids(db.getPostsByCategory(1, 1)));
        assertEquals(List.of(13, 14), ids(db.getPostsByCategory(5, 0)));
        assertEquals(List.of(), ids(db.getPostsByCategory(5, 1)));
    }

    @Test
    public void eachFlagFlipIsStored() {
        DataBaseHelper db = new DataBaseHelper(app());
        Post post = db.getPostById(6);
        db.addOrRemoveRead(post);
        db.addOrRemoveFavorite(post);
        db.addOrRemovePostBookmark(post);
        db.addOrRemoveAutoplay(post);
        // Closing the helper and reopening shows the flags were written to the database rather
        // than held in the helper. A second favourite toggle on the reread post then clears that
        // flag again.
        db.close();
        Post stored = new DataBaseHelper(app()).getPostById(6);
        assertEquals(List.of(1, 1, 1, 1), List.of(stored.getIsread(), stored.getIsfavorite(), stored.getBookmark(), stored.getAutoplay()));
        new DataBaseHelper(app()).addOrRemoveFavorite(stored);
        assertEquals(0, new DataBaseHelper(app()).getPostById(6).getIsfavorite());
    }
}
