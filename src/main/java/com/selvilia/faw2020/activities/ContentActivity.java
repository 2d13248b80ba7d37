/*
 * Shows one post from the local database, chosen by the id in the launching intent. It displays
 * the post's title, note and content text, an image or a YouTube video, and an optional player for
 * an audio file bundled in the assets. onCreate loads the post and its category, fills the views,
 * prepares the MediaPlayer and wires the read, repeat, seek and toolbar handlers. play,
 * SeekBarProgressUpdater and stopPlayer share playback state through the mediaPlayer field and the
 * handler, and onPause and onDestroy post and cancel a notification for audio that is still
 * playing. The static listApps list, filled once by a Volley request, feeds a promotion dialog or
 * a store launch that onCreate tries when a static counter is a multiple of 11.
 */
package com.selvilia.faw2020.activities;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.selvilia.faw2020.R;
import com.selvilia.faw2020.adManager.AdNetworks;
import com.selvilia.faw2020.db.DataBaseHelper;
import com.selvilia.faw2020.fragment.YoutubeFragment;
import com.selvilia.faw2020.models.App;
import com.selvilia.faw2020.models.Category;
import com.selvilia.faw2020.models.Post;
import com.selvilia.faw2020.utils.AppConfig;
import com.selvilia.faw2020.utils.ForAll;
import com.selvilia.faw2020.utils.Setting_preference;
import com.selvilia.faw2020.utils.StarterApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentActivity extends AppCompatActivity {
    /**
     * Shared by notify in onPause and cancel in onCreate and onDestroy so the same notification is
     * replaced or removed.
     */
    public static final int NOTIFICATION_ID = 543675543;
    /**
     * Channel that onPause creates on Android 8 and later and posts the playing notification on.
     */
    private static final String CHANNEL_ID = "listening";
    /**
     * Static, so the list outlives each activity instance. makeJsonArrayRequest fills it once per
     * process, and showInterstitielOtherApps reads it on later creations.
     */
    public static ArrayList<App> listApps;
    private static final String TAG = "SplashActivity";
    /**
     * Static counter of onCreate calls in this process. It is read before it is incremented, so
     * the promotion is tried on calls 1, 12, 23 and so on, when the count is 0, 11, 22.
     */
    private static int interstitialCounter = 0;
    /**
     * Created while the activity is constructed on the main thread, so posted runs touch the views
     * on that thread.
     */
    private final Handler handler = new Handler();
    AdNetworks adNetworks;
    FrameLayout frameLayoutNative;
    RelativeLayout nativeAdContainer;
    ShimmerFrameLayout shimmerFrameLayoutNative;
    private Runnable runSeekBarProgress;
    private FloatingActionButton fab;
    private ImageButton ibPlayer, ibRepeat;
    private Toolbar toolbar;
    private RelativeLayout llPlayer;
    private TextView tvTitle, tvContent, tvNote, tvStarttimePlayer, tvEndtimePlayer;
    /**
     * Duration in ms, read once after prepare and used only for the end-time label.
     */
    private int mediaFileLengthInMilliseconds;
    private int color, colorPrimary, darkColor;
    /**
     * In-memory copy of the large-text preference, kept in step by the format menu action.
     */
    private boolean prefLargeText;
    /**
     * title is the derived display title, which can differ from post.getTitle(). pathImage is the
     * asset path of the image that is shown.
     */
    private String title, image, pathImage;
    private SeekBar sbPlayer;
    private ImageView imageView;
    private Category category;
    private Post post;
    private Setting_preference pref;
    private DataBaseHelper dataBaseHelper;
    /**
     * Null unless the post has audio, and set back to null by stopPlayer.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_activity);

        // Checked before the increment at the end of onCreate. On the very first call listApps is
        // usually still null, so nothing shows until a later multiple of 11.
        if (interstitialCounter % 11 == 0) {
            showInterstitielOtherApps();
        }

        adNetworks = new AdNetworks(this);
        frameLayoutNative = findViewById(R.id.layoutNativeAd);
        shimmerFrameLayoutNative = findViewById(R.id.shimmerNativeAd);
        nativeAdContainer = findViewById(R.id.nativeAdContainer);

        // The shimmer placeholder runs while the native ad loads. Success hides only the shimmer.
        // Failure hides the whole container so no empty space remains.
        adNetworks.createNativeAd(frameLayoutNative, new AdNetworks.CallBacksNativeAd() {
            @Override
            public void onAdLoaded() {
                shimmerFrameLayoutNative.stopShimmer();
                shimmerFrameLayoutNative.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad() {
                shimmerFrameLayoutNative.stopShimmer();
                nativeAdContainer.setVisibility(View.GONE);
            }
        });

        // Title and content typefaces are both loaded from the same font asset.
        Typeface titleTypeFace = Typeface.createFromAsset(getAssets(), "fonts/ZahraBold.otf");
        Typeface contentTypeFace = Typeface.createFromAsset(getAssets(), "fonts/ZahraBold.otf");

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes a "listening" notification left by an earlier onPause when the screen opens
        // again.
        mNotifyMgr.cancel(NOTIFICATION_ID);

        colorPrimary = ContextCompat.getColor(this, R.color.colorPrimary);

        pref = new Setting_preference(this);
        prefLargeText = pref.isLargeText();

        dataBaseHelper = new DataBaseHelper(this);
        // A missing extra gives id 0. The result is used at once without a null check.
        post = dataBaseHelper.getPostById(getIntent().getIntExtra(Post.ID, 0));
        // When the child category id equals the parent id, the post has no separate subcategory
        // and the parent is used. Otherwise the more specific child category is used for the image
        // fallback and the home action.
        if (post.getChildCategeryId() == post.getCategeryId()) {
            category = dataBaseHelper.getCategoryById(post.getCategeryId());
        } else {
            category = dataBaseHelper.getCategoryById(post.getChildCategeryId());
        }

        title = post.getTitle();
        // With no title, the first 32 characters of the content become the title. HTML posts are
        // stripped of markup first, so a 40-character body gives 32 characters plus " ...", 36 in
        // total. Empty content falls back to the no_title string.
        if (title == null || title.equals("")) {
            if (post.getContent() != null && !post.getContent().equals("")) {
                if (post.getIshtml() == 1) {
                    title = Html.fromHtml(post.getContent()).toString();
                    if (title.length() > 32) title = title.substring(0, 32) + " ...";
                } else {
                    title = post.getContent();
                    if (title.length() > 32) title = title.substring(0, 32) + " ...";
                }
            } else {
                title = getString(R.string.no_title);
            }
        }

        toolbar = findViewById(R.id.toolbar);
        llPlayer = findViewById(R.id.ll_player);
        tvStarttimePlayer = findViewById(R.id.tv_start_timer_player);
        tvEndtimePlayer = findViewById(R.id.tv_end_timer_player);
        sbPlayer = findViewById(R.id.sb_player);
        ibPlayer = findViewById(R.id.ib_play_pause_player);
        ibRepeat = findViewById(R.id.ib_repeat);

        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        tvNote = findViewById(R.id.tv_note);
        imageView = findViewById(R.id.iv_image);

        tvTitle.setTypeface(titleTypeFace);
        tvNote.setTypeface(titleTypeFace);
        tvContent.setTypeface(contentTypeFace);

        toolbar.setTitle(title);
        tvTitle.setText(title);

        String note, content;
        // For HTML posts, each AppConfig.STRING_CHANGE[i] is replaced by STRING_TO_CHANGE[i] in
        // array order before parsing. STRING_TO_CHANGE must be at least as long as STRING_CHANGE.
        // Plain posts are shown as is, and an empty note leaves the view untouched.
        if (post.getNote() != null && !post.getNote().equals("") ) {
            if (post.getIshtml() == 1) {
                note = post.getNote();
                for (int i = 0; i < AppConfig.STRING_CHANGE.length; i++) {
                    note = note.replace(AppConfig.STRING_CHANGE[i], AppConfig.STRING_TO_CHANGE[i]);
                }
                tvNote.setText(Html.fromHtml(note));
            } else {
                tvNote.setText(post.getNote());
            }
        }
        // Same substitution and HTML handling as the note, applied to the body text.
        if (post.getContent() != null && !post.getContent().equals("")) {
            if (post.getIshtml() == 1) {
                content = post.getContent();
                for (int i = 0; i < AppConfig.STRING_CHANGE.length; i++) {
                    content = content.replace(AppConfig.STRING_CHANGE[i], AppConfig.STRING_TO_CHANGE[i]);
                }
                tvContent.setText(Html.fromHtml(content));
            } else {
                tvContent.setText(post.getContent());
            }
        }
        // setTextSize(float) uses sp, so these are 18 sp and 16 sp. The format menu action
        // switches between the same two values.
        if (prefLargeText) {
            tvContent.setTextSize(18);
            tvNote.setTextSize(18);
        } else {
            tvContent.setTextSize(16);
            tvNote.setTextSize(16);
        }
        fab = findViewById(R.id.fabRead);

        // Unread posts show the clear icon and read posts the done icon. The fab handler swaps
        // these along with the read state.
        if (post.getIsread() == 0)
            fab.setImageResource(R.drawable.ic_clear_24dp);
        else
            fab.setImageResource(R.drawable.ic_done_24dp);

        // The player row appears only for posts with an audio asset name. The repeat icon shows
        // the stored autoplay value: repeat for looping, repeat-one otherwise.
        if (post.getAudio() != null && !post.getAudio().equals("")) {
            llPlayer.setVisibility(View.VISIBLE);
            if (post.getAutoplay() == 1) {
                ibRepeat.setImageResource(R.drawable.ic_repeat_24dp);
            } else {
                ibRepeat.setImageResource(R.drawable.ic_repeat_one_24dp);
            }

            mediaPlayer = new MediaPlayer();
            try {
                // The asset is opened as a descriptor with offset and length because assets live
                // inside the APK. The descriptor can be closed after setDataSource, and prepare is
                // synchronous, so getDuration is valid right after it.
                AssetFileDescriptor descriptor = getAssets().openFd("post_audio/" + post.getAudio());
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                        descriptor.getLength());
                descriptor.close();
                mediaPlayer.prepare();
                mediaFileLengthInMilliseconds = mediaPlayer.getDuration();
                tvEndtimePlayer.setText(timeLabel(mediaFileLengthInMilliseconds));

                ibPlayer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        play();
                    }
                });

                if (post.getAutoplay() == 1) {
                    // performClick runs play(), which starts playback and the seek-bar loop.
                    // Looping then keeps the track repeating.
                    ibPlayer.performClick();
                    mediaPlayer.setLooping(true);
                }

            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    sbPlayer.setSecondaryProgress(percent);
                }
            });
            // Restores the idle look at the end of the track: play icon, seek bar at 0 and "0:00".
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    ibPlayer.setImageResource(R.drawable.ic_play_circle_outline_72dp);
                    sbPlayer.setProgress(0);
                    tvStarttimePlayer.setText("0:00");
                }
            });
        }

        // The post's own image is preferred, from post_images. Without one, the category image
        // from category_images is used.
        if (post.getImage() != null && !post.getImage().equals("")) {
            image = post.getImage();
            pathImage = "post_images/" + image;
        } else {
            image = category.getImage();
            pathImage = "category_images/" + image;
        }
        if (image != null) {
            InputStream is = null;
            // If the asset can't be opened, show the default image.
            try {
                is = getAssets().open(pathImage);
            } catch (IOException e) {
                imageView.setBackgroundResource(R.drawable.no_image_available);
                e.printStackTrace();
            }
            // decodeStream returns null for data it cannot decode, and setImageBitmap(null) then
            // clears the image.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            imageView.setImageBitmap(bitmap);
            color = colorPrimary;
        }

        ibRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The database call flips the stored autoplay value, then the in-memory post is
                // flipped to match. The branch reads the old value, so these two must stay in
                // step. Turning repeat on starts a stopped player and leaves a playing one playing.
                dataBaseHelper.addOrRemoveAutoplay(post);
                if (post.getAutoplay() == 0) {
                    post.setAutoplay(1);
                    ibRepeat.setImageResource(R.drawable.ic_repeat_24dp);
                    if (!mediaPlayer.isPlaying()) ibPlayer.performClick();
                    mediaPlayer.setLooping(true);
                } else {
                    post.setAutoplay(0);
                    ibRepeat.setImageResource(R.drawable.ic_repeat_one_24dp);
                    mediaPlayer.setLooping(false);
                }
            }
        });

        // Unread: the post is marked read and an indefinite snackbar offers OK, which closes the
        // screen. Read: nothing changes until the snackbar's OK is tapped, which marks it unread
        // again. The same database call is used in both directions, and the in-memory flag is set
        // after it.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (post.getIsread() == 0) {
                    dataBaseHelper.addOrRemoveRead(post);
                    post.setIsread(1);
                    fab.setImageResource(R.drawable.ic_done_24dp);

                    Snackbar.make(fab, getString(R.string.post_is_read), Snackbar.LENGTH_INDEFINITE)
                            .setAction(getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finish();
                                }
                            }).show();
                } else {
                    Snackbar.make(fab, getString(R.string.post_is_not_read), Snackbar.LENGTH_INDEFINITE)
                            .setAction(getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dataBaseHelper.addOrRemoveRead(post);
                                    post.setIsread(0);
                                    fab.setImageResource(R.drawable.ic_clear_24dp);
                                }
                            }).show();
                }
            }
        });

        // While playing, a touch seeks to the bar's current progress in ms, since play() sets the
        // max to the duration. Returning false lets the seek bar still handle the touch itself.
        sbPlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mediaPlayer.isPlaying()) {
                    SeekBar sb = (SeekBar) v;
                    int playPositionInMillisecconds = sb.getProgress();
                    mediaPlayer.seekTo(playPositionInMillisecconds);
                }
                return false;
            }
        });

        // A YouTube id replaces the image with a YoutubeFragment in the youtube_view container,
        // passing the id as an argument. The transaction is added to the back stack.
        if (post.getYoutube() != null && !post.getYoutube().equals("")) {
            imageView.setVisibility(View.GONE);
            YoutubeFragment frag = new YoutubeFragment();

            Bundle args = new Bundle();
            args.putString(YoutubeFragment.YOUTUBE_ID, post.getYoutube());
            frag.setArguments(args);

            getSupportFragmentManager().beginTransaction().replace(R.id.youtube_view, frag).addToBackStack(null).commit();

        } else {
            imageView.setVisibility(View.VISIBLE);
        }

        // The toolbar title was set before setSupportActionBar, so the derived title is what the
        // action bar shows. The up arrow just finishes the activity.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The promotion list is fetched only when a URL is configured and no earlier creation in
        // this process has already stored a list.
        if (!AppConfig.URL_OTHER_APPS_JSON.equals("") && listApps ==null ) {
            makeJsonArrayRequest();
        }
        // Incremented last, so the modulo check at the top of the next onCreate sees this count.
        interstitialCounter++;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_content, menu);

        // The heart icon shows the favorite state at menu creation. onOptionsItemSelected swaps it
        // on toggle.
        MenuItem item = menu.findItem(R.id.action_favorite);
        if (post.getIsfavorite() == 0)
            item.setIcon(R.drawable.ic_favorite_outline_24dp);
        else
            item.setIcon(R.drawable.ic_favorite_24dp);

        // The fast-info and help entries are inflated but hidden, so their cases in
        // onOptionsItemSelected are never reached from this menu.
        MenuItem item_fast_info = menu.findItem(R.id.action_fast_info);
        item_fast_info.setVisible(false);

        MenuItem item_help = menu.findItem(R.id.action_help);
        item_help.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every case falls through to super's result after its work, so the return value does not
        // tell whether the item was handled.
        switch (item.getItemId()) {

            case R.id.action_about:
                ForAll.goToAbout(this);
                break;
            case R.id.action_fast_info:
                ForAll.goToOther(this);
                break;
            case R.id.action_favorite:

                // The database toggle runs first, and the branch then reads the old in-memory
                // value to set the new one and its icon. Both must stay in step, as with read and
                // autoplay.
                dataBaseHelper.addOrRemoveFavorite(post);
                if (post.getIsfavorite() == 0) {
                    post.setIsfavorite(1);
                    item.setIcon(R.drawable.ic_favorite_24dp);
                    Snackbar.make(fab, getString(R.string.post_is_favorite), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                } else {
                    post.setIsfavorite(0);
                    item.setIcon(R.drawable.ic_favorite_outline_24dp);
                    Snackbar.make(fab, getString(R.string.post_is_not_favorite), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
                break;
            case R.id.action_favorites:
                ForAll.goToSearch(this, Post.TYPE_FAVORITE);
                break;
            case R.id.action_format:
                // Flips the stored large-text preference and the local copy, then applies 16 sp or
                // 18 sp to content and note, matching onCreate.
                if (prefLargeText) {
                    pref.updateLargeText(false);
                    prefLargeText = false;
                    tvContent.setTextSize(16);
                    tvNote.setTextSize(16);
                } else {
                    pref.updateLargeText(true);
                    prefLargeText = true;
                    tvContent.setTextSize(18);
                    tvNote.setTextSize(18);
                }
                break;
            case R.id.action_help:
                ForAll.goToHelp(this);
                break;
            case R.id.action_home:
                // Goes to the list of the category chosen in onCreate, the child category when the
                // post has one.
                ForAll.goToCategories(this, category);
                break;
            case R.id.action_share:
                share();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs again every 100 ms while the player is playing. Each run first calls this method, which
     * updates the seek bar and posts the next run, then updates the elapsed-time label. Once
     * playback is paused or done, isPlaying() is false, nothing new is posted and the loop ends.
     * A pending run is dropped before the next is posted, so only one chain runs even when play
     * and pause are tapped within 100 ms, and removeCallbacks in stopPlayer drops the last one.
     */
    private void SeekBarProgressUpdater() {
        handler.removeCallbacks(runSeekBarProgress);
        if (mediaPlayer.isPlaying()) {
            runSeekBarProgress = new Runnable() {
                @Override
                public void run() {
                    // Updating progress bar
                    SeekBarProgressUpdater();
                    int pos = mediaPlayer.getCurrentPosition();
                    tvStarttimePlayer.setText(timeLabel(pos));

                }
            };
            sbPlayer.setProgress(mediaPlayer.getCurrentPosition());
            handler.postDelayed(runSeekBarProgress, 100);
        }
    }

    /** Minutes, then two-digit seconds, as in the "0:00" reset label: 125000 ms reads "2:05". */
    private static String timeLabel(int milliseconds) {
        return String.format("%d:%02d", milliseconds / 60000 % 60, milliseconds / 1000 % 60);
    }

    /**
     * The null check lets this run for posts without audio, where only the pending update is
     * dropped. After release the player cannot be reused, so it is nulled. The elapsed label is
     * set blinking and the play icon is restored.
     */
    private void stopPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            AlphaAnimation anim = new AlphaAnimation(0, 1);
            anim.setDuration(1000); //You can manage the blinking time with this parameter
            anim.setStartOffset(20);
            anim.setRepeatCount(Animation.INFINITE);
            tvStarttimePlayer.startAnimation(anim);
            ibPlayer.setImageResource(R.drawable.ic_play_circle_outline_72dp);
        }
        handler.removeCallbacks(runSeekBarProgress);
    }

    /**
     * The seek-bar max is reset to the track duration in ms on every tap, so progress and seekTo
     * share the same scale. Starting clears the blinking label. Pausing starts a 1000 ms fade-in
     * that repeats endlessly. The final call either starts the progress loop or, once paused,
     * stops it.
     */
    private void play() {
        sbPlayer.setMax(mediaPlayer.getDuration());
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            ibPlayer.setImageResource(R.drawable.ic_pause_circle_outline_72dp);
            tvStarttimePlayer.clearAnimation();
        } else {
            mediaPlayer.pause();
            AlphaAnimation anim = new AlphaAnimation(0, 1);
            anim.setDuration(1000); //You can manage the blinking time with this parameter
            anim.setStartOffset(20);
            anim.setRepeatCount(Animation.INFINITE);
            tvStarttimePlayer.startAnimation(anim);
            ibPlayer.setImageResource(R.drawable.ic_play_circle_outline_72dp);
        }
        SeekBarProgressUpdater();
    }

    /**
     * The local title shadows the field, so the field shown in the toolbar is unchanged.
     */
    private void share() {
        String message;
        String title;
        // With no or empty content, the app itself is shared with its store link. Otherwise the
        // full content text is shared, with HTML stripped.
        if (post.getContent() == null || post.getContent().equals("")) {
            title = getString(R.string.app_name);
            // The app name is filled into the shar_this_app format string, and the store link is
            // added after it.
            message = String.format(getString(R.string.shar_this_app), title) + " https://play.google.com/store/apps/details?id=com.selvilia.faw2020";

        } else {

            if (post.getIshtml() == 1) {
                title = Html.fromHtml(post.getContent()).toString();
            } else {
                title = post.getContent();
            }
            message = title;
        }

        ForAll.share(this, message);
    }

    @Override
    public void onBackPressed() {
        // Sets the app-wide IF_LOAD flag in AppConfig before closing.
        AppConfig.IF_LOAD = true;
        finish();
    }


    /**
     * Leaving the screen while audio plays posts a notification that reopens this activity. It
     * uses the same intent, so the same post id. CLEAR_TOP with SINGLE_TOP reuses the existing
     * instance when it is on top. onCreate, and onDestroy once the player is gone, cancel this
     * notification with the same NOTIFICATION_ID.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Posts with no audio skip this. The notification is posted only while playback is
        // running, so a paused track leaves none.
        if (post.getAudio() != null && !post.getAudio().equals("")) {
            if (mediaPlayer.isPlaying()) {
                Intent intent = getIntent()
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0 before
                // creating this one. FLAG_IMMUTABLE stops other apps from changing the intent.
                PendingIntent pIntent = PendingIntent.getActivity(this, 0,
                        intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // From Android 8 a notification is only shown on a channel that exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel that already exists does nothing, so repeating this on
                    // every pause is harmless. IMPORTANCE_LOW shows it without sound.
                    mNotifyMgr.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                            getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
                }
                // setWhen(0) gives no meaningful timestamp. Auto-cancel removes the notification
                // once tapped. The text fills the derived post title into the lesting_music format
                // string.
                Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setTicker(getString(R.string.app_name))
                        .setWhen(0)
                        .setAutoCancel(true)
                        .setContentTitle(getString(R.string.app_name))
                        .setStyle(inboxStyle)
                        .setContentIntent(pIntent)
                        .setContentText(String.format(getString(R.string.lesting_music), title)).build();
                mNotifyMgr.notify(NOTIFICATION_ID, notification);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The request is queued on the application-wide Volley queue, and the response arrives on the
     * main thread. A new list is assigned before parsing.
     */
    private void makeJsonArrayRequest() {
        JsonArrayRequest req  = new JsonArrayRequest(AppConfig.URL_OTHER_APPS_JSON,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        listApps = new ArrayList<>();
                        try {
                            // Each object needs all eight keys. getString and getBoolean throw on
                            // a missing key, which stops parsing and leaves the items read so far
                            // in listApps.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject obj = (JSONObject) response.get(i);
                                App app = new App();
                                app.setTitle(obj.getString("title"));
                                app.setDescription(obj.getString("description"));
                                app.setIcon(obj.getString("url_icon"));
                                app.setBackground(obj.getString("url_background"));
                                app.setAppId(obj.getString("app_id"));
                                app.setUseInBanner(obj.getBoolean("use_in_banner"));
                                app.setUseInInterstitiel(obj.getBoolean("use_in_interstitiel"));
                                app.setUsePopup(obj.getBoolean("use_popup"));
                                listApps.add(app);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged, so listApps stays null and a later onCreate sends the
                // request again.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        });
        // Adding request to request queue
        StarterApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Takes the package name from the URL's id query parameter, so ".../details?id=a.b" checks
     * package a.b. getPackageInfo throws NameNotFoundException when the package is not installed,
     * which gives false. A URL without id is also false.
     */
    private boolean appIsInstalled(String appUrl) {
        Uri uri = Uri.parse(appUrl);
        String appId = uri.getQueryParameter("id");
        if (appId != null) {
            PackageManager pm = getPackageManager();
            boolean installed;
            try {
                pm.getPackageInfo(appId, PackageManager.GET_ACTIVITIES);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
            return installed;
        } else {
            return false;
        }
    }

    /**
     * Walks listApps in order and acts only on the first app that is marked for interstitials and
     * not yet installed, then returns. At most one promotion runs per call. Apps that are
     * installed or not marked are skipped.
     */
    private void showInterstitielOtherApps() {
        if (listApps != null && listApps.size() > 0) {
            for (int i = 0; i < listApps.size(); i++) {
                if (listApps.get(i).isUseInInterstitiel()) {
                    // Builds the store URL from the app id. appIsInstalled reads the id back from
                    // it, and the view intent opens it.
                    final String appUrl = "https://play.google.com/store/apps/details?id=" + listApps.get(i).getAppId();
                    if (!appIsInstalled(appUrl)) {
                        // use_popup selects a dialog with image, title and description. Otherwise
                        // the store page is opened at once with no prompt.
                        if (listApps.get(i).isUsePopup()) {
                            final Dialog myDialog = new Dialog(this);
                            // set custom dialog
                            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            myDialog.setContentView(R.layout.other_apps_interstitiel_dialog);

                            ImageView ivLogo = myDialog.findViewById(R.id.ivLogo);
                            TextView tvTitle = myDialog.findViewById(R.id.tvTitle);
                            TextView tvDescription = myDialog.findViewById(R.id.tvDescription);
                            Button btnNo = myDialog.findViewById(R.id.btnNo);
                            Button btnYes = myDialog.findViewById(R.id.btnYes);

                            // Loads the background URL into the dialog image with a placeholder
                            // while loading or on failure. DiskCacheStrategy.ALL caches both the
                            // original and the resized image for later displays.
                            Glide.with(this)
                                    .load(listApps.get(i).getBackground())
                                    .fitCenter()
                                    .placeholder(R.drawable.no_image_available)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(ivLogo);

                            tvTitle.setText(listApps.get(i).getTitle());
                            tvDescription.setText(listApps.get(i).getDescription());
                            btnNo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    myDialog.dismiss();
                                }
                            });
                            btnYes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(appUrl));
                                    // Checking queryIntentActivities first avoids
                                    // ActivityNotFoundException when nothing on the device handles
                                    // the view intent. The dialog is dismissed in either case.
                                    List activities = getPackageManager().queryIntentActivities(intent,
                                            0);
                                    if (activities.size() > 0) {
                                        startActivity(intent);
                                    }
                                    myDialog.dismiss();
                                }
                            });
                            myDialog.setCancelable(true);
                            myDialog.show();
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(appUrl));
                            // Same handler check as in the dialog's yes button, before the store
                            // page is opened directly.
                            List activities = getPackageManager().queryIntentActivities(intent,
                                    0);
                            if (activities.size() > 0) {
                                startActivity(intent);
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the player before the activity is torn down so audio and scheduled updates stop
        // with it, and removes the "listening" notification that onPause may have posted.
        stopPlayer();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        // super.onDestroy runs last, after the player is released and the notification is removed.
        super.onDestroy();
    }
}
