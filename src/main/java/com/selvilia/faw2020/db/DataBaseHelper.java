/*
 * Gives SQLite access to the app's categories and posts. onCreate runs only when the database file
 * does not yet exist, and it executes the statements from the SQL asset. Category queries share
 * SELECT_CATEGORIES, which adds a count_all column, and map rows through queryCategories; post
 * queries map rows through queryPosts. Whether a category's posts match by category_id or by
 * child_category_id depends on its parent being 0, a rule kept in POST_OF_CATEGORY,
 * getCountReadPostInCategory and the isMain argument that callers pass. The read, favourite,
 * bookmark and autoplay flags are toggled in place by flip.
 */
package com.selvilia.faw2020.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selvilia.faw2020.models.Category;
import com.selvilia.faw2020.models.Post;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The app's content. The database is made on first open from the schema and seed in
 * assets/database.sql.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "faw2020.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, and onUpgrade
     * leaves the tables as they are.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String SQL_ASSET = "database.sql";

    // countAll: a top-level category counts the posts whose category_id is its id, which takes in
    // those of its sub-categories; a sub-category counts those whose child_category_id is its id.
    private static final String POST_OF_CATEGORY =
            "(CASE WHEN c.parent = 0 THEN p.category_id ELSE p.child_category_id END) = c.id";
    /**
     * Ends with a space so callers can append their WHERE clause; count_all is a subquery
     * evaluated for each category row.
     */
    private static final String SELECT_CATEGORIES = "SELECT c.*, (SELECT COUNT(*) FROM posts p WHERE "
            + POST_OF_CATEGORY + ") AS count_all FROM categories c ";

    /**
     * The application context, so the helper does not hold on to the activity that created it.
     */
    private final Context context;

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql;
        try (Scanner scanner = new Scanner(context.getAssets().open(SQL_ASSET), "UTF-8")) {
            // \A matches only at the start of the input, so next() returns the whole asset as one
            // token; an empty asset makes next() throw NoSuchElementException.
            sql = scanner.useDelimiter("\\A").next();
        } catch (IOException e) {
            throw new IllegalStateException("missing assets/" + SQL_ASSET, e);
        }
        // One statement ends each line that ends with ';'.
        for (String statement : sql.split(";\\s*\\n")) {
            // Blank pieces, such as whitespace after the last ';', are skipped, and execSQL is
            // given one statement at a time. For example, "CREATE TABLE a(x);\nINSERT INTO a
            // VALUES(1);\n" runs as two statements.
            if (!statement.trim().isEmpty()) db.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // one version so far
    }

    public List<Category> getCategories() {
        // Top-level categories only, in id order.
        return queryCategories(SELECT_CATEGORIES + "WHERE c.parent = 0 ORDER BY c.id");
    }

    public List<Category> getCategoriesByParent(int parentId) {
        return queryCategories(SELECT_CATEGORIES + "WHERE c.parent = ? ORDER BY c.id", String.valueOf(parentId));
    }

    /** The category with this id, or null when there is none. */
    public Category getCategoryById(int id) {
        List<Category> list = queryCategories(SELECT_CATEGORIES + "WHERE c.id = ?", String.valueOf(id));
        return list.isEmpty() ? null : list.get(0);
    }

    /** Categories whose title or text holds the query. */
    public List<Category> searchCategories(String query) {
        // The % on both sides lets the query match anywhere in the text, and SQLite's LIKE ignores
        // ASCII case. The pattern is bound as an argument rather than written into the SQL.
        String like = "%" + query + "%";
        return queryCategories(SELECT_CATEGORIES + "WHERE c.title LIKE ? OR c.content LIKE ? ORDER BY c.id", like, like);
    }

    /** The read posts among those that countAll counts. */
    public int getCountReadPostInCategory(Category category) {
        // Uses the same column choice as POST_OF_CATEGORY, so the result is a part of the
        // category's countAll.
        String column = category.getParent() == 0 ? "category_id" : "child_category_id";
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM posts WHERE " + column + " = ? AND isread = 1",
                new String[]{String.valueOf(category.getId())})) {
            // COUNT(*) always yields exactly one row, so moveToFirst always finds it.
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /** Stores a test category's score, out of 10. */
    public void updateScore(Category category, int score) {
        ContentValues values = new ContentValues();
        values.put("score", score);
        // No row changes when the id is absent, and the Category object's own score field is left
        // as it was.
        getWritableDatabase().update("categories", values, "id = ?", new String[]{String.valueOf(category.getId())});
    }

    /**
     * isMain 1: the posts of a top-level category, by category id; isMain 0: those of a
     * sub-category, by child category id.
     */
    public List<Post> getPostsByCategory(int categoryId, int isMain) {
        // The column name comes from two fixed strings; only the id is bound as an argument.
        String column = isMain == 1 ? "category_id" : "child_category_id";
        return queryPosts("SELECT * FROM posts WHERE " + column + " = ? ORDER BY id", String.valueOf(categoryId));
    }

    public Post getPostById(int id) {
        List<Post> list = queryPosts("SELECT * FROM posts WHERE id = ?", String.valueOf(id));
        return list.isEmpty() ? null : list.get(0);
    }

    public List<Post> getFavoritePosts() {
        return queryPosts("SELECT * FROM posts WHERE isfavorite = 1 ORDER BY id");
    }

    /** Posts whose title or text holds the query. */
    public List<Post> searchPosts(String query) {
        String like = "%" + query + "%";
        return queryPosts("SELECT * FROM posts WHERE title LIKE ? OR content LIKE ? ORDER BY id", like, like);
    }

    public void addOrRemoveRead(Post post) {
        flip("isread", post);
    }

    public void addOrRemoveFavorite(Post post) {
        flip("isfavorite", post);
    }

    public void addOrRemovePostBookmark(Post post) {
        flip("bookmark", post);
    }

    public void addOrRemoveAutoplay(Post post) {
        flip("autoplay", post);
    }

    /** Flips the stored 0/1 flag of the post. */
    private void flip(String column, Post post) {
        // 1 - x turns 0 into 1 and 1 into 0 in a single statement with no read first. The Post
        // object passed in keeps its old value.
        getWritableDatabase().execSQL("UPDATE posts SET " + column + " = 1 - " + column + " WHERE id = ?",
                new Object[]{post.getId()});
    }

    private List<Category> queryCategories(String sql, String... args) {
        List<Category> list = new ArrayList<>();
        // getColumnIndexOrThrow throws when a column is missing, so every category query must
        // select all these columns, count_all included.
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                Category category = new Category();
                category.setId(c.getInt(c.getColumnIndexOrThrow("id")));
                category.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
                category.setContent(c.getString(c.getColumnIndexOrThrow("content")));
                category.setThumbnail(c.getString(c.getColumnIndexOrThrow("thumbnail")));
                category.setImage(c.getString(c.getColumnIndexOrThrow("image")));
                category.setParent(c.getInt(c.getColumnIndexOrThrow("parent")));
                category.setIsmain(c.getInt(c.getColumnIndexOrThrow("ismain")));
                category.setDirectgame(c.getInt(c.getColumnIndexOrThrow("directgame")));
                category.setDirectringtones(c.getInt(c.getColumnIndexOrThrow("directringtones")));
                category.setTest(c.getInt(c.getColumnIndexOrThrow("test")));
                category.setScore(c.getInt(c.getColumnIndexOrThrow("score")));
                category.setCountAll(c.getInt(c.getColumnIndexOrThrow("count_all")));
                list.add(category);
            }
        }
        return list;
    }

    private List<Post> queryPosts(String sql, String... args) {
        List<Post> list = new ArrayList<>();
        // Every post query selects all columns (SELECT *), which keeps getColumnIndexOrThrow from
        // throwing.
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                Post post = new Post();
                post.setId(c.getInt(c.getColumnIndexOrThrow("id")));
                post.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
                post.setContent(c.getString(c.getColumnIndexOrThrow("content")));
                post.setNote(c.getString(c.getColumnIndexOrThrow("note")));
                post.setThumbnail(c.getString(c.getColumnIndexOrThrow("thumbnail")));
                post.setImage(c.getString(c.getColumnIndexOrThrow("image")));
                post.setAudio(c.getString(c.getColumnIndexOrThrow("audio")));
                post.setYoutube(c.getString(c.getColumnIndexOrThrow("youtube")));
                post.setIshtml(c.getInt(c.getColumnIndexOrThrow("ishtml")));
                post.setIsread(c.getInt(c.getColumnIndexOrThrow("isread")));
                post.setIsfavorite(c.getInt(c.getColumnIndexOrThrow("isfavorite")));
                post.setBookmark(c.getInt(c.getColumnIndexOrThrow("bookmark")));
                post.setAutoplay(c.getInt(c.getColumnIndexOrThrow("autoplay")));
                post.setCategeryId(c.getInt(c.getColumnIndexOrThrow("category_id")));
                post.setChildCategeryId(c.getInt(c.getColumnIndexOrThrow("child_category_id")));
                list.add(post);
            }
        }
        return list;
    }
}
