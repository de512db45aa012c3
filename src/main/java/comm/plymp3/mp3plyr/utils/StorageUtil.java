/*
 * Keeps favourites and named playlists as Gson JSON strings under two keys in one private
 * `SharedPreferences` file. Each read parses the stored string anew. Each change reads the list,
 * edits it and writes the whole list back. A missing key reads as an empty list.
 */
package comm.plymp3.mp3plyr.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import comm.plymp3.mp3plyr.model.MpPlaylistModel;
import comm.plymp3.mp3plyr.model.MpSongModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Keeps the favourites and the playlists in SharedPreferences, as JSON.
 */
public class StorageUtil {
    /**
     * Preference key for the JSON list of favourite songs.
     */
    private static final String FAV = "fav";
    /**
     * Preference key for the JSON list of playlists.
     */
    private static final String PLAYLISTS = "playlists";
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public StorageUtil(Context context) {
        // Every `StorageUtil` built from any context opens this same file, so separate instances
        // see the same data.
        preferences = context.getSharedPreferences("comm.plymp3.mp3plyr.STORAGE", Context.MODE_PRIVATE);
    }

    public ArrayList<MpSongModel> getFav() {
        return read(FAV, new TypeToken<ArrayList<MpSongModel>>() {
        }.getType());
    }

    public boolean isFav(MpSongModel song) {
        // `contains` uses `MpSongModel.equals`, which compares ids, so a freshly parsed copy still
        // matches.
        return getFav().contains(song);
    }

    /**
     * Adds the song when it is not a favourite, else removes it. Returns true when it was added.
     */
    public boolean toggleFav(MpSongModel song) {
        ArrayList<MpSongModel> fav = getFav();
        // `remove` reports whether the song was present, which both decides the toggle and becomes
        // the return value.
        boolean isAdd = !fav.remove(song);
        if (isAdd) {
            fav.add(song);
        }
        // `apply` writes asynchronously, but the in-memory preferences change at once, so the next
        // `getFav` already sees the change.
        preferences.edit().putString(FAV, gson.toJson(fav)).apply();
        return isAdd;
    }

    public ArrayList<MpPlaylistModel> getPlaylists() {
        return read(PLAYLISTS, new TypeToken<ArrayList<MpPlaylistModel>>() {
        }.getType());
    }

    /**
     * Adds the song to the playlist of that name, which is made when there is none.
     */
    public void addToPlaylist(String name, MpSongModel song) {
        ArrayList<MpPlaylistModel> playlists = getPlaylists();
        MpPlaylistModel playlist = null;
        for (MpPlaylistModel p : playlists) {
            // With duplicate names the last matching playlist wins.
            if (p.name.equals(name)) {
                playlist = p;
            }
        }
        if (playlist == null) {
            playlist = new MpPlaylistModel(name);
            playlists.add(playlist);
        }
        // A song already in the playlist, matched by id, is not added twice.
        if (!playlist.songs.contains(song)) {
            playlist.songs.add(song);
        }
        preferences.edit().putString(PLAYLISTS, gson.toJson(playlists)).apply();
    }

    private <T> ArrayList<T> read(String key, Type type) {
        String json = preferences.getString(key, null);
        // A missing key gives a new empty list rather than null, so callers can add to it
        // directly.
        return json == null ? new ArrayList<T>() : gson.<ArrayList<T>>fromJson(json, type);
    }
}
