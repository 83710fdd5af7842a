/*
 * Robolectric tests that drive ActivityWallpaperDetails through loading, failure and retry, the
 * info dialog, back and up, rating, favouriting, setting the wallpaper, ads, downloading, sharing
 * and the storage permission. setUp starts a MockWebServer whose dispatcher answers from the
 * fields details and ratingFails, points Constant.WEB_URL at it, fixes ANDROID_ID and clears the
 * AppDatabase singleton. start builds the screen; open also waits until it has loaded or failed.
 * clickForToast, takeRating and waitForNotification read back toasts, posted rating bodies and the
 * download notification. JUnit makes a fresh instance for each test, so every test begins with
 * DETAILS and with ratings succeeding.
 */
package com.app.walper;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.net.*;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import com.app.walper.data.Constant;
import com.app.walper.room.*;
import com.app.walper.utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.*;
import okio.Buffer;

import static com.app.walper.AppStart.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The details screen as the app starts it, with the API answered by a MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperDetailsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Real PNG bytes from a 4x4 bitmap, served as a.png and compared byte for byte with the
     * downloaded file.
     */
    private final byte[] image = png();
    /**
     * The path Downloader writes for id 1; tests check either its contents or that it does not
     * exist.
     */
    private final File file = Downloader.getFile(1L);
    /**
     * DETAILS has no rating field; the first test reads back avg_rate 4.5, 10 views and 3
     * downloads, and the info test counts the two tags and the one category.
     */
    private static final String DETAILS = "{\"status\":\"success\",\"wallpaper\":{\"id\":1,\"name\":\"Blue\",\"image\":\"a.png\","
            + "\"avg_rate\":4.5,\"total_view\":10,\"total_download\":3,\"source\":\"https://a.example\"},"
            + "\"tags\":[{\"name\":\"sky\"},{\"name\":\"sea\"}],\"categories\":[{\"name\":\"Nature\"}]}";
    // what the server answers; null details answer HTTP 500
    private String details = DETAILS;
    /**
     * When true, submitRating falls through to HTTP 500.
     */
    private boolean ratingFails;

    @Before
    public void setUp() throws Exception {
        // The dispatcher reads details and ratingFails on each request, so a test can change the
        // server's answers midway.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Reading a clone leaves the recorded body unread, so takeRating can read it
                // later.
                String path = request.getPath(), rating = request.getBody().clone().readUtf8();
                // startsWith, because the query string follows the path.
                if (path.startsWith("/services/getWallpaperDetails") && details != null) {
                    return new MockResponse().setBody(details);
                } else if (path.equals("/services/submitRating") && !ratingFails) {
                    // Echoes the posted rating back as stored and adds "id":7 when the rating has
                    // no id: {"wallpaper_id":1,...} comes back as {"id":7,"wallpaper_id":1,...},
                    // so the next submit is expected to carry id 7.
                    return new MockResponse().setBody("{\"status\":\"success\",\"rating\":"
                            + (rating.contains("\"id\"") ? rating : rating.replace("{", "{\"id\":7,")) + "}");
                } else if (path.equals("/uploads/wallpaper/a.png")) {
                    return new MockResponse().setBody(new Buffer().write(image));
                }
                // Every other request fails: 404 under /uploads, such as for missing.png, and 500
                // otherwise, which covers details being null and ratingFails being set.
                return new MockResponse().setResponseCode(path.startsWith("/uploads") ? 404 : 500);
            }
        });
        server.start();
        // url("/") ends in a slash, which Retrofit requires of a base URL.
        Constant.WEB_URL = server.url("/").toString();
        // Makes device_id and the rating serial the fixed string test-device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        // the database is one per process, and each test is a new process
        Field db = AppDatabase.class.getDeclaredField("INSTANCE");
        db.setAccessible(true);
        // The field is static, so the target is null; the next getDb call builds a new helper.
        db.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // before the details have loaded
    private ActivityWallpaperDetails start(long id) {
        // setup() takes the activity through create, start and resume; the details request it
        // sends has not been answered yet when this returns.
        return Robolectric.buildActivity(ActivityWallpaperDetails.class,
                ActivityWallpaperDetails.navigateBase(app, id, false)).setup().get();
    }

    private ActivityWallpaperDetails open(long id) {
        final ActivityWallpaperDetails activity = start(id);
        // Loaded means the title is non-empty; failed means the lyt_failed page is shown.
        waitFor(() -> text(activity, R.id.title).length() > 0 || activity.findViewById(R.id.lyt_failed).isShown());
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String clickForToast(View view) {
        // Counting toasts before the click keeps an earlier toast from being taken for this
        // click's.
        final int toasts = ShadowToast.shownToastCount();
        view.performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    private String takeRating() throws InterruptedException {
        RecordedRequest request;
        do {
            // Skips past the details and image requests, waiting up to 5 seconds for each request.
            request = server.takeRequest(5, TimeUnit.SECONDS);
        } while (!request.getPath().equals("/services/submitRating"));
        return request.getBody().readUtf8();
    }

    private void goOffline() {
        // With no active network, NetworkCheck.isConnect returns false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    // jobs 1 and 12: details

    @Test
    public void showsDetailsAndCountsOneViewPerRun() throws Exception {
        final ActivityWallpaperDetails activity = open(1);
        // This is the first open of id 1 in the run, so eligible_viewed is 1; device_id is the
        // fixed ANDROID_ID.
        assertEquals("/services/getWallpaperDetails?id=1&device_id=test-device&eligible_viewed=1", server.takeRequest().getPath());
        // The title is the name with a Code: prefix.
        assertEquals("Code: Blue", text(activity, R.id.title));
        assertEquals("4.5 10 3", text(activity, R.id.avg_rating) + " " + text(activity, R.id.total_view) + " " + text(activity, R.id.total_download));
        assertTrue(activity.findViewById(R.id.lyt_rate).isShown());
        // Pull to refresh is off once the details have loaded.
        assertFalse(activity.findViewById(R.id.swipe_refresh).isEnabled());
        // saveCustomLogEvent logs under the EVENT tag, and opening the screen logs OPEN_DETAILS
        // first.
        assertEquals("OPEN_DETAILS", ShadowLog.getLogsForTag("EVENT").get(0).msg);
        waitFor(() -> ((ImageView) activity.findViewById(R.id.main_image)).getDrawable() != null);
        // The image is fetched from the server's uploads path after the details request.
        assertEquals("/uploads/wallpaper/a.png", server.takeRequest().getPath());

        open(1);
        // Same id again: the viewed set already holds 1, so the flag is 0.
        assertTrue(server.takeRequest().getPath().endsWith("eligible_viewed=0"));
    }

    // job 2: failure

    @Test
    public void failurePagesThenRetryAndPullToRefresh() {
        // An HTTP success whose status is failed is expected to show the generic failed page with
        // the image hidden.
        details = "{\"status\":\"failed\"}";
        final ActivityWallpaperDetails activity = open(9);
        assertEquals(activity.getString(R.string.failed_text), text(activity, R.id.failed_message));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_image).getVisibility());
        // Info and favourite on the failed page are clicked only to show that neither throws.
        activity.findViewById(R.id.bt_info).performClick();
        activity.findViewById(R.id.lyt_favorite).performClick();

        goOffline();
        // Offline, with a 500 behind it; the expected message is the no-internet one, not the
        // generic failure.
        details = null;
        activity.findViewById(R.id.failed_retry).performClick();
        waitFor(() -> text(activity, R.id.failed_message).equals(activity.getString(R.string.no_internet_text)));

        details = DETAILS;
        View swipe = activity.findViewById(R.id.swipe_refresh);
        long now = SystemClock.uptimeMillis();
        // A down at y 10 and an up at y 400 on the swipe layout are expected to start a refresh,
        // which now gets the restored DETAILS.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
        waitFor(() -> text(activity, R.id.title).length() > 0);
        // The failed page hides after a good reload.
        assertFalse(activity.findViewById(R.id.lyt_failed).isShown());
    }

    // jobs 3 and 9: info, back

    @Test
    public void infoDialogShowsChipsAndSource() {
        // An empty source is expected to show as - in the dialog.
        details = DETAILS.replace("https://a.example", "");
        // Info on a screen that is still loading; the latest dialog read below comes from the
        // second, loaded screen.
        start(1).findViewById(R.id.bt_info).performClick();
        open(1).findViewById(R.id.bt_info).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // One chip per tag gives two here, and each category becomes a button.
        assertEquals(2, ((ViewGroup) dialog.findViewById(R.id.tags_flex_box)).getChildCount());
        assertEquals("Nature", ((Button) ((ViewGroup) dialog.findViewById(R.id.category_flex_box)).getChildAt(0)).getText());
        assertEquals("-", ((TextView) dialog.findViewById(R.id.source_link)).getText());
    }

    @Test
    public void backAndUpCloseTheScreen() {
        ActivityWallpaperDetails activity = open(1);
        // Back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A new screen; child 0 of its toolbar is taken as the up button.
        activity = open(1);
        ((ViewGroup) activity.findViewById(R.id.toolbar)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    // job 4: rate

    private static Dialog rate(ActivityWallpaperDetails activity) {
        activity.findViewById(R.id.lyt_rate).performClick();
        // Null when the click showed no dialog.
        return ShadowDialog.getLatestDialog();
    }

    private static String submit(Dialog dialog, float stars) {
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(stars);
        // Sets the stars first, then returns the toast the submit click produced.
        return clickForToast(dialog.findViewById(R.id.bt_submit));
    }

    @Test
    public void rateSendsANewRatingThenUpdatesIt() throws Exception {
        ActivityWallpaperDetails activity = open(1);
        // Four stars submit and show the success toast.
        assertEquals(activity.getString(R.string.submit_success), submit(rate(activity), 4));
        String body = takeRating();
        // Gson leaves out the null id, so a first rating has none; created_at and last_update are
        // numbers, and serial is the device id.
        assertTrue(body, body.matches("\\{\"wallpaper_id\":1,\"serial\":\"test-device\",\"rating\":4.0,\"created_at\":\\d+,\"last_update\":\\d+}"));

        Dialog dialog = rate(activity);
        // The dialog reopens showing the last rating given.
        assertEquals(4, ((RatingBar) dialog.findViewById(R.id.rating_bar)).getRating(), 0);
        submit(dialog, 2);
        // The id 7 from the server's answer is sent back, so the second submit refers to the
        // stored rating.
        assertTrue(takeRating().matches("\\{\"id\":7,.*\"rating\":2.0,.*"));
    }

    @Test
    public void rateNeedsStarsAndReportsAFailedSubmit() throws Exception {
        // Rate before the details load shows no dialog.
        assertNull(rate(start(1)));

        ActivityWallpaperDetails activity = open(1);
        Dialog dialog = rate(activity);
        // Zero stars asks for a rating and sends nothing.
        assertEquals(activity.getString(R.string.please_give_rating), submit(dialog, 0));
        ratingFails = true;
        // A 500 on submit reports submit_failed.
        assertEquals(activity.getString(R.string.submit_failed), submit(dialog, 3));
        // The dialog can still be cancelled after a failed submit.
        assertTrue(shadowOf(dialog).isCancelable());
        // the 0-star submit sent nothing
        assertTrue(takeRating().contains("\"rating\":3.0"));
    }

    // job 8: favourite

    private static int favoriteIcon(ActivityWallpaperDetails activity) {
        // The resource the favourite icon was created from: filled or bordered.
        return shadowOf(((ImageView) activity.findViewById(R.id.img_favorite)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void favouriteIsStoredUntilRemoved() {
        ActivityWallpaperDetails activity = open(1);
        // Favouriting stores the wallpaper row, which is then read back by id.
        activity.findViewById(R.id.lyt_favorite).performClick();
        DAO dao = AppDatabase.getDb(activity).getDAO();
        assertEquals("Blue", dao.getWallpaper(1L).name);

        // A new screen for the same id finds the stored row and shows the filled icon; a second
        // click removes the row and shows the border icon.
        activity.finish();
        activity = open(1);
        assertEquals(R.drawable.ic_favorite, favoriteIcon(activity));
        activity.findViewById(R.id.lyt_favorite).performClick();
        assertEquals(R.drawable.ic_favorite_border, favoriteIcon(activity));
        assertNull(dao.getWallpaper(1L));
    }

    // job 7: set wallpaper

    private static String setWallpaper(ActivityWallpaperDetails activity, int target) {
        activity.findViewById(R.id.bt_set_wallpaper).performClick();
        String toast = clickForToast(ShadowDialog.getLatestDialog().findViewById(target));
        // The loading spinner is hidden again once the toast has appeared.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_loading).getVisibility());
        return toast;
    }

    @Test
    public void setWallpaperOnTheChosenScreen() {
        start(1).findViewById(R.id.bt_set_wallpaper).performClick();
        // Set wallpaper before the details load shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        ActivityWallpaperDetails activity = open(1);
        WallpaperManager manager = WallpaperManager.getInstance(activity);
        assertEquals(activity.getString(R.string.set_success), setWallpaper(activity, R.id.lyt_home_screen));
        assertNotNull(manager.getWallpaperFile(WallpaperManager.FLAG_SYSTEM));
        // The home screen choice sets only the system wallpaper, not the lock one.
        assertNull(manager.getWallpaperFile(WallpaperManager.FLAG_LOCK));
        setWallpaper(activity, R.id.lyt_lock_screen);
        // The lock screen choice then sets the lock wallpaper too.
        assertNotNull(manager.getWallpaperFile(WallpaperManager.FLAG_LOCK));
    }

    // job 10: ads

    private static long adLoads() {
        // Counts interstitial loads logged with an ad unit id and the npa=1 extra from
        // GDPR.getBundleAd.
        return ShadowLog.getLogsForTag("InterstitialAd").stream()
                .filter(log -> log.msg.startsWith("loadAd ca-app-pub") && log.msg.contains("npa=1")).count();
    }

    @Test
    public void adIsAskedAgainThreeTimesOnlineOnly() {
        open(1);
        // Online there is one load plus three repeats.
        assertEquals(4, adLoads());

        ShadowLog.clear();
        goOffline();
        open(1);
        // Offline there are no loads at all.
        assertEquals(0, adLoads());
    }

    // jobs 5, 6 and 11: download, share, permission

    private void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void waitForNotification(final int text) {
        final ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Polls the content text of notification 1000 until it matches, then asserts it.
        waitFor(() -> app.getString(text).equals(manager.getNotification(1000).extras.getString(Notification.EXTRA_TEXT)));
        assertEquals(app.getString(text), manager.getNotification(1000).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void shareDownloadsFirstThenDownloadFindsTheFile() throws Exception {
        grant();
        // Share before the details load is expected to do nothing.
        start(1).findViewById(R.id.bt_share).performClick();
        final ActivityWallpaperDetails activity = open(1);
        activity.findViewById(R.id.bt_share).performClick();
        // Share first downloads the image, then starts a chooser wrapping an ACTION_SEND with a
        // file Uri to it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertArrayEquals(image, Files.readAllBytes(file.toPath()));
        // The file now exists, so download reports the wallpaper as already downloaded.
        assertEquals(activity.getString(R.string.already_download), clickForToast(activity.findViewById(R.id.lyt_download)));
    }

    @Test
    public void missingImageFailsSetDownloadAndShare() {
        grant();
        // a.png becomes missing.png, which the server answers with 404.
        details = DETAILS.replace("a.png", "missing.png");
        ActivityWallpaperDetails activity = open(1);
        // Setting both screens fails without the image.
        assertEquals(activity.getString(R.string.set_failed), setWallpaper(activity, R.id.lyt_both));
        activity.findViewById(R.id.lyt_download).performClick();
        waitForNotification(R.string.download_failed);
        // Downloader deleted the file after the failed download.
        assertFalse(file.exists());
        // Share finds no file, fails to download one and toasts.
        assertEquals(activity.getString(R.string.failed_prepare_share), clickForToast(activity.findViewById(R.id.bt_share)));
    }

    @Test
    public void deniedPermissionThenSettingsDialogThenGrantDownloads() throws Exception {
        final ActivityWallpaperDetails activity = open(1);
        activity.findViewById(R.id.lyt_download).performClick();
        // Download without the permission requests it with code 500.
        assertEquals(500, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Clearing started activities makes the next one checked the settings screen.
        shadowOf(activity).clearNextStartedActivities();
        // -1 is PERMISSION_DENIED.
        activity.onRequestPermissionsResult(500, PermissionUtil.PERMISSION_STORAGE, new int[]{-1});
        activity.findViewById(R.id.lyt_download).performClick();
        // A second download click after the denial opens the settings dialog; -1 is
        // BUTTON_POSITIVE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Share while the permission is denied only shows a toast.
        assertEquals(activity.getString(R.string.storage_permission_denied), clickForToast(activity.findViewById(R.id.bt_share)));

        grant();
        // 0 is PERMISSION_GRANTED; this result alone starts the pending download.
        activity.onRequestPermissionsResult(500, PermissionUtil.PERMISSION_STORAGE, new int[]{0});
        // The notification first shows the downloading text, then download_complete.
        waitForNotification(R.string.wallpaper_download);
        waitForNotification(R.string.download_complete);
        assertArrayEquals(image, Files.readAllBytes(file.toPath()));
    }
}
