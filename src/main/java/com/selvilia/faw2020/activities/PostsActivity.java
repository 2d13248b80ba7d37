/*
 * Shows the posts of one category, read from the local database, as a scrolling list with a header
 * row, post rows and a native ad row after every fourth post. onCreate loads the category and its
 * posts from the intent's category id, decodes the category image from assets and hands all three
 * to the inner PostsRecyclerViewAdapter. For the first three posts, when the device is online and
 * the matching AppConfig flag is set, the adapter locks the row behind a rewarded-ad dialog. All
 * other rows open through an interstitial when one has loaded. The adapter's post field and the
 * activity's isInterstitialReady and isHandler fields are shared between binds and click
 * callbacks, so handlers re-read the post from postList before using it.
 */
package com.selvilia.faw2020.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ibsamapps.zorautils.ZoraUtils;
import com.squareup.picasso.Picasso;
import com.selvilia.faw2020.R;
import com.selvilia.faw2020.adManager.AdNetworks;
import com.selvilia.faw2020.adapters.MyGridLayoutManager;
import com.selvilia.faw2020.db.DataBaseHelper;
import com.selvilia.faw2020.models.Category;
import com.selvilia.faw2020.models.Post;
import com.selvilia.faw2020.utils.AppConfig;
import com.selvilia.faw2020.utils.ForAll;
import com.selvilia.faw2020.utils.Setting_preference;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PostsActivity extends AppCompatActivity {
    /**
     * Static, so it counts onCreate calls across every instance of this activity in the process,
     * not just this one.
     */
    private static int createCount = 0;
    private final boolean mIsButtonPressed = true;
    AdNetworks adNetworks;
    /**
     * Set only by the interstitial load callbacks registered in onBindViewHolder; click handlers
     * read it to choose between showing the interstitial and opening the post at once.
     */
    boolean isInterstitialReady = false;
    /**
     * Activity-wide, not per dialog. Each new VIP dialog sets it to true and the rewarded-ad load
     * callback in setVipPost clears it, so the skip button is offered only while no ad has loaded.
     */
    boolean isHandler = true;
    private Setting_preference pref;
    private Typeface tfBold, tfLight;

    private Toolbar toolbar;
    private FloatingActionButton fab, floatingActionButton;
    private int colorPrimary, darkColor, color;
    private DataBaseHelper dataBaseHelper;
    private Category category;
    /**
     * Filled once in onCreate and shared by reference with the adapter, whose bookmark handlers
     * replace its entries in place.
     */
    private List<Post> postList;
    private PostsRecyclerViewAdapter postsRecyclerViewAdapter;
    /**
     * Stays null when the category has no image name, and the header row then keeps its layout's
     * default image.
     */
    private Bitmap bmpCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.posts_activity);

        tfBold = Typeface.createFromAsset(getAssets(), "fonts/ZahraBold.otf");
        tfLight = Typeface.createFromAsset(getAssets(), "fonts/ZahraBold.otf");
        floatingActionButton = findViewById(R.id.fabRead);
        pref = new Setting_preference(this);
        toolbar = findViewById(R.id.toolbar);
        fab = findViewById(R.id.fabRead);
        adNetworks = new AdNetworks(this);
        colorPrimary = ContextCompat.getColor(this, R.color.colorPrimary);

        dataBaseHelper = new DataBaseHelper(this);
        // A missing Category.ID extra falls back to id 0.
        category = dataBaseHelper.getCategoryById(getIntent().getIntExtra(Category.ID, 0));

        // The last category is recorded only for a non-negative position and only for a top-level
        // category (parent 0); a missing POSITION extra counts as 0 and is recorded.
        if (getIntent().getIntExtra(Category.POSITION, 0) >= 0) {
            if (category.getParent() == 0) pref.updateLastCategory(getIntent().getIntExtra(Category.POSITION, 0));
        }

        // The image is read from the category_images asset folder. If opening fails the stream
        // stays null, and the close step is skipped for it.
        if (category.getImage() != null && !category.getImage().equals("")) {
            InputStream ims = null;
            try {
                ims = getAssets().open("category_images/" + category.getImage());
            } catch (IOException e) {
                e.printStackTrace();
            }
            bmpCategory = BitmapFactory.decodeStream(ims);
            if (ims != null) {
                try {
                    ims.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            color = colorPrimary;
        }

        // The second argument to getPostsByCategory is 1 for a top-level category and 0 for a
        // subcategory.
        if (category.getParent() == 0)
            postList = dataBaseHelper.getPostsByCategory(category.getId(), 1);
        else postList = dataBaseHelper.getPostsByCategory(category.getId(), 0);

        // The fab stays in its layout's visibility unless the category is a test (getTest() == 1).
        if (category.getTest() == 1) {
            fab.setVisibility(View.VISIBLE);
        }

        RecyclerView recyclerView = findViewById(R.id.rv_posts);
        recyclerView.setHasFixedSize(false);
        postsRecyclerViewAdapter = new PostsRecyclerViewAdapter(postList, category, bmpCategory);
        recyclerView.setAdapter(postsRecyclerViewAdapter);
        // The grid manager gets one column and the same post list, and displayHeader(true) matches
        // the adapter's header row at position 0.
        MyGridLayoutManager layoutManager = new MyGridLayoutManager(this, 1, postList);
        layoutManager.displayHeader(true);
        recyclerView.setLayoutManager(layoutManager);
        toolbar.setTitle("" + category.getTitle());

        setSupportActionBar(toolbar);
        // Both calls assume setSupportActionBar has just installed the toolbar, so
        // getSupportActionBar() is not null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // fab and floatingActionButton were both looked up from R.id.fabRead, so the equality
        // check below holds for clicks on this button.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (view == floatingActionButton) {

                    final Dialog myDialog = new Dialog(PostsActivity.this);
                    myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    myDialog.setContentView(R.layout.dialog_vote);
                    TextView title = myDialog.findViewById(R.id.tvDialogTitle);
                    Button exitButton = myDialog.findViewById(R.id.btnExit);
                    Button confirmButton = myDialog.findViewById(R.id.btnConfirm);

                    title.setText(String.format(getString(R.string.vote_message), getString(R.string.app_name)));

                    //if button is clicked, close the  dialog
                    exitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myDialog.dismiss();
                        }
                    });

                    //if button is clicked, open google play
                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent iGotoAppStore = new Intent(Intent.ACTION_VIEW);
                            iGotoAppStore.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.selvilia.faw2020"));
                            // The store link is opened only if some installed activity can handle
                            // the view intent; otherwise an error toast is shown, and the dialog
                            // is dismissed either way.
                            if (getPackageManager().queryIntentActivities(iGotoAppStore, 0).size() > 0) {
                                startActivity(iGotoAppStore);
                            } else {
                                Toast.makeText(PostsActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                            }
                            myDialog.dismiss();
                        }
                    });

                    myDialog.setCancelable(true);
                    myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    myDialog.show();

                }
            }
        });

        // Incremented only after every setup step has run.
        ++createCount;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_posts, menu);
        // The help and quick-info entries are hidden, so their cases in onOptionsItemSelected do
        // not fire from this menu.
        menu.findItem(R.id.action_fast_info).setVisible(false);
        menu.findItem(R.id.action_help).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case starts another screen through ForAll and then falls through to super, so the
        // home/up item is still handled by the framework.
        switch (item.getItemId()) {
            case R.id.action_home:
                ForAll.goToCategories(this, category);
                break;
            case R.id.action_help:
                ForAll.goToHelp(this);
                break;
            case R.id.action_favorites:
                ForAll.goToSearch(this, Post.TYPE_FAVORITE);
                break;
            case R.id.action_fast_info:
                ForAll.goToOther(this);
                break;
            case R.id.action_about:
                ForAll.goToAbout(this);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling super, so back always closes this screen.
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Maps list positions to three row kinds: position 0 is the header, positions 4, 9, 14 and so
     * on are native ads, and every other position is a post. A post row's 1-based post number is
     * position minus position / 5, so posts are indexed with that number minus one.
     */
    public class PostsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Row period: one native ad row every five positions once the header is counted.
         */
        private static final int ITEM_AD_COUNT = 5;
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 3;
        private static final int TYPE_FRAME_LAYOUT = 1;
        private final List<Post> postList;
        private final DataBaseHelper dataBaseHelper;
        private final Category category;
        private final Bitmap bmpCategory;
        private final int defaultPostBackground, favoritePostBackground;
        /**
         * Scratch field reused by every bind; it is overwritten on each post-row bind, so a later
         * callback must not rely on it still holding its row's post.
         */
        private String title;
        /**
         * Set in onBindViewHolder just before setFreePost reads it, so setFreePost must only be
         * called after that assignment.
         */
        private Post post;

        /**
         * A separate AdNetworks instance from the activity's own, used for all ads in the list.
         */
        AdNetworks adNetworks = new AdNetworks(PostsActivity.this);

        public PostsRecyclerViewAdapter(List<Post> postList, Category category, Bitmap bmpCategory) {
            this.postList = postList;
            dataBaseHelper = new DataBaseHelper(PostsActivity.this);
            this.category = category;
            this.bmpCategory = bmpCategory;
            defaultPostBackground = ContextCompat.getColor(PostsActivity.this, R.color.postBackground);
            favoritePostBackground = ContextCompat.getColor(PostsActivity.this, R.color.postFavoriteBackground);
        }

        @Override
        public int getItemViewType(final int position) {
            // Index 0 is always the header, even for an empty list, which getItemCount keeps as
            // its single row.
            if (position == 0) {
                return TYPE_HEADER;
            }
            // Adding one before the modulo puts ads at positions 4, 9 and 14: for position 4, (4 +
            // 1) % 5 == 0.
            if ((position + 1) % ITEM_AD_COUNT == 0) {
                return TYPE_FRAME_LAYOUT;
            }
            return TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            // Integer division happens before Math.round, so the rounding changes nothing. Posts
            // fill four of every five positions, so an ad follows every fourth post. With 9
            // posts: 10 + 9 / 4 = 12 rows. With an empty list only the header row is counted.
            if (postList.size() + 1 > 1)
                return postList.size() + 1 + Math.round(postList.size() / (ITEM_AD_COUNT - 1));
            else return postList.size() + 1;
        }

        /**
         * Every bind, whatever the row type, requests a new interstitial, and its load result
         * overwrites the activity's isInterstitialReady flag.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

            // Interstitial Ad
            adNetworks.createInterstitialAd(new AdNetworks.CallBacksInterstitialAd() {
                @Override
                public void onAdLoaded() {
                    isInterstitialReady = true;
                }

                @Override
                public void onAdFailedToLoad() {
                    isInterstitialReady = false;
                }
            });

            // The header reuses the post row's ViewHolder type; only tvMessage, ivCategory and
            // rbTest are used here.
            if (viewHolder.getItemViewType() == TYPE_HEADER) {
                ViewHolder postItemHolder = (ViewHolder) viewHolder;
                postItemHolder.tvMessage.setTypeface(tfLight);

                dataBaseHelper.getCountReadPostInCategory(category);
                if (postList.size() == 0) {
                    postItemHolder.tvMessage.setText(R.string.list_null_message);
                } else postItemHolder.tvMessage.setText(category.getContent());

                if (bmpCategory != null) postItemHolder.ivCategory.setImageBitmap(bmpCategory);

                // The tint is applied on every header bind so it holds after the holder is
                // recycled.
                postItemHolder.rbTest.getProgressDrawable().setColorFilter(ContextCompat.getColor(PostsActivity.this, R.color.postTestRatingBarTint), PorterDuff.Mode.SRC_IN);

                if (category.getTest() == 1) {
                    postItemHolder.rbTest.setVisibility(View.VISIBLE);
                    if (category.getScore() > 0) {
                        // The score is treated as out of ten and scaled to the bar's star count,
                        // for example a score of 7 with 5 stars gives 7 / 10.0 * 5 = 3.5. A score
                        // of 0 or below leaves the rating at its layout value.
                        float rateScore = category.getScore() / 10.0f * postItemHolder.rbTest.getNumStars();
                        postItemHolder.rbTest.setRating(rateScore);
                    }
                }

            } else if (viewHolder.getItemViewType() == TYPE_FRAME_LAYOUT) {
                // The ad is loaded into frameLayoutNative while the shimmer placeholder shows.
                NativeAdView nativeAdView = (NativeAdView) viewHolder;
                adNetworks.createNativeAd(nativeAdView.frameLayoutNative, new AdNetworks.CallBacksNativeAd() {
                    @Override
                    public void onAdLoaded() {
                        nativeAdView.shimmerFrameLayoutNative.stopShimmer();
                        nativeAdView.shimmerFrameLayoutNative.setVisibility(View.GONE);
                        // A holder collapsed by an earlier failure gets its layout's size back.
                        ForAll.restoreAdRow(nativeAdView.nativeAdContainer);
                    }

                    @Override
                    public void onAdFailedToLoad() {

                        nativeAdView.shimmerFrameLayoutNative.stopShimmer();

                        // On failure the container's height and all four margins are set to zero
                        // so the ad row takes no space in the list. The shimmer is stopped but
                        // stays visible inside the zero-height container.
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) nativeAdView.nativeAdContainer.getLayoutParams();
                        params.height = 0;
                        params.leftMargin = 0;
                        params.rightMargin = 0;
                        params.topMargin = 0;
                        params.bottomMargin = 0;
                        nativeAdView.nativeAdContainer.setLayoutParams(params);
                    }
                });

            } else {
                ViewHolder postItemHolder = (ViewHolder) viewHolder;
                // Subtracts the ad rows above this position, giving a 1-based post number. For
                // position 5: 5 - 5 / 5 = 4, so postList index 3, the post after the first ad; for
                // position 10: 10 - 2 = 8, index 7.
                int corrected = position - Math.round(position / ITEM_AD_COUNT);
                post = postList.get(corrected - 1);

                // Offline, every post row is free, so the lock only applies when the device is
                // online.
                if (ZoraUtils.isOnline(PostsActivity.this)) {

                    if (corrected == 1) {
                        if (AppConfig.VipPost1) {
                            setVipPost(postItemHolder, corrected);
                        } else setFreePost(postItemHolder, corrected);
                    } else if (corrected == 2) {
                        if (AppConfig.VipPost2) {
                            setVipPost(postItemHolder, corrected);
                        } else setFreePost(postItemHolder, corrected);
                    } else if (corrected == 3) {
                        if (AppConfig.VipPost3) {
                            setVipPost(postItemHolder, corrected);
                        } else setFreePost(postItemHolder, corrected);
                    } else {
                        // Posts beyond the third are always free; since this branch means
                        // corrected is at least 4, the list then has more than three posts.
                        if (postList.size() > 3) {
                            setFreePost(postItemHolder, corrected);
                        }
                    }

                } else setFreePost(postItemHolder, corrected);

                // When the post has no title, one is built from its content: HTML content is
                // turned into plain text first, and anything over 32 characters is cut. A
                // 40-character content becomes its first 32 characters plus " ...".
                title = post.getTitle();
                if (title == null || title.equals("")) {
                    if (post.getContent() != null && !post.getContent().equals("")) {
                        if (post.getIshtml() == 1) {
                            title = Html.fromHtml(post.getContent()).toString();
                            title = (title.length() > 32) ? title.substring(0, 32) + " ..." : title;
                        } else
                            title = post.getContent().length() > 32 ? post.getContent().substring(0, 32) + " ..." : post.getContent();
                    } else title = getString(R.string.no_title);
                }

                postItemHolder.tvTitle.setText(title);
                postItemHolder.tvTitle2.setText(title);

                // The read, favorite, autoplay note, bookmark, video and audio indicators are each
                // set both ways on every bind because holders are recycled between posts.
                postItemHolder.ivRead.setVisibility(post.getIsread() == 1 ? View.VISIBLE : View.GONE);
                if (post.getIsfavorite() == 1)
                    postItemHolder.cvPost.setCardBackgroundColor(favoritePostBackground);
                else
                    postItemHolder.cvPost.setCardBackgroundColor(defaultPostBackground);
                postItemHolder.tvNote.setVisibility(post.getAutoplay() == 1 ? View.VISIBLE : View.GONE);
                postItemHolder.ivBookmark.setVisibility(post.getBookmark() == 1 ? View.VISIBLE : View.GONE);
                postItemHolder.ivYoutube.setVisibility(post.getYoutube() == null || post.getYoutube().equals("") ? View.GONE : View.VISIBLE);
                postItemHolder.ivAudio.setVisibility(post.getAudio() == null || post.getAudio().equals("") ? View.GONE : View.VISIBLE);

            }
        }

        /**
         * Header and post rows share the ViewHolder class though they inflate different layouts,
         * so its fields whose ids a layout lacks are left null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            RecyclerView.ViewHolder viewHolder;

            if (viewType == TYPE_HEADER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.posts_header, parent, false);
                viewHolder = new ViewHolder(v);
            } else if (viewType == TYPE_FRAME_LAYOUT) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_layout, parent, false);
                viewHolder = new NativeAdView(v);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.posts_row, parent, false);
                viewHolder = new ViewHolder(v);
            }
            return viewHolder;
        }

        /**
         * Locks a row: bgItem is shown over a hidden items block, and a click opens a dialog that
         * offers a rewarded ad. The position argument is the 1-based post number, so it also
         * selects which AppConfig VIP flag a reward clears.
         */
        private void setVipPost(ViewHolder holder, int position) {

            // Unlike setFreePost, the thumbnail and preview text are not filled here; they are
            // filled only after a reward.
            holder.bgItem.setVisibility(View.VISIBLE);
            holder.items.setVisibility(View.GONE);
            // A recycled holder may still carry a free row's bookmark listener.
            holder.rootView.setOnLongClickListener(null);

            holder.rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A new dialog and a new rewarded-ad request are made on each click, so
                    // dismissing and clicking again starts a fresh load.
                    final Dialog dialog = new Dialog(PostsActivity.this);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.dialog_show_ad);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    RelativeLayout showAd = dialog.findViewById(R.id.submitRating);

                    ProgressBar progressBtn = dialog.findViewById(R.id.progressBtn);
                    ImageView imgBtn = dialog.findViewById(R.id.imgBtn);
                    TextView txtLoading = dialog.findViewById(R.id.txtLoading);
                    TextView cancelTxt = dialog.findViewById(R.id.cancelTxt);

                    // The watch button stays disabled with its progress indicator until the
                    // rewarded ad loads or the 10-second timer below enables it.
                    showAd.setEnabled(false);
                    isHandler = true;
                    // cas de charge du video rewarded, au cas contraire lance une autre action

                    adNetworks.createRewardedAd(new AdNetworks.CallBacksRewardedAd() {
                        @Override
                        public void onAdLoaded() {
                            showAd.setEnabled(true);
                            progressBtn.setVisibility(View.GONE);
                            imgBtn.setVisibility(View.VISIBLE);
                            txtLoading.setText("Watch ad");
                            isHandler = false;
                        }

                        @Override
                        public void onAdFailedToLoad() {
                            // If the ad fails to load, the dialog closes and the post opens
                            // directly.
                            dialog.dismiss();
                            post = postList.get(position - 1);
                            ForAll.goToContent(PostsActivity.this, post);
                        }
                    });


                    // passer le video après 10 sec
                    new Handler().postDelayed(() -> {
                        // Fires 10 seconds after the dialog opens. If no ad has loaded by then,
                        // the button becomes a skip button whose listener replaces the watch
                        // listener set below and opens the post without an ad. The timer still
                        // fires after the dialog is dismissed.
                        if (isHandler) {
                            showAd.setEnabled(true);
                            progressBtn.setVisibility(View.GONE);
                            imgBtn.setVisibility(View.VISIBLE);
                            imgBtn.setImageResource(R.drawable.skip_ad);
                            txtLoading.setText("Skip this ad");
                            showAd.setOnClickListener(skipView -> {
                                dialog.dismiss();
                                post = postList.get(position - 1);
                                ForAll.goToContent(PostsActivity.this, post);
                            });
                        }

                    }, 10000);

                    cancelTxt.setOnClickListener(cancelView -> dialog.dismiss());

                    // Tapping shows the rewarded ad; only the reward callback unlocks the row.
                    showAd.setOnClickListener(watchView -> {

                        dialog.dismiss();
                        // Affichage du video rewarded
                        adNetworks.showRewardedAdIntent(new AdNetworks.CallBacksRewardedAdGranted() {
                            @Override
                            public void onRewarded(Boolean isreward) {

                                // The AppConfig flags are class-level, so a cleared flag makes
                                // that post number free on later binds of any category while the
                                // process lives.
                                if (position == 1) AppConfig.VipPost1 = false;
                                else if (position == 2) AppConfig.VipPost2 = false;
                                else if (position == 3) AppConfig.VipPost3 = false;

                                // Marks that the next tap on the unlocked row should open the post
                                // without an interstitial.
                                AppConfig.RewardShowed = true;

                                // Unlocks this holder in place by swapping the overlay for the
                                // content block and showing the icons, then fills the same
                                // thumbnail and preview that setFreePost fills.
                                holder.bgItem.setVisibility(View.GONE);
                                holder.items.setVisibility(View.VISIBLE);
                                holder.iconsBellow.setVisibility(View.VISIBLE);

                                post = postList.get(position - 1);

                                // Uses the post's own thumbnail when it has one, otherwise the
                                // category thumbnail with the post image indicator hidden; both
                                // are loaded from the app's assets through Picasso.
                                String thumbnail;
                                if (post.getThumbnail() != null && !post.getThumbnail().equals("")) {
                                    holder.ivImage.setVisibility(View.VISIBLE);
                                    thumbnail = "post_thumbnail/" + post.getThumbnail();
                                } else {
                                    holder.ivImage.setVisibility(View.GONE);
                                    thumbnail = "category_thumbnail/" + category.getThumbnail();
                                }
                                Picasso.get().load("file:///android_asset/" + thumbnail).into(holder.ivPost);

                                // change text =============================
                                if (post.getContent() != null && !post.getContent().equals("")) {
                                    holder.ivText.setVisibility(View.VISIBLE);
                                    if (post.getIshtml() == 1) {
                                        String postContentString = Html.fromHtml(post.getContent()).toString();
                                        holder.tvContent.setText((postContentString.length() > 50) ? postContentString.substring(0, 50) + " ..." : postContentString);
                                    } else
                                        holder.tvContent.setText(post.getContent().length() > 50 ? post.getContent().substring(0, 50) + " ..." : post.getContent());
                                } else {
                                    holder.tvContent.setText(category.getContent().length() > 50 ? category.getContent().substring(0, 50) + " ..." : category.getContent());
                                    holder.ivText.setVisibility(View.GONE);
                                }

                                // Goitem clicked ==========================
                                holder.rootView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The first tap after a reward opens the post directly and
                                        // clears RewardShowed; later taps use the interstitial
                                        // when isInterstitialReady is set.
                                        if (AppConfig.RewardShowed) {
                                            post = postList.get(position - 1);
                                            ForAll.goToContent(PostsActivity.this, post);
                                            AppConfig.RewardShowed = false;
                                        } else {
                                            if (isInterstitialReady) {
                                                adNetworks.showInterstitialAd(() -> {
                                                    post = postList.get(position - 1);
                                                    ForAll.goToContent(PostsActivity.this, post);
                                                });
                                            } else {
                                                post = postList.get(position - 1);
                                                ForAll.goToContent(PostsActivity.this, post);
                                            }
                                        }

                                    }
                                });

                                // add to bookmark onLongClick =============
                                holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View view) {
                                        // Re-reads the post by position because the shared post
                                        // field may belong to another row by now. The database
                                        // entry is toggled and the in-memory bookmark flag flipped
                                        // to match.
                                        post = postList.get(position - 1);
                                        dataBaseHelper.addOrRemovePostBookmark(post);
                                        if (post.getBookmark() == 0) post.setBookmark(1);
                                        else post.setBookmark(0);
                                        postList.set(position - 1, post);
                                        // Rebinding every row refreshes the bookmark icon, and
                                        // each post-row bind also requests a fresh interstitial.
                                        postsRecyclerViewAdapter.notifyDataSetChanged();
                                        return true;
                                    }
                                });

                            }
                        });

                    });

                    dialog.show();

                }
            });

        }

        /**
         * Shows the row's content and wires its taps. Relies on the adapter's post field already
         * holding this row's post, as set in onBindViewHolder, for the thumbnail and preview
         * below.
         */
        private void setFreePost(ViewHolder holder, int position) {

            holder.bgItem.setVisibility(View.GONE);
            holder.items.setVisibility(View.VISIBLE);

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When an interstitial has loaded, the post opens from the ad's closing
                    // callback; otherwise it opens at once. The post is re-read by position inside
                    // each branch since the shared field may have changed.
                    if (isInterstitialReady) {
                        adNetworks.showInterstitialAd(() -> {
                            post = postList.get(position - 1);
                            ForAll.goToContent(PostsActivity.this, post);
                        });
                    } else {
                        post = postList.get(position - 1);
                        ForAll.goToContent(PostsActivity.this, post);
                    }
                }
            });

            // add to bookmark onLongClick =============
            holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Long press toggles the bookmark in the database and in the list entry, then
                    // rebinds the whole list so the icon updates; returning true consumes the
                    // press so no click follows.
                    post = postList.get(position - 1);
                    dataBaseHelper.addOrRemovePostBookmark(post);
                    if (post.getBookmark() == 0) post.setBookmark(1);
                    else post.setBookmark(0);
                    postList.set(position - 1, post);
                    postsRecyclerViewAdapter.notifyDataSetChanged();
                    return true;
                }
            });

            // Without a post thumbnail the category thumbnail is shown and the post image
            // indicator is hidden.
            String thumbnail;
            if (post.getThumbnail() != null && !post.getThumbnail().equals("")) {
                holder.ivImage.setVisibility(View.VISIBLE);
                thumbnail = "post_thumbnail/" + post.getThumbnail();
            } else {
                holder.ivImage.setVisibility(View.GONE);
                thumbnail = "category_thumbnail/" + category.getThumbnail();
            }
            Picasso.get().load("file:///android_asset/" + thumbnail).into(holder.ivPost);

            // change text =============================
            if (post.getContent() != null && !post.getContent().equals("")) {
                holder.ivText.setVisibility(View.VISIBLE);
                if (post.getIshtml() == 1) {
                    String postContentString = Html.fromHtml(post.getContent()).toString();
                    holder.tvContent.setText((postContentString.length() > 50) ? postContentString.substring(0, 50) + " ..." : postContentString);
                } else
                    holder.tvContent.setText(post.getContent().length() > 50 ? post.getContent().substring(0, 50) + " ..." : post.getContent());
            } else {
                holder.tvContent.setText(category.getContent().length() > 50 ? category.getContent().substring(0, 50) + " ..." : category.getContent());
                holder.ivText.setVisibility(View.GONE);
            }
        }

        /**
         * Holds every view used by either the header or the post row layout.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private final CardView cvCategory, cvPost;
            private final RatingBar rbTest;
            private final ImageView ivCategory, ivBookmark, ivYoutube, ivAudio, ivImage, ivText, ivPost, ivRead;
            private final TextView tvTitle, tvTitle2, tvMessage, tvNote, tvContent;

            private final RelativeLayout bgItem, items;
            private final LinearLayout iconsBellow;
            private final View rootView;

            /**
             * findViewById returns null for ids that the inflated layout does not contain, so each
             * bind path must touch only its own layout's views.
             */
            public ViewHolder(View view) {
                super(view);
                rootView = view;
                ivCategory = view.findViewById(R.id.iv_category);
                ivBookmark = view.findViewById(R.id.iv_bookmark);
                ivImage = view.findViewById(R.id.iv_image);
                ivText = view.findViewById(R.id.iv_text);
                ivAudio = view.findViewById(R.id.iv_audio);
                ivYoutube = view.findViewById(R.id.iv_youtube);
                tvNote = view.findViewById(R.id.tv_note);
                tvTitle = view.findViewById(R.id.tv_title);
                tvTitle2 = view.findViewById(R.id.tv_title_2);
                tvContent = view.findViewById(R.id.tv_content);
                tvMessage = view.findViewById(R.id.tv_message);
                ivRead = view.findViewById(R.id.iv_read);
                ivPost = view.findViewById(R.id.iv_post);
                cvCategory = view.findViewById(R.id.cv_category);
                cvPost = view.findViewById(R.id.cv_post);
                rbTest = view.findViewById(R.id.rb_test);

                bgItem = view.findViewById(R.id.bgItem);
                items = view.findViewById(R.id.items);
                iconsBellow = view.findViewById(R.id.iconsBellow);

            }
        }

        /**
         * Holder for native ad rows: the ad is placed in frameLayoutNative, the shimmer shows
         * while loading, and nativeAdContainer is the box whose size and margins are zeroed on
         * failure.
         */
        public class NativeAdView extends RecyclerView.ViewHolder {
            FrameLayout frameLayoutNative;
            ShimmerFrameLayout shimmerFrameLayoutNative;
            RelativeLayout nativeAdContainer;

            /**
             * All three views come from the frame_layout row inflated in onCreateViewHolder.
             */
            public NativeAdView(View itemView) {
                super(itemView);
                frameLayoutNative = itemView.findViewById(R.id.layoutNativeAd);
                shimmerFrameLayoutNative = itemView.findViewById(R.id.shimmerNativeAd);
                nativeAdContainer = itemView.findViewById(R.id.nativeAdContainer);
            }
        }
    }

}
