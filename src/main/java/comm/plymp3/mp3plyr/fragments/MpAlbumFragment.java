/*
 * Lists named groups of songs in a plain `ListView` and hands a click on a group to the host's
 * listener. `load` runs `getItems` off the main thread: the base version groups the device's music
 * by album name, and subclasses override it. `onPostExecute` then refills the adapter through
 * `filter`. Because `filter` remembers the last query, a reload keeps the current search applied.
 */
package comm.plymp3.mp3plyr.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import comm.plymp3.mp3plyr.interfaces.MpOnSingleSongClicked;
import comm.plymp3.mp3plyr.model.MpAlbumModel;
import comm.plymp3.mp3plyr.model.MpSongModel;
import comm.plymp3.mp3plyr.utils.Util;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Lists the device's music grouped into albums, by name; a click goes to the host's listener.
 */
public class MpAlbumFragment extends Fragment {
    Context context;
    /**
     * Stays null when the host does not implement the interface; a click then fails.
     */
    MpOnSingleSongClicked listener;
    ArrayAdapter<MpAlbumModel> adapter;
    /**
     * A wildcard list, so an override of `getItems` can return a list of a subtype such as
     * `MpPlaylistModel`.
     */
    ArrayList<? extends MpAlbumModel> items = new ArrayList<>();
    String query = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof MpOnSingleSongClicked) {
            listener = (MpOnSingleSongClicked) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds only the filtered items, so the position indexes the list as
                // shown.
                onItemClicked(adapter.getItem(position));
            }
        });
        load();
        return listView;
    }

    /**
     * The hook a subclass overrides to send its own kind of click.
     */
    void onItemClicked(MpAlbumModel album) {
        listener.OnSingleAlbumClick(album);
    }

    ArrayList<? extends MpAlbumModel> getItems() {
        // Keyed by album name in first-seen order. Songs Alpha(First), Beta(First), Gamma(Second)
        // give [First: Alpha, Beta] and [Second: Gamma].
        LinkedHashMap<String, MpAlbumModel> albums = new LinkedHashMap<>();
        for (MpSongModel song : Util.getSongs(context)) {
            if (!albums.containsKey(song.album)) {
                albums.put(song.album, new MpAlbumModel(song.album));
            }
            albums.get(song.album).songs.add(song);
        }
        return new ArrayList<>(albums.values());
    }

    void load() {
        // Reads the media store off the main thread; `onPostExecute` runs back on the main thread,
        // where the adapter may be touched.
        new AsyncTask<Void, Void, ArrayList<? extends MpAlbumModel>>() {
            @Override
            protected ArrayList<? extends MpAlbumModel> doInBackground(Void... voids) {
                return getItems();
            }

            @Override
            protected void onPostExecute(ArrayList<? extends MpAlbumModel> list) {
                items = list;
                // Reapplies the stored query, so rows arriving after a search are already
                // narrowed.
                filter(query);
            }
        }.execute();
    }

    public void filter(String text) {
        // Stored even when the adapter does not exist yet, so a `load` finishing later still
        // applies it.
        query = text.toLowerCase();
        if (adapter != null) {
            adapter.clear();
            for (MpAlbumModel item : items) {
                // Matches the name as a case-insensitive substring; the empty default query keeps
                // every item.
                if (item.name.toLowerCase().contains(query)) {
                    adapter.add(item);
                }
            }
        }
    }
}
