/*
 * Shows a page with a title, a text and the app's version. The title and text are string resource
 * ids read from the int extras TITLE and TEXT, and they fall back to the about title and about
 * text, so the same screen can serve other info pages.
 */
package com.selvilia.faw2020.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvilia.faw2020.R;
import com.selvilia.faw2020.utils.ForAll;

/** The app's name, version and a short text; other pages give their own title and text. */
public class AboutActivity extends AppCompatActivity {
    /** Optional string resource ids of the page's title and text. */
    public static final String TITLE = "com.selvilia.faw2020.activities.PAGE_TITLE";
    public static final String TEXT = "com.selvilia.faw2020.activities.PAGE_TEXT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        // getIntExtra gives a resource id, and getString turns it into the toolbar title; setText
        // on the next line takes the id directly.
        ForAll.setToolbar(this, getString(getIntent().getIntExtra(TITLE, R.string.about)));
        ((TextView) findViewById(R.id.tv_text)).setText(getIntent().getIntExtra(TEXT, R.string.about_text));
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.version, version));
        } catch (PackageManager.NameNotFoundException e) {
            // When the package info can't be read, the version view keeps the text it has in the
            // layout.
            e.printStackTrace();
        }
    }
}
