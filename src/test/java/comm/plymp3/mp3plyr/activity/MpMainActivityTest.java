/*
 * Runs the main activity under Robolectric and drives it through its tabs, lists, dialogs and
 * menus. Before each test, a `ContentProvider` registered under the media authority answers
 * `Util.getSongs` with three fixed songs, `AsyncTask`s run inline, and `ShadowMediaPlayer` knows
 * each song's URI so `MediaPlayer.create` succeeds. `launch` grants or withholds the permissions,
 * builds the activity and collects its views. The helpers reach list pages through the pager's
 * fragment tags, and the assertions check the queue, the player, storage and the intents started.
 */
package comm.plymp3.mp3plyr.activity;

import static comm.plymp3.mp3plyr.fragments.MpMainFragment.perms;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import comm.plymp3.mp3plyr.R;
import comm.plymp3.mp3plyr.model.MpSongModel;
import comm.plymp3.mp3plyr.utils.StorageUtil;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;
import pub.devrel.easypermissions.RationaleDialogFragmentCompat;

@RunWith(RobolectricTestRunner.class)
public class MpMainActivityTest {
    /**
     * ALPHA and BETA share album First, and GAMMA is alone in Second, giving two album groups.
     */
    static final MpSongModel ALPHA = new MpSongModel(1, "Alpha", "Ann", "First");
    static final MpSongModel BETA = new MpSongModel(2, "Beta", "Bob", "First");
    static final MpSongModel GAMMA = new MpSongModel(3, "Gamma", "Cid", "Second");
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Uses the same preferences file as the app, so data seeded here before `launch` is seen by
     * the activity.
     */
    StorageUtil storage = new StorageUtil(app);
    MpMainActivity activity;
    TabLayout tabs;
    ViewPager pager;
    MaterialSearchView searchView;

    /**
     * Answers every query with the current `songs` array, ignoring selection and order, so rows
     * come back in array order.
     */
    public static class Music extends ContentProvider {
        static MpSongModel[] songs;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (MpSongModel song : songs) {
                cursor.addRow(new Object[]{song.id, song.title, song.artist, song.album});
            }
            // An empty array returns a null cursor, which drives the null branch of
            // `Util.getSongs`.
            return songs.length == 0 ? null : cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Runs `AsyncTask` work on the calling thread, so song loading finishes inside `launch`.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Music.songs = new MpSongModel[]{ALPHA, BETA, GAMMA};
        // The media authority is the one `MediaStore.Audio.Media.EXTERNAL_CONTENT_URI` belongs to,
        // so the app's query reaches `Music`.
        Robolectric.setupContentProvider(Music.class, "media");
        for (MpSongModel song : Music.songs) {
            // Registers a 100-second duration with no preparation delay for each URI; without it
            // the shadow player cannot be prepared.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, song.getUri()),
                    new ShadowMediaPlayer.MediaInfo(100000, 0));
        }
    }

    void launch(boolean granted) {
        if (granted) {
            // Granting before the activity is built lets the fragment load its tabs at once.
            shadowOf(app).grantPermissions(perms);
        }
        activity = Robolectric.buildActivity(MpMainActivity.class).setup().get();
        // Runs posted main-thread work, such as pager setup, before the views are looked up.
        idle();
        tabs = activity.findViewById(R.id.tabLayout);
        pager = activity.findViewById(R.id.viewPager);
        searchView = activity.findViewById(R.id.searchView);
    }

    static void idle() {
        // Advances the paused main looper by one second, running anything posted or delayed within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    View page(int position) {
        // `FragmentPagerAdapter` tags each page's fragment as "android:switcher:" + pager id + ":"
        // + position, so this finds the fragment for that tab.
        return activity.mainFragment.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView();
    }

    int count(int page) {
        View view = page(page);
        // The album and playlist pages are bare `ListView`s; the other pages hold a
        // `RecyclerView`.
        return view instanceof ListView ? ((ListView) view).getCount()
                : ((RecyclerView) view.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    View row(int page, int position) {
        RecyclerView list = page(page).findViewById(R.id.recyclerView);
        // Only works for rows that are laid out; the holder is null otherwise.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    void click(int page, int position, int id) {
        row(page, position).findViewById(id).performClick();
        idle();
    }

    void option(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }

    boolean notFound(int page) {
        return page(page).findViewById(R.id.not_found).getVisibility() == View.VISIBLE;
    }

    void search(String text) {
        // Opens the search view from the toolbar action, then sets the text without submitting it.
        activity.findViewById(R.id.search).performClick();
        searchView.setQuery(text, false);
    }

    void overflow(int position) {
        // Opens the overflow popup, then clicks the entry at `position` in its list.
        shadowOf(activity).clickMenuItem(R.id.more);
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, position, 0);
        idle();
    }

    Intent chosen(String action) {
        // The started intent is the chooser; the shared intent travels inside it as
        // `EXTRA_INTENT`.
        Intent intent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, intent.getAction());
        return intent;
    }

    void assertPlaying(MpSongModel song) {
        // Checks both that the expected URI was loaded and that playback was started.
        assertEquals(DataSource.toDataSource(app, song.getUri()), shadowOf(activity.player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.player).getState());
    }

    @Test
    public void start() {
        launch(true);
        assertNotNull(activity.findViewById(R.id.search));
        assertNotNull(activity.findViewById(R.id.more));
        // Four tabs in this order; other tests use page indexes 0 to 3 to match.
        String[] titles = {"Tracks", "Albums", "Playlist", "Favorite"};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText());
        }
    }

    @Test
    public void permissionsAreAskedAndAGrantLoadsTheTabs() {
        launch(false);
        // Without the grants, two permissions are requested and no tabs are built yet.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        assertEquals(0, tabs.getTabCount());
        shadowOf(app).grantPermissions(perms);
        // Passes the results to the activity, which forwards them to the fragment; that is what
        // builds the tabs once the permissions are held.
        activity.onRequestPermissionsResult(25, perms, new int[]{0, 0});
        assertEquals(4, tabs.getTabCount());
    }

    @Test
    public void aDenialAsksAgainAndAPermanentOneOpensTheSettings() {
        launch(false);
        for (String perm : perms) {
            // With a rationale due for each permission, a denial shows the rationale dialog again.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(perm, true);
        }
        activity.onRequestPermissionsResult(25, perms, new int[]{-1, -1});
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(RationaleDialogFragmentCompat.TAG));

        // Once one permission no longer shows a rationale, a denial counts as permanent and opens
        // the settings holder activity for a result.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(perms[0], false);
        activity.onRequestPermissionsResult(25, perms, new int[]{-1, -1});
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.getComponent().getClassName());
        shadowOf(app).grantPermissions(perms);
        // Returning from settings with the permissions now held reaches `onActivityResult`, and
        // the tabs load.
        shadowOf(activity).receiveResult(settings, 0, null);
        assertEquals(4, tabs.getTabCount());
    }

    @Test
    public void tracksListTheMusicAndNoneShowsNotFound() {
        launch(true);
        assertEquals(3, count(0));
        assertEquals("Alpha", ((TextView) row(0, 0).findViewById(R.id.title)).getText());
        assertEquals("Ann", ((TextView) row(0, 0).findViewById(R.id.artist)).getText());
        assertFalse(notFound(0));

        // With no songs, the provider returns null and the tracks page must show not-found.
        Music.songs = new MpSongModel[0];
        launch(true);
        assertTrue(notFound(0));
    }

    @Test
    public void albumsGroupTheMusicAndAClickPlaysTheAlbum() {
        launch(true);
        ListView albums = (ListView) page(1);
        assertEquals(2, albums.getCount());
        assertEquals("First", albums.getItemAtPosition(0).toString());
        // Clicking album First queues its two songs and starts the first one.
        albums.performItemClick(null, 0, 0);
        assertEquals(2, activity.queue.size());
        assertPlaying(ALPHA);
    }

    @Test
    public void playlistsAreListedPlayedAndAddedTo() {
        // Seeded before launch, so the playlist page opens with "Road" at row 0.
        storage.addToPlaylist("Road", GAMMA);
        launch(true);
        ListView playlists = (ListView) page(2);
        playlists.performItemClick(null, 0, 0);
        assertPlaying(GAMMA);

        // Opens the options of track row 0 (ALPHA) and picks add to a playlist.
        click(0, 0, R.id.more_button);
        option(2);
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) name.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("Gym");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // A new name makes a second playlist, which the page is expected to list after "Road".
        assertEquals("Gym", playlists.getItemAtPosition(1).toString());
        assertEquals(ALPHA, storage.getPlaylists().get(1).songs.get(0));
    }

    @Test
    public void theHeartAddsAndRemovesFavourites() {
        // ALPHA is a favourite before launch, so the favourite tab starts with one row.
        storage.toggleFav(ALPHA);
        launch(true);
        assertEquals(1, count(3));
        // Hearting track row 2 (GAMMA) stores it, and the favourite tab is expected to show it as
        // a second row.
        click(0, 2, R.id.fav);
        assertTrue(storage.isFav(GAMMA));
        assertEquals(2, count(3));

        // Each click un-hearts whatever row 0 is at that moment, so two clicks are expected to
        // empty the favourites.
        click(3, 0, R.id.fav);
        click(3, 0, R.id.fav);
        assertEquals(new ArrayList<MpSongModel>(), storage.getFav());
        assertTrue(notFound(3));
    }

    @Test
    public void searchFiltersTheOpenTabAndASwipeClosesIt() {
        storage.toggleFav(BETA);
        launch(true);
        // "gam" matches only Gamma's title.
        search("gam");
        assertEquals(1, count(0));
        search("zzz");
        assertTrue(notFound(0));

        pager.beginFakeDrag();
        // Dragging left by 200 pixels moves to the albums page, which is expected to close the
        // search and restore the full track list.
        pager.fakeDragBy(-200);
        pager.endFakeDrag();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(searchView.isSearchOpen());
        assertEquals(3, count(0));
        // "sec" matches only album Second.
        search("sec");
        assertEquals(1, count(1));

        pager.setCurrentItem(3, false);
        // Only BETA is a favourite, so "bob" (its artist) finds one row and "ann" finds none.
        search("bob");
        assertEquals(1, count(3));
        search("ann");
        assertTrue(notFound(3));

        // After recreation, the activity reuses the restored fragment, and search still filters
        // the tracks.
        activity = Robolectric.buildActivity(MpMainActivity.class).setup().recreate().get();
        searchView = activity.findViewById(R.id.searchView);
        search("gam");
        assertEquals(1, count(0));
    }

    @Test
    public void aSongRowPlaysAndItsOptionsAct() {
        launch(true);
        // With an empty queue, BETA is inserted at index 0 and played.
        row(0, 1).performClick();
        assertPlaying(BETA);

        click(0, 2, R.id.more_button);
        // Play next puts GAMMA right after BETA, and adding to the queue appends ALPHA, giving
        // [BETA, GAMMA, ALPHA].
        option(0);
        click(0, 0, R.id.more_button);
        option(1);
        assertEquals(GAMMA, activity.queue.get(activity.current + 1));
        assertEquals(ALPHA, activity.queue.get(2));

        click(0, 0, R.id.more_button);
        // Option 3 shares ALPHA through a chooser.
        option(3);
        assertEquals(ALPHA.getUri(), chosen(Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theOverflowMenuOnFavorite() {
        launch(true);
        pager.setCurrentItem(3, false);
        // With no favourites, the first overflow entry on the favourite tab only shows a toast.
        overflow(0);
        assertEquals("No Favorite added!", ShadowToast.getTextOfLatestToast());

        // Hearts tracks ALPHA and GAMMA, so sharing sends two URIs and playing starts ALPHA.
        click(0, 0, R.id.fav);
        click(0, 2, R.id.fav);
        overflow(0);
        ArrayList<Uri> uris = chosen(Intent.ACTION_SEND_MULTIPLE).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertTrue(uris.contains(GAMMA.getUri()));
        overflow(1);
        assertPlaying(ALPHA);
    }

    @Test
    public void theOverflowMenuOnOtherTabs() {
        launch(true);
        overflow(0);
        // On other tabs the first entry opens the app's store page, the second the privacy policy,
        // and the third shares text naming the package.
        assertEquals("market://details?id=comm.plymp3.mp3plyr",
                shadowOf(activity).getNextStartedActivity().getDataString());
        overflow(1);
        assertEquals(MpPrivacyPolicy.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        overflow(2);
        assertTrue(chosen(Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT).contains("comm.plymp3.mp3plyr"));
    }

    @Test
    public void backClosesSearchThenGoesToTracksThenLeaves() {
        launch(true);
        pager.setCurrentItem(2, false);
        search("a");
        // Back first closes the search and stays on the tab, then returns to the tracks tab, and
        // only then finishes.
        activity.onBackPressed();
        assertFalse(searchView.isSearchOpen());
        assertEquals(2, pager.getCurrentItem());
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theNextSongPlaysWhenOneEnds() {
        launch(true);
        ((ListView) page(1)).performItemClick(null, 0, 0);
        // ALPHA's end plays BETA; BETA's end reaches the end of the queue and leaves no player.
        shadowOf(activity.player).invokeCompletionListener();
        assertPlaying(BETA);
        shadowOf(activity.player).invokeCompletionListener();
        assertNull(activity.player);
    }
}
