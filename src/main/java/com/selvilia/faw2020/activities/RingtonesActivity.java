/*
 * Lists those posts of the category in the Category.ID extra that name an audio file. A tap plays
 * one from the assets with a single MediaPlayer, and a long tap copies it to the public Ringtones
 * folder. The ringtones list and the adapter's rows are filled together in the same order, so a
 * row position picks its post. mediaPlayer and playing together track what is playing, and stop()
 * must run before each new playback and on destroy so that only one player exists and none
 * outlives the screen.
 */
package com.selvilia.faw2020.activities;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selvilia.faw2020.R;
import com.selvilia.faw2020.db.DataBaseHelper;
import com.selvilia.faw2020.models.Category;
import com.selvilia.faw2020.models.Post;
import com.selvilia.faw2020.utils.ForAll;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A ringtones category's posts that have audio: a tap plays one from assets/post_audio and a
 * second tap stops it; a long tap saves it to the shared Ringtones folder.
 */
public class RingtonesActivity extends AppCompatActivity {
    /**
     * Holds only posts with a non-null, non-empty audio name, in the same order as the adapter's
     * rows.
     */
    private final List<Post> ringtones = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    /**
     * The post now playing, compared by reference in playOrStop to tell a second tap on the same
     * row; it is set only after start() returns.
     */
    private Post playing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity);
        DataBaseHelper dataBaseHelper = new DataBaseHelper(this);
        Category category = dataBaseHelper.getCategoryById(getIntent().getIntExtra(Category.ID, 0));
        ForAll.setToolbar(this, category.getTitle());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        // A top-level category (parent 0) reads its posts by category_id, and a sub-category reads
        // them by child_category_id.
        for (Post post : dataBaseHelper.getPostsByCategory(category.getId(), category.getParent() == 0 ? 1 : 0)) {
            if (post.getAudio() != null && !post.getAudio().equals("")) {
                ringtones.add(post);
                adapter.add(post.getTitle());
            }
        }
        ListView listView = findViewById(R.id.lv_items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> playOrStop(ringtones.get(position)));
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            save(ringtones.get(position));
            return true;
        });
    }

    private void playOrStop(Post post) {
        // Read before stop() clears playing: a tap on the playing row only stops it, and a tap on
        // another row stops the current sound and starts the new one.
        boolean same = post == playing;
        stop();
        if (same) return;
        // openFd gives a descriptor into the packaged asset, and the offset and length pick out
        // this file's bytes. Any IOException from opening, setting the data source or prepare is
        // shown as a toast.
        try (AssetFileDescriptor descriptor = getAssets().openFd("post_audio/" + post.getAudio())) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
            playing = post;
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Releases the player and forgets the playing post; it is harmless when nothing plays.
     */
    private void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = null;
    }

    /** Copies the post's audio file to the shared Ringtones folder. */
    private void save(Post post) {
        // The file keeps the asset's name, so saving the same post twice overwrites the earlier
        // copy.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
        File file = new File(folder, post.getAudio());
        try (InputStream in = getAssets().open("post_audio/" + post.getAudio())) {
            // Runs only after the asset has opened, so a missing asset creates no folder.
            folder.mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB blocks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            // The toast shows the full path of the saved file.
            Toast.makeText(this, getString(R.string.ringtone_saved, file.getPath()), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player so that playback stops with the screen.
        stop();
        super.onDestroy();
    }
}
