/*
 * Lists every music track on the device in a `RecyclerView`, using `MpFavAdapter`. Once the view
 * exists, the `GetData` task shows the progress bar, reads the songs off the main thread, then
 * builds the adapter and hides the bar. The fragment is the adapter's `MpOnSearchResult`, so a
 * search that leaves no row swaps the list for the not-found view. Song actions go to the host's
 * listener.
 */
package comm.plymp3.mp3plyr.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import comm.plymp3.mp3plyr.R;
import comm.plymp3.mp3plyr.adapter.MpFavAdapter;
import comm.plymp3.mp3plyr.interfaces.MpOnSearchResult;
import comm.plymp3.mp3plyr.interfaces.MpOnSingleSongClicked;
import comm.plymp3.mp3plyr.model.MpSongModel;
import comm.plymp3.mp3plyr.utils.Util;

import java.util.ArrayList;

/**
 * Lists the device's music. Song actions go to the host's listener.
 */
public class MpTracksFragment extends Fragment implements MpOnSearchResult {
    Context context;
    RecyclerView recyclerView;
    View not_found;
    ProgressBar progressbar;
    MpFavAdapter adapter;
    /**
     * Null when the host does not implement the interface; it is passed to the adapter as is.
     */
    MpOnSingleSongClicked listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MpOnSingleSongClicked) {
            listener = (MpOnSingleSongClicked) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_track, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        not_found = view.findViewById(R.id.not_found);
        progressbar = view.findViewById(R.id.progressbar);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set here rather than in `onAttach`, and read by `GetData` both in the background and
        // when the adapter is built.
        context = getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Each new view starts a fresh load, and `adapter` is replaced when it finishes.
        new GetData().execute();
    }

    public void filter(String text) {
        // Searches typed before the songs have loaded are dropped, not queued.
        if (adapter != null) {
            adapter.filter(text);
        }
    }

    @Override
    public void noResultFound() {
        not_found.setVisibility(View.VISIBLE);
        // Hides the list so the not-found view takes its place.
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void ResultFound() {
        not_found.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private class GetData extends AsyncTask<Void, Void, ArrayList<MpSongModel>> {
        @Override
        protected void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<MpSongModel> doInBackground(Void... voids) {
            // Runs on a background thread, so the media store query does not block the UI.
            return Util.getSongs(context);
        }

        @Override
        protected void onPostExecute(ArrayList<MpSongModel> songs) {
            // The fragment itself is passed as the search-result callback, so filtering can toggle
            // the not-found view.
            adapter = new MpFavAdapter(context, songs, recyclerView, listener, MpTracksFragment.this);
            recyclerView.setAdapter(adapter);
            progressbar.setVisibility(View.GONE);
            // The same visibility rule as a filter with no hits, so an empty device shows the
            // not-found view as well.
            if (songs.isEmpty()) {
                noResultFound();
            } else {
                ResultFound();
            }
        }
    }
}
