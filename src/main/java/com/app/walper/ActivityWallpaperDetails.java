/*
 * Shows one wallpaper fetched by id from the REST API and lets the user rate it, mark it as a
 * favorite in the local Room table, download or share the image file, and apply it as the device
 * wallpaper. onCreate reads the id from the intent, wires the views and starts requestAction,
 * which waits one second and then calls the details endpoint. A successful body is stored in resp,
 * which the info, rating, favorite, download, share and set-wallpaper actions read. The info,
 * set-wallpaper and detail-action handlers return early while resp is null, so they do nothing
 * before the details arrive. Storage-dependent actions ask for permission first and resume from
 * onRequestPermissionsResult, and an interstitial ad is loaded and shown as soon as it is ready.
 */
package com.app.walper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.walper.connection.API;
import com.app.walper.connection.RestAdapter;
import com.app.walper.connection.response.ResponseRating;
import com.app.walper.connection.response.ResponseWallpaperDetails;
import com.app.walper.data.Constant;
import com.app.walper.data.GDPR;
import com.app.walper.data.SharedPref;
import com.app.walper.data.ThisApplication;
import com.app.walper.model.ApplyType;
import com.app.walper.model.Category;
import com.app.walper.model.Rating;
import com.app.walper.model.Tag;
import com.app.walper.room.AppDatabase;
import com.app.walper.room.DAO;
import com.app.walper.room.table.WallpaperEntity;
import com.app.walper.utils.Downloader;
import com.app.walper.utils.NetworkCheck;
import com.app.walper.utils.NotificationLoading;
import com.app.walper.utils.PermissionUtil;
import com.app.walper.utils.Tools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityWallpaperDetails extends AppCompatActivity {

    /**
     * Intent extra keys written by navigateBase and read back in onCreate; both sides must use
     * these same constants.
     */
    private static final String EXTRA_OBJECT_ID = "key.EXTRA_OBJECT_ID";
    private static final String EXTRA_FROM_NOTIF = "key.EXTRA_FROM_NOTIF";

    // extra obj
    private Long wallpaper_id;
    /**
     * Whether the screen was opened with the notification flag; false when the extra is absent,
     * and only onBackPressed reads it.
     */
    private Boolean from_notif;

    private View parent_view;
    private SwipeRefreshLayout swipe_refresh;
    private View lyt_main_content;
    private View progress_loading;
    private ImageView img_favorite;

    private Toolbar toolbar;
    private ActionBar actionBar;
    private DAO dao;
    private SharedPref sharedPref;

    /**
     * Holds the most recent details request; each requestAction replaces it with a new call.
     */
    private Call<ResponseWallpaperDetails> callbackCall = null;
    /**
     * Mirrors whether this wallpaper has a row in the local favorites table. Only refreshFavorite
     * sets it, and the favorite toggle reads it to choose between insert and delete.
     */
    private boolean is_favorite = false;
    /**
     * Last successful details response, null until the first success. submitRatingAction replaces
     * its rating after a successful submit, so the rating dialog and the next submit see the
     * server's latest copy.
     */
    private ResponseWallpaperDetails resp;
    /**
     * Device identifier sent with the details request and stored as the serial of a newly created
     * rating.
     */
    private String device_id;
    private BottomSheetBehavior bottomSheetBehavior;

    private Downloader downloader;
    private InterstitialAd mInterstitialAd;
    /**
     * Counts failed interstitial loads. prepareAds retries while the count is at most 3, and the
     * count is never reset.
     */
    int retry_ads_count = 0;

    /**
     * Starts this screen from an activity; the intent comes from navigateBase, so callers that
     * hold only a Context can build the same intent.
     */
    public static void navigate(Activity activity, Long wallpaper_id, Boolean fromNotif) {
        activity.startActivity(navigateBase(activity, wallpaper_id, fromNotif));
    }

    /**
     * Packs the id and the notification flag under the extra keys; onCreate reads them back with
     * the defaults -1 and false.
     */
    public static Intent navigateBase(Context context, Long wallpaper_id, Boolean fromNotif) {
        Intent intent = new Intent(context, ActivityWallpaperDetails.class);
        intent.putExtra(EXTRA_OBJECT_ID, wallpaper_id);
        intent.putExtra(EXTRA_FROM_NOTIF, fromNotif);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_details);
        // dao and wallpaper_id must be set before initComponent, because its refreshFavorite looks
        // the id up in the database. A missing id extra leaves -1, which is still sent to the API.
        dao = AppDatabase.getDb(this).getDAO();
        wallpaper_id = getIntent().getLongExtra(EXTRA_OBJECT_ID, -1L);
        from_notif = getIntent().getBooleanExtra(EXTRA_FROM_NOTIF, false);
        device_id = Tools.getDeviceID(this);
        sharedPref = new SharedPref(this);
        downloader = new Downloader(this);
        // initComponent must run before requestAction, because requestAction uses swipe_refresh
        // and the main content view that initComponent looks up. prepareAds comes after sharedPref
        // is created because it reads the ad unit id from it.
        initComponent();
        initToolbar();
        requestAction();
        prepareAds();
        Tools.RTLMode(getWindow());
        ThisApplication.getInstance().saveCustomLogEvent("OPEN_DETAILS");
    }

    private void initComponent() {
        parent_view = findViewById(R.id.parent_view);
        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        lyt_main_content = findViewById(R.id.main_image);
        progress_loading = findViewById(R.id.progress_loading);
        img_favorite = (ImageView) findViewById(R.id.img_favorite);

        // Pull-to-refresh reruns the whole request, including its one-second delay. It stays
        // usable only until the first successful response disables it.
        swipe_refresh.setEnabled(true);
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestAction();
            }
        });

        // The sheet starts collapsed and cannot be hidden; displayWallpaperData expands it once
        // details arrive. Both callback methods are empty.
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        findViewById(R.id.bt_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (resp == null) return;
                showDialogInfo();
            }
        });

        findViewById(R.id.bt_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareAction();
            }
        });

        findViewById(R.id.bt_set_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image name is also required because loadBitmapAndSetWallpaper builds the
                // download URL from it.
                if (resp == null || resp.wallpaper == null || resp.wallpaper.image == null) return;
                actionSetWallpaper();
            }
        });

        // Uses only wallpaper_id and the local table, so the favorite icon is correct before any
        // network data has loaded.
        refreshFavorite();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // Tints the navigation icon white with SRC_ATOP, which keeps the icon's shape but replaces
        // its colors.
        toolbar.getNavigationIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // A null title keeps the toolbar blank; the wallpaper name is shown in its own TextView
        // once loaded.
        actionBar.setTitle(null);
    }

    private void requestAction() {
        // Hides any earlier failure page and shows the spinner before the one-second wait. This
        // way a retry or a refresh always starts from the loading state.
        showFailedView(false, "", R.drawable.img_failed);
        swipeProgress(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestWallpaperDetailsApi();
            }
        }, 1000);
    }

    /**
     * Picks the message from current connectivity. With a connection the error is shown as a
     * general failure; without one, the no-internet text and icon are shown.
     */
    private void onFailRequest() {
        swipeProgress(false);
        if (NetworkCheck.isConnect(this)) {
            showFailedView(true, getString(R.string.failed_text), R.drawable.img_failed);
        } else {
            showFailedView(true, getString(R.string.no_internet_text), R.drawable.img_no_internet);
        }
    }

    private void requestWallpaperDetailsApi() {
        // Sends 1 or 0, depending on what the application's isEligibleViewed reports for this id,
        // together with the device id.
        int eligibleViewed = ThisApplication.getInstance().isEligibleViewed(wallpaper_id) ? 1 : 0 ;
        callbackCall = RestAdapter.createAPI().getWallpaperDetails(wallpaper_id, device_id, eligibleViewed);
        callbackCall.enqueue(new Callback<ResponseWallpaperDetails>() {
            @Override
            public void onResponse(Call<ResponseWallpaperDetails> call, Response<ResponseWallpaperDetails> response) {
                ResponseWallpaperDetails responseResult = response.body();
                // A missing body or any status other than "success" takes the same failure path as
                // a network error.
                if (responseResult == null || !responseResult.status.equals("success")) {
                    onFailRequest();
                    return;
                }
                // resp is only set once the status is "success", so the click handlers' null
                // check also covers failed responses.
                resp = responseResult;
                displayWallpaperData();
                swipeProgress(false);
                // Must come after swipeProgress(false), which re-enables the layout; disabling it
                // here turns pull-to-refresh off once details are shown.
                swipe_refresh.setEnabled(false);
            }

            @Override
            public void onFailure(Call<ResponseWallpaperDetails> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                // A cancelled call does not show the failure page; only other errors reach
                // onFailRequest.
                if (!call.isCanceled()) {
                    onFailRequest();
                }
            }
        });
    }

    /**
     * Fills the title, main image and the rating, view and download counters from resp.wallpaper,
     * then expands the bottom sheet. It expects resp.wallpaper to be present.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void displayWallpaperData() {
        ((TextView) findViewById(R.id.title)).setText("Code: " + resp.wallpaper.name);
        Tools.displayImageWallpaperDetails(this, (ImageView) findViewById(R.id.main_image), Constant.getURLimgWallpaper(resp.wallpaper.image));
        ((TextView) findViewById(R.id.avg_rating)).setText(resp.wallpaper.avg_rate + "");
        ((TextView) findViewById(R.id.total_view)).setText(resp.wallpaper.total_view + "");
        ((TextView) findViewById(R.id.total_download)).setText(resp.wallpaper.total_download + "");
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Shared click handler for the rate, download and favorite controls, chosen by view id. Any
     * other id is ignored, and nothing happens until resp is set.
     */
    public void detailsActionClick(View view) {
        if (resp == null) return;
        switch (view.getId()) {
            case R.id.lyt_rate:
                showDialogRating(resp.rating);
                break;
            case R.id.lyt_download:
                downloadAction();
                break;
            case R.id.lyt_favorite:
                // Chooses insert or delete from the cached is_favorite flag. refreshFavorite then
                // re-reads the table, so the flag and the icon match what was actually stored.
                if (!is_favorite) {
                    dao.insertWallpaper(WallpaperEntity.entity(resp.wallpaper));
                } else {
                    dao.deleteWallpaper(resp.wallpaper.id);
                }
                refreshFavorite();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes the toolbar's up arrow through onBackPressed so it behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (from_notif) {
            if (ActivityMain.active) {
                finish();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    // show failed page when fail to load data
    private void showFailedView(boolean show, String message, @DrawableRes int iconRid) {
        // Writes the icon and message even when hiding the page, so requestAction passes an empty
        // message in that case. The retry listener is attached again on every call and just
        // restarts requestAction.
        View lyt_failed = findViewById(R.id.lyt_failed);
        ((ImageView) findViewById(R.id.failed_icon)).setImageResource(iconRid);
        ((TextView) findViewById(R.id.failed_message)).setText(message);
        if (show) {
            // INVISIBLE rather than GONE keeps the main image's space in the layout while the
            // failure page is visible.
            lyt_main_content.setVisibility(View.INVISIBLE);
            lyt_failed.setVisibility(View.VISIBLE);
        } else {
            lyt_main_content.setVisibility(View.VISIBLE);
            lyt_failed.setVisibility(View.GONE);
        }
        findViewById(R.id.failed_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAction();
            }
        });
    }

    /**
     * Always re-enables the layout first. Hiding the spinner happens at once, while showing it is
     * posted to the view's message queue so it runs on a later turn of the main loop.
     */
    private void swipeProgress(final boolean show) {
        swipe_refresh.setEnabled(true);
        if (!show) {
            swipe_refresh.setRefreshing(show);
            return;
        }
        swipe_refresh.post(new Runnable() {
            @Override
            public void run() {
                swipe_refresh.setRefreshing(show);
            }
        });
    }

    /**
     * Builds an untitled dialog with a transparent background that lists resp's tags and
     * categories as chip buttons, plus the source text. Callers check resp first, and the loops
     * read resp.tags and resp.categories directly.
     */
    private void showDialogInfo() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_more_info);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        // set tags
        FlexboxLayout box = (FlexboxLayout) dialog.findViewById(R.id.tags_flex_box);
        // Removes any children the inflated layout already holds before the tag chips are added.
        box.removeAllViews();
        for (Tag tag : resp.tags) {
            // Each chip gets the borderless button style, carries its model object as its view
            // tag, and has a fixed height of 35 dp converted to pixels by Tools.dpToPx.
            Button chip = new Button(new ContextThemeWrapper(this, R.style.Widget_AppCompat_Button_Borderless), null, R.style.Widget_AppCompat_Button_Borderless);
            chip.setText(tag.name);
            chip.setTag(tag);
            chip.setAllCaps(false);
            chip.setTextSize(12);
            chip.setTextColor(Color.WHITE);
            chip.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_rounded_tag_outline));
            chip.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Tools.dpToPx(this, 35)));
            box.addView(chip);
        }

        // set categories
        FlexboxLayout box_category = (FlexboxLayout) dialog.findViewById(R.id.category_flex_box);
        box_category.removeAllViews();
        for (Category category : resp.categories) {
            Button chip = new Button(new ContextThemeWrapper(this, R.style.Widget_AppCompat_Button_Borderless), null, R.style.Widget_AppCompat_Button_Borderless);
            chip.setText(category.name);
            chip.setTag(category);
            chip.setAllCaps(false);
            chip.setTextSize(12);
            chip.setTextColor(Color.WHITE);
            chip.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_rounded_tag_outline));
            chip.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Tools.dpToPx(this, 35)));
            box_category.addView(chip);
        }

        TextView source_link = (TextView) dialog.findViewById(R.id.source_link);
        // A null or empty source shows "-" instead of a blank line.
        source_link.setText(resp.wallpaper.source == null || resp.wallpaper.source.equals("") ? "-" : resp.wallpaper.source);

        dialog.show();
    }

    /**
     * Reports the end of a rating submission so the dialog can leave its loading state.
     */
    private interface SubmitRatingListener {
        void onFinish(boolean success);
    }

    /**
     * Opens a rating dialog, pre-filled with the user's existing rating when rating is non-null.
     * The current value is echoed into rating_text each time the bar changes.
     */
    private void showDialogRating(Rating rating) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rating);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        final AppCompatRatingBar rating_bar = (AppCompatRatingBar) dialog.findViewById(R.id.rating_bar);
        final View lyt_content = dialog.findViewById(R.id.lyt_content);
        final View progress_loading = dialog.findViewById(R.id.progress_loading);

        final TextView rating_text = (TextView) dialog.findViewById(R.id.rating_text);
        rating_bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                rating_text.setText(rating + "");
            }
        });

        // callback listener for on finish rating
        final SubmitRatingListener listener = new SubmitRatingListener() {
            @Override
            public void onFinish(boolean success) {
                lyt_content.setVisibility(View.VISIBLE);
                progress_loading.setVisibility(View.GONE);
                dialog.setCancelable(true);
                Tools.showToastCenter(ActivityWallpaperDetails.this, success ? R.string.submit_success : R.string.submit_failed);
            }
        };

        if (rating != null){
            rating_bar.setRating(rating.rating);
        }

        dialog.findViewById(R.id.bt_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero rating is rejected with a toast. Otherwise the dialog becomes
                // non-cancelable and switches to its spinner, the bar value is submitted after one
                // second, and the listener restores the dialog when the request ends.
                if (rating_bar.getRating() == 0) {
                    Tools.showToastCenter(ActivityWallpaperDetails.this, R.string.please_give_rating);
                } else {
                    dialog.setCancelable(false);
                    lyt_content.setVisibility(View.INVISIBLE);
                    progress_loading.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            submitRatingAction(rating_bar.getRating(), listener);
                        }
                    }, 1000);
                }
            }
        });
        dialog.show();
    }

    /**
     * Delivers the screen target picked in the set-wallpaper dialog.
     */
    private interface SetWallpaperDialogCallback {
        void onSet(ApplyType applyTo);
    }

    private void actionSetWallpaper() {
        // The separate home and lock flags of WallpaperManager exist only from Android N, so only
        // there is the choice dialog shown; older versions always apply BOTH. In both paths the
        // spinner appears and loading starts half a second later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            showDialogSetWallpaper(new SetWallpaperDialogCallback() {
                @Override
                public void onSet(final ApplyType applyType) {
                    progress_loading.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadBitmapAndSetWallpaper(applyType);
                        }
                    }, 500);
                }
            });
        } else {
            progress_loading.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadBitmapAndSetWallpaper(ApplyType.BOTH);
                }
            }, 500);
        }
    }

    /**
     * Downloads the full image as a bitmap with Glide and applies it. HOME uses FLAG_SYSTEM, LOCK
     * uses FLAG_LOCK, and any other type calls the single-argument setBitmap. The HOME and LOCK
     * values come only from the dialog shown on Android N and later.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private void loadBitmapAndSetWallpaper(final ApplyType type) {
        Glide.with(this)
                .load(Constant.getURLimgWallpaper(resp.wallpaper.image))
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        WallpaperManager manager = WallpaperManager.getInstance(ActivityWallpaperDetails.this);
                        manager.setWallpaperOffsetSteps(0, 0);
                        try {
                            if (type == ApplyType.HOME) {
                                // A null crop hint uses the whole bitmap, and true allows the
                                // system to back the wallpaper up.
                                manager.setBitmap(resource, null, true, WallpaperManager.FLAG_SYSTEM);
                            } else if (type == ApplyType.LOCK) {
                                manager.setBitmap(resource, null, true, WallpaperManager.FLAG_LOCK);
                            } else {
                                manager.setBitmap(resource);
                            }
                            Tools.showToastCenter(ActivityWallpaperDetails.this, R.string.set_success);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Tools.showToastCenter(ActivityWallpaperDetails.this, R.string.set_failed);
                        }
                        // The spinner is hidden after success or after an IOException, and
                        // onLoadFailed hides it as well.
                        progress_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        Tools.showToastCenter(ActivityWallpaperDetails.this, R.string.set_failed);
                        progress_loading.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Each of the three options passes its ApplyType to the callback and then dismisses the
     * dialog. Cancelling the dialog calls nothing, so in that case no spinner appears and nothing
     * is applied.
     */
    private void showDialogSetWallpaper(final SetWallpaperDialogCallback callback) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_set_wallpaper);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        dialog.findViewById(R.id.lyt_home_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onSet(ApplyType.HOME);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.lyt_lock_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onSet(ApplyType.LOCK);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.lyt_both).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onSet(ApplyType.BOTH);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Updates resp's existing rating object when there is one. Otherwise it creates a new one
     * keyed by wallpaper_id and device_id, with created_at set to now. last_update and the value
     * are set in both cases.
     */
    private void submitRatingAction(float rating, final SubmitRatingListener listener) {
        API api = RestAdapter.createAPI();
        Rating objRate = resp.rating;
        if (resp.rating == null) {
            objRate = new Rating();
            objRate.wallpaper_id = wallpaper_id;
            objRate.serial = device_id;
            objRate.created_at = System.currentTimeMillis();
        }
        objRate.last_update = System.currentTimeMillis();
        objRate.rating = rating;

        api.submitRating(objRate).enqueue(new Callback<ResponseRating>() {
            @Override
            public void onResponse(Call<ResponseRating> call, Response<ResponseRating> response) {
                ResponseRating responseRating = response.body();
                // On success the rating returned by the server replaces resp.rating, so reopening
                // the dialog pre-fills it and the next submit updates that object instead of
                // creating another.
                if (responseRating != null && responseRating.status.equals("success")) {
                    listener.onFinish(true);
                    resp.rating = responseRating.rating;
                } else {
                    listener.onFinish(false);
                }
            }

            @Override
            public void onFailure(Call<ResponseRating> call, Throwable t) {
                listener.onFinish(false);
            }
        });
    }

    /**
     * Shares the downloaded file, downloading it first if needed. Without storage permission it
     * requests it with code 501 and returns, and shows the denied toast if the never-ask flag is
     * already set. onRequestPermissionsResult calls this method again after a grant.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void shareAction() {
        if (!PermissionUtil.isStorageGranted(this)) {
            requestPermissions(PermissionUtil.PERMISSION_STORAGE, 501);
            if (sharedPref.getNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Tools.showToastCenter(ActivityWallpaperDetails.this, R.string.storage_permission_denied);
            }
            return;
        }

        // A file already on disk is shared at once without needing resp; only the download branch
        // needs the details loaded.
        if (Downloader.isFileExist(wallpaper_id)) {
            Tools.methodShare(this, Downloader.getFile(wallpaper_id));
        } else {
            if (resp == null) return;
            progress_loading.setVisibility(View.VISIBLE);
            // Uses a listener for this call only: the spinner is hidden first, then result.file is
            // shared on success, or a toast is shown on failure.
            downloader.startDownload(resp.wallpaper, new Downloader.DownloadListener() {
                @Override
                public void onFinish(Downloader.ResultObj result) {
                    progress_loading.setVisibility(View.GONE);
                    if (!result.success) {
                        Tools.showToastCenter(ActivityWallpaperDetails.this, R.string.failed_prepare_share);
                        return;
                    }
                    Tools.methodShare(ActivityWallpaperDetails.this, result.file);
                }
            });
        }
    }

    /**
     * Saves the wallpaper through Downloader and shows progress as a notification. If the
     * never-ask flag is set it opens PermissionUtil's dialog instead of requesting again;
     * otherwise it requests with code 500 and resumes from onRequestPermissionsResult. A file that
     * already exists is reported and not fetched again.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void downloadAction() {
        if (!PermissionUtil.isStorageGranted(this)) {
            if (sharedPref.getNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionUtil.showDialog(this);
            } else {
                requestPermissions(PermissionUtil.PERMISSION_STORAGE, 500);
            }
            return;
        }
        if (Downloader.isFileExist(wallpaper_id)) {
            Tools.showToastCenter(this, R.string.already_download);
            return;
        }
        // The listener is set on the shared downloader before the delayed start, so the
        // notification stops with the complete or failed text when this download ends.
        final NotificationLoading notificationLoading = new NotificationLoading(this, 1000);
        notificationLoading.start(getString(R.string.wallpaper_download));
        downloader.setDownloadListener(new Downloader.DownloadListener() {
            @Override
            public void onFinish(Downloader.ResultObj result) {
                notificationLoading.stop(result.success ? getString(R.string.download_complete) : getString(R.string.download_failed));
            }
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                downloader.startDownload(resp.wallpaper);
            }
        }, 1000);
    }

    /**
     * A row for wallpaper_id in the local table means favorite: the filled icon is shown and
     * is_favorite set to true. Otherwise the outline icon is shown and the flag cleared.
     */
    private void refreshFavorite() {
        if (dao.getWallpaper(wallpaper_id) != null) {
            img_favorite.setImageResource(R.drawable.ic_favorite);
            is_favorite = true;
        } else {
            img_favorite.setImageResource(R.drawable.ic_favorite_border);
            is_favorite = false;
        }
    }

    /**
     * Returns at once when offline. The ad unit id comes from SharedPref, and the request carries
     * the GDPR extras bundle for the AdMob adapter. A loaded ad is shown immediately. A failed
     * load increments retry_ads_count and calls prepareAds again, which builds a new
     * InterstitialAd. For example, failures one to three each retry, while the fourth makes the
     * count 4 and stops.
     */
    private void prepareAds() {
        if (!NetworkCheck.isConnect(getApplicationContext())) {
            return;
        }

        // init interstitial ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(sharedPref.getInterstitialUnitId());
        mInterstitialAd.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, GDPR.getBundleAd(this)).build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                retry_ads_count++;
                if (retry_ads_count <= 3) prepareAds();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 500 comes from downloadAction and 501 from shareAction; any other code goes
        // to the superclass. After a grant the action that asked continues.
        if (requestCode == 500 || requestCode == 501) {
            // The grant is re-read through PermissionUtil rather than taken from grantResults. For
            // each requested permission, the never-ask flag is set to true only when access is
            // still missing and no rationale would be shown; otherwise, for example after a grant,
            // it is set to false.
            boolean granted = PermissionUtil.isStorageGranted(this);
            for (String permission : permissions) {
                boolean showRationale = shouldShowRequestPermissionRationale(permission);
                sharedPref.setNeverAskAgain(permission, !showRationale && !granted);
            }
            if (granted) {
                if (requestCode == 501) shareAction(); else downloadAction();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
