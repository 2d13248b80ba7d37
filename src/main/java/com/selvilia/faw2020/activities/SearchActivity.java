/*
 * One list screen with three modes, chosen in onCreate. An ACTION_SEARCH intent runs its query at
 * once; TYPE_SEARCH shows a search box whose submit runs the query; anything else lists the
 * favourite posts. Every mode fills the list through show(), which keeps results (Category and
 * Post objects) and the adapter's labels in the same order, so a tapped row position maps to the
 * object that open() acts on.
 */
package com.selvilia.faw2020.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.selvilia.faw2020.R;
import com.selvilia.faw2020.db.DataBaseHelper;
import com.selvilia.faw2020.models.Category;
import com.selvilia.faw2020.models.Post;
import com.selvilia.faw2020.utils.ForAll;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourites (TYPE_FAVORITE) or search (TYPE_SEARCH, or ACTION_SEARCH from the toolbar search):
 * lists posts, and for a search categories too; a tap opens them.
 */
public class SearchActivity extends AppCompatActivity {
    /**
     * An int extra holding Post.TYPE_FAVORITE or Post.TYPE_SEARCH; when it is absent, favourites
     * are shown.
     */
    public static final String TYPE = "com.selvilia.faw2020.activities.SEARCH_TYPE";

    /**
     * Mixed Category and Post objects, in the same order as the adapter's rows.
     */
    private final List<Object> results = new ArrayList<>();
    private DataBaseHelper dataBaseHelper;
    private ArrayAdapter<String> adapter;
    /**
     * Visible only while the latest list is empty.
     */
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity);
        dataBaseHelper = new DataBaseHelper(this);
        tvEmpty = findViewById(R.id.tv_empty);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = findViewById(R.id.lv_items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> open(results.get(position)));

        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            String query = getIntent().getStringExtra(SearchManager.QUERY);
            ForAll.setToolbar(this, query);
            search(query);
        } else if (getIntent().getIntExtra(TYPE, Post.TYPE_FAVORITE) == Post.TYPE_SEARCH) {
            ForAll.setToolbar(this, getString(R.string.search));
            SearchView searchView = findViewById(R.id.search_view);
            searchView.setVisibility(View.VISIBLE);
            searchView.setQueryHint(getString(R.string.search_hint));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    search(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning false leaves typing to the view, so the list changes only when a
                    // query is submitted.
                    return false;
                }
            });
        } else {
            ForAll.setToolbar(this, getString(R.string.favorites));
            // Copied into a List<Object> so that show() takes favourites and mixed search results
            // alike.
            show(new ArrayList<>(dataBaseHelper.getFavoritePosts()));
        }
    }

    private void search(String query) {
        // Categories come first, then posts, each in id order as the queries sort them.
        List<Object> found = new ArrayList<>(dataBaseHelper.searchCategories(query));
        found.addAll(dataBaseHelper.searchPosts(query));
        show(found);
    }

    /**
     * Replaces rather than appends: results and the adapter are cleared and refilled together so
     * their positions stay aligned. Every item is expected to be a Category or a Post, because
     * anything else is cast to Post.
     */
    private void show(List<Object> items) {
        results.clear();
        results.addAll(items);
        adapter.clear();
        for (Object item : items) {
            adapter.add(item instanceof Category ? ((Category) item).getTitle() : label((Post) item));
        }
        tvEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the title, else the content with HTML stripped, else the no_title string when both are
     * null or empty. For example, title "" and content "<b>Hi</b>" give "Hi".
     */
    private String label(Post post) {
        if (post.getTitle() != null && !post.getTitle().equals("")) return post.getTitle();
        if (post.getContent() == null || post.getContent().equals("")) return getString(R.string.no_title);
        return Html.fromHtml(post.getContent()).toString();
    }

    /** A post opens its content; a main category its sub-categories; another its posts. */
    private void open(Object item) {
        if (item instanceof Post) {
            ForAll.goToContent(this, (Post) item);
        } else if (((Category) item).getIsmain() == 1) {
            Intent intent = new Intent(this, CategoriesActivity.class);
            intent.putExtra(Category.ID, ((Category) item).getId());
            startActivity(intent);
        } else {
            // position -1: a category opened from a search is not remembered as the last one
            ForAll.goToPostsByCategory(this, (Category) item, -1);
        }
    }
}
