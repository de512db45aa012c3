/*
 * Plays songs from one in-memory queue and hosts the main fragment that lists them. The fragment's
 * lists call back into the listener methods here. Those methods edit `queue` around the `current`
 * index, then call `play`. `play` releases the old `MediaPlayer`, starts the one for the new
 * index, and chains itself through the completion listener until the queue runs out. Favourites
 * and playlists go to `StorageUtil`, and the fragment is told to refresh. Permission results and
 * back presses are handed on to the fragment.
 */
package comm.plymp3.mp3plyr.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import comm.plymp3.mp3plyr.R;
import comm.plymp3.mp3plyr.fragments.MpMainFragment;
import comm.plymp3.mp3plyr.interfaces.MpOnAlbumOptionsClicked;
import comm.plymp3.mp3plyr.interfaces.MpOnSingleSongClicked;
import comm.plymp3.mp3plyr.model.MpAlbumModel;
import comm.plymp3.mp3plyr.model.MpPlaylistModel;
import comm.plymp3.mp3plyr.model.MpSongModel;
import comm.plymp3.mp3plyr.utils.StorageUtil;

import java.util.ArrayList;

import pub.devrel.easypermissions.AppSettingsDialog;

/**
 * The launcher: hosts MpMainFragment and plays its songs from one queue.
 */
public class MpMainActivity extends AppCompatActivity implements MpOnSingleSongClicked, MpOnAlbumOptionsClicked {
    /**
     * Created in `onCreate` or found again after recreation; every forwarding method below relies
     * on it being non-null.
     */
    MpMainFragment mainFragment;
    StorageUtil storageUtil;
    /**
     * Songs in play order. It is replaced, not cleared, by `onPlayAll`.
     */
    ArrayList<MpSongModel> queue = new ArrayList<>();
    /**
     * Index in `queue` of the song last started; -1 before anything has played, so "`current` + 1"
     * is then index 0.
     */
    int current = -1;
    /**
     * Null when nothing is loaded, including after the queue has run past its end.
     */
    MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storageUtil = new StorageUtil(this);
        // Looking the fragment up first means a recreated activity reuses the one the fragment
        // manager restored, instead of stacking a second fragment on `android.R.id.content`.
        mainFragment = (MpMainFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (mainFragment == null) {
            mainFragment = MpMainFragment.getInstance(0);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, mainFragment).commit();
        }
    }

    /**
     * Plays the song at index of the queue; at its end the next one plays.
     */
    void play(int index) {
        // Releases the old player before building the next one, so only one player ever holds the
        // audio.
        if (player != null) {
            player.release();
            player = null;
        }
        // An index equal to the queue size means the end was reached: the old player is gone and
        // nothing new starts, and `current` keeps pointing at the last song.
        if (index < queue.size()) {
            current = index;
            player = MediaPlayer.create(this, queue.get(index).getUri());
            // `MediaPlayer.create` returns null when the source cannot be prepared; `current` has
            // already moved, so a later "`current` + 1" skips past that song.
            if (player != null) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Reads the field rather than `index`, so songs inserted after the current
                        // one play next. For a queue [A, B], A's end plays B, and B's end calls
                        // `play(2)`, which only releases.
                        play(current + 1);
                    }
                });
                player.start();
            }
        }
    }

    @Override
    public void OnSingleSongClicked(MpSongModel model) {
        // Inserts the song right after the current one and then plays that slot. With `current` =
        // -1 the song goes to index 0 and `play(0)` starts it.
        onPlayNextClicked(model);
        play(current + 1);
    }

    @Override
    public void onPlayNextClicked(MpSongModel model) {
        // Inserts after the playing song without touching `current`, so it plays when the current
        // song completes.
        queue.add(current + 1, model);
    }

    @Override
    public void onAddtoQueue(MpSongModel model) {
        queue.add(model);
    }

    @Override
    public void onAddtoQueue(ArrayList<MpSongModel> songs) {
        queue.addAll(songs);
    }

    @Override
    public void onPlayAll(ArrayList<MpSongModel> songs) {
        // Copies the list so later queue edits do not change the album or playlist model that
        // supplied it.
        queue = new ArrayList<>(songs);
        current = -1;
        play(0);
    }

    @Override
    public void OnSingleAlbumClick(MpAlbumModel album) {
        onPlayAll(album.songs);
    }

    @Override
    public void onPlaylistClicked(MpPlaylistModel playlist) {
        onPlayAll(playlist.songs);
    }

    @Override
    public void onMoreClicked(final MpSongModel model) {
        // The dialog's `which` is the index into the `R.array.song_options` items: 0 plays next, 1
        // appends, 2 adds to a playlist, and any other index shares.
        new AlertDialog.Builder(this).setTitle(model.title)
                .setItems(R.array.song_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            onPlayNextClicked(model);
                        } else if (which == 1) {
                            onAddtoQueue(model);
                        } else if (which == 2) {
                            onAddtoPlaylist(model);
                        } else {
                            shareSingleSong(model);
                        }
                    }
                }).show();
    }

    @Override
    public void onAddtoPlaylist(final MpSongModel model) {
        final EditText name = new EditText(this);
        new AlertDialog.Builder(this).setTitle("Playlist name").setView(name)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String playlist = name.getText().toString().trim();
                        // A blank or whitespace-only name is ignored, so no unnamed playlist is
                        // stored.
                        if (!playlist.isEmpty()) {
                            storageUtil.addToPlaylist(playlist, model);
                            mainFragment.updatePlaylist();
                        }
                    }
                }).show();
    }

    @Override
    public void onFavouriteToggle(int pos, MpSongModel song) {
        // `toggleFav` returns true when the song was added and false when it was removed; that
        // flag is what the fragment receives.
        mainFragment.updateFav(storageUtil.toggleFav(song));
    }

    @Override
    public void shareSingleSong(MpSongModel song) {
        share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, song.getUri()));
    }

    @Override
    public void shareMultipleSongs(ArrayList<MpSongModel> songs) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (MpSongModel song : songs) {
            uris.add(song.getUri());
        }
        share(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
    }

    private void share(Intent intent) {
        // Grants read access on the content URIs so the app picked in the chooser can open the
        // audio.
        intent.setType("audio/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The fragment made the permission request, so it gets the results to decide what to load.
        mainFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This request code is the one `AppSettingsDialog` uses when it opens the system settings;
        // coming back from there makes the fragment check again.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            mainFragment.onActivityResultGranted();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment handles the press itself and returns false, or returns true to let the
        // activity's default back behaviour run.
        if (mainFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
