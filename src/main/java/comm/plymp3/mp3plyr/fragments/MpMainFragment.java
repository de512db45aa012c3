/*
 * Hosts the main tabbed screen: a toolbar with search, a tab strip, and a ViewPager over four
 * child fragments for tracks, albums, playlists and favourites. The host activity must implement
 * both the song and album option listeners. It must also be an AppCompatActivity, since the
 * toolbar is installed as its action bar. The pager adapter is attached only once both listed
 * permissions are held; until then they are requested, and grant results, activity results and
 * onActivityResultGranted all lead back to the same check. Search text is routed to the current
 * page's filter. The overflow popup acts on the favourites list, opens store or policy pages, or
 * shares the app.
 */
package comm.plymp3.mp3plyr.fragments;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import comm.plymp3.mp3plyr.R;
import comm.plymp3.mp3plyr.activity.MpPrivacyPolicy;
import comm.plymp3.mp3plyr.interfaces.MpOnAlbumOptionsClicked;
import comm.plymp3.mp3plyr.interfaces.MpOnSingleSongClicked;
import comm.plymp3.mp3plyr.utils.Util;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MpMainFragment extends Fragment {
    /**
     * Bundle key for the int passed to getInstance; onViewCreated reads it into selected, with 0
     * when absent.
     */
    public static final String ARG_VALUE = "value";
    /**
     * Each onViewCreated replaces it with callbacks bound to this view.
     */
    public EasyPermissions.PermissionCallbacks permissionCallbacks;
    /**
     * Both entries must be held before the pager is set up; onPermissionsGranted compares against
     * this count of two.
     */
    public static String[] perms = {WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE
    };
    int selected;
    View view;
    TabLayout tabLayout;
    ViewPager viewPager;
    MaterialSearchView searchView;
    /**
     * The page fragments are created once per instance of this fragment.
     * MainPagerAdapter.instantiateItem may swap them for the instances the child fragment manager
     * restores.
     */
    MpTracksFragment mpTracksFragment;
    MpAlbumFragment mpAlbumFragment;
    MpPlaylistFragment mpPlaylistFragment;
    MpFavSongsFragment favSongsFragment;
    MainPagerAdapter viewPagerAdapter;
    /**
     * Reloaded after each close so an ad can be ready for the next privacy-policy tap.
     */
    InterstitialAd mInterstitialAd;
    MpOnSingleSongClicked listener;
    MpOnAlbumOptionsClicked albumListener;
    Activity activity;
    Toolbar toolbar;
    Context context;
    /**
     * Request code attached to every permission request made here and to the annotated reload
     * method.
     */
    private static final int PERMISSION_CODE = 25;

    public MpMainFragment() {
    }

    public static MpMainFragment getInstance(int value) {
        MpMainFragment fragment = new MpMainFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(ARG_VALUE, value);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Lets the host re-run the permission check and, when both permissions are held, attach the
     * pager.
     */
    public void onActivityResultGranted() {
        getDataIfHavePermission();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host lacks either interface, so later listener calls can rely on
        // both fields being set.
        if (context instanceof MpOnSingleSongClicked) {
            listener = (MpOnSingleSongClicked) context;
        } else {
            throw new RuntimeException("Attach MpOnSingleSongClicked");
        }

        if (context instanceof MpOnAlbumOptionsClicked) {
            albumListener = (MpOnAlbumOptionsClicked) context;
        } else {
            throw new RuntimeException("Attach MpOnAlbumOptionsClicked");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_main, container, false);
        viewPager = view.findViewById(R.id.viewPager);
        searchView = view.findViewById(R.id.searchView);
        tabLayout = view.findViewById(R.id.tabLayout);
        toolbar = view.findViewById(R.id.toolbar);

        // Without this call, onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
        activity = getActivity();

        // All four are created together, so checking one is enough, and a recreated view keeps
        // reusing the existing instances.
        if (favSongsFragment == null) {
            favSongsFragment = new MpFavSongsFragment();
            mpPlaylistFragment = new MpPlaylistFragment();
            mpTracksFragment = new MpTracksFragment();
            mpAlbumFragment = new MpAlbumFragment();
        }

        if (getArguments() != null) {
            selected = getArguments().getInt(ARG_VALUE, 0);
        }

        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        // Read after setSupportActionBar, so this is the action bar built from this fragment's
        // toolbar.
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        MobileAds.initialize(getContext(), getString(R.string.app_id));
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId(getString(R.string.full_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering happens on every text change, so submitting adds nothing.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Page indexes must follow MainPagerAdapter's order: 0 tracks, 1 albums, 2
                // playlists, 3 favourites. Returning false leaves the search view to its default
                // handling.
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        mpTracksFragment.filter(newText);
                        break;

                    case 1:
                        mpAlbumFragment.filter(newText);
                        break;

                    case 2:
                        mpPlaylistFragment.filter(newText);
                        break;

                    case 3:
                        favSongsFragment.filter(newText);
                        break;

                    default:
                        break;
                }
                Log.e("value", "" + viewPager.getCurrentItem());
                return false;
            }

        });

        permissionCallbacks = new EasyPermissions.PermissionCallbacks() {
            @Override
            public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
                // The list holds only what this result granted. Granting storage but denying phone
                // state gives a size of one, so nothing loads until both come through.
                if (perms.size() == 2) {
                    getDataIfHavePermission();
                }
            }

            @Override
            public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
                Log.e("onPermissionsDenied", "hello");
                // A permission denied with "don't ask again" can only be granted from system
                // settings, so the settings dialog is shown; otherwise the request is simply asked
                // again.
                if (EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) {
                    new AppSettingsDialog.Builder(activity).build().show();
                } else {
                    Log.e("onPermissionsDenied", "hello else");
                    EasyPermissions.requestPermissions(activity, "Grant permission to use app!", PERMISSION_CODE, MpMainFragment.perms);
                }
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

            }
        };
        // Runs after the callbacks exist, so results of any request it raises have somewhere to
        // go.
        getDataIfHavePermission();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires while a page change is under way, so the keyboard is hidden and search
                // closed before another page's list shows.
                Util.hideKeyboardFrom(context, viewPager);

                if (searchView.isSearchOpen()) {
                    searchView.closeSearch();
                }

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @AfterPermissionGranted(PERMISSION_CODE)
    private void getDataIfHavePermission() {
        if (EasyPermissions.hasPermissions(context, perms)) {
            // Each successful check builds a fresh adapter; the tabs take their labels from
            // getPageTitle.
            viewPagerAdapter = new MainPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(viewPagerAdapter);
            // A limit of 4 with 4 pages keeps every page fragment alive, so filtering and
            // favourite or playlist updates reach fragments whose views exist.
            viewPager.setOffscreenPageLimit(4);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            EasyPermissions.requestPermissions(activity, "Please grant permission to use app!", PERMISSION_CODE, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("onRequestPermission", "hola");

        // Results go to the callbacks set in onViewCreated.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionCallbacks);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rechecks on every activity result, whatever its request or result code.
        getDataIfHavePermission();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        // The first item of menu_search becomes the search view's toggle.
        MenuItem item = menu.getItem(0);
        searchView.setMenuItem(item);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.more) {
            // The popup is anchored to the toolbar's "more" action view, looked up in this
            // fragment's layout.
            View v = view.findViewById(R.id.more);
            final PopupMenu menu = new PopupMenu(context, v);
            final MenuInflater menuInflater = menu.getMenuInflater();

            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The share, play-all and queue cases read the favourites fragment's live
                    // list, whichever tab is showing; an empty list gives a toast instead.
                    switch (item.getItemId()) {
                        case R.id.share:
                            if (!favSongsFragment.getFav().isEmpty()) {
                                listener.shareMultipleSongs(favSongsFragment.getFav());
                            } else {
                                Toast.makeText(context, "No Favorite added!", Toast.LENGTH_SHORT).show();
                            }
                            break;

                        case R.id.play_all:
                            if (!favSongsFragment.getFav().isEmpty()) {
                                albumListener.onPlayAll(favSongsFragment.getFav());
                            } else {
                                Toast.makeText(context, "No Favorite added!", Toast.LENGTH_SHORT).show();
                            }
                            break;

                        case R.id.add_to_Queue:
                            if (!favSongsFragment.getFav().isEmpty()) {
                                albumListener.onAddtoQueue(favSongsFragment.getFav());
                            } else {
                                Toast.makeText(context, "No Favorite added!", Toast.LENGTH_SHORT).show();
                            }
                            break;

                        case R.id.rate:
                            String appPackageName = context.getPackageName();
                            try {
                                // The market URI opens a store app; when no activity can handle
                                // it, the web store page is opened instead.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                            }

                            break;

                        case R.id.privacy: {
                            Intent intent = new Intent(context, MpPrivacyPolicy.class);
                            startActivity(intent);
                            // The interstitial is shown after the policy activity is started, and
                            // only if an ad has loaded; otherwise the policy opens alone.
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            } else {
                                Log.d("TAG", "The interstitial wasn't loaded yet.");
                            }

                            break;
                        }

                        case R.id.shareApp:
                            try {

                                // Shares a plain-text recommendation with the store link through a
                                // system chooser.
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_SUBJECT,
                                        getResources().getString(R.string.app_name));
                                String app_url = "\nLet me recommend you this application\n\n";
                                app_url += "https://play.google.com/store/apps/details?id="
                                        + "comm.plymp3.mp3plyr" + "\n\n";
                                intent.putExtra(Intent.EXTRA_TEXT, app_url);
                                String chooserTitle = "choose one";
                                startActivity(Intent.createChooser(intent, chooserTitle));

                            } catch (Exception e) {
                                e.toString();
                            }
                            break;


                    }

                    // Returning false reports the popup item as not consumed.
                    return false;
                }
            });

            // The favourites tab gets its own list options
            if (viewPager.getCurrentItem() == 3) {
                menuInflater.inflate(R.menu.menu_list_options, menu.getMenu());
            } else {
                menuInflater.inflate(R.menu.main_menu, menu.getMenu());
            }


            menu.show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only when search is closed and the first tab is already showing, telling the
     * caller to go on with its normal back handling. Otherwise it closes search or jumps to Tracks
     * and returns false. For example, on Albums with search closed it moves to Tracks and returns
     * false.
     */
    public boolean onBackPressed() {
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
            return false;
        } else {

            if (viewPager.getCurrentItem() != 0) {
                viewPager.setCurrentItem(0, true);
                return false;
            }
            return true;
        }
    }

    /**
     * This method and updatePlaylist do nothing until onViewCreated has created the page
     * fragments.
     */
    public void updateFav(boolean isAdd) {
        if (favSongsFragment != null) {
            favSongsFragment.updateFav(isAdd);
        }
    }

    public void updatePlaylist() {
        if (mpPlaylistFragment != null) {
            mpPlaylistFragment.updatePlaylist();
        }
    }

    private class MainPagerAdapter extends FragmentPagerAdapter {
        public MainPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Returns the prebuilt instances, and every position from 3 upward falls to
            // favourites, matching the four-page count.
            switch (position) {
                case 0:
                    fragment = mpTracksFragment;
                    break;

                case 1:
                    fragment = mpAlbumFragment;
                    break;

                case 2:
                    fragment = mpPlaylistFragment;
                    break;

                default:
                    fragment = favSongsFragment;
                    break;
            }

            return fragment;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Restored pages come from the child fragment manager, not getItem.
            Object fragment = super.instantiateItem(container, position);
            // Reassigning the fields makes filtering and update calls reach the fragment the pager
            // actually shows. The casts rely on positions matching getItem's order.
            switch (position) {
                case 0:
                    mpTracksFragment = (MpTracksFragment) fragment;
                    break;

                case 1:
                    mpAlbumFragment = (MpAlbumFragment) fragment;
                    break;

                case 2:
                    mpPlaylistFragment = (MpPlaylistFragment) fragment;
                    break;

                default:
                    favSongsFragment = (MpFavSongsFragment) fragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem, instantiateItem and getPageTitle, and the search
            // router's page indexes.
            return 4;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            String s;

            // These labels appear on the tabs once setupWithViewPager links the TabLayout to the
            // pager.
            switch (position) {
                case 0:
                    s = "Tracks";
                    break;

                case 1:
                    s = "Albums";
                    break;

                case 2:
                    s = "Playlist";
                    break;

                default:
                    s = "Favorite";
                    break;

            }

            return s;
        }
    }

}
