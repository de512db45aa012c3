/*
 * Shows song rows in a `RecyclerView` from a list it shares with its caller. Each row shows the
 * title, the artist and a favourite box read from storage. `filter` rebuilds that shared list in
 * place from a snapshot taken at construction, then reports through `MpOnSearchResult` whether any
 * row is left. Clicks on a row, its favourite box or its more button are sent to
 * `MpOnSingleSongClicked` together with the song at the clicked position.
 */
package comm.plymp3.mp3plyr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import comm.plymp3.mp3plyr.R;
import comm.plymp3.mp3plyr.interfaces.MpOnSearchResult;
import comm.plymp3.mp3plyr.interfaces.MpOnSingleSongClicked;
import comm.plymp3.mp3plyr.model.MpSongModel;
import comm.plymp3.mp3plyr.utils.StorageUtil;

import java.util.ArrayList;

/**
 * Song rows over the very list it is given; filter narrows that list from a copy of it.
 */
public class MpFavAdapter extends RecyclerView.Adapter<MpFavAdapter.SongHolder> {
    Context context;
    ArrayList<MpSongModel> songs;
    ArrayList<MpSongModel> copy;
    MpOnSingleSongClicked listener;
    MpOnSearchResult searchResult;
    StorageUtil storageUtil;

    public MpFavAdapter(Context context, ArrayList<MpSongModel> songs, RecyclerView recyclerView,
                        MpOnSingleSongClicked listener, MpOnSearchResult searchResult) {
        this.context = context;
        // Kept by reference: `filter` empties and refills this same list, so the caller's list
        // changes with it.
        this.songs = songs;
        this.listener = listener;
        this.searchResult = searchResult;
        // Snapshot of all songs that `filter` searches; without it, a narrowing query would lose
        // the rows it removed.
        copy = new ArrayList<>(songs);
        storageUtil = new StorageUtil(context);
    }

    @NonNull
    @Override
    public SongHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SongHolder(LayoutInflater.from(context).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SongHolder holder, int position) {
        MpSongModel song = songs.get(position);
        holder.title.setText(song.title);
        holder.artist.setText(song.artist);
        // Reads and parses the stored favourites on each bind, so the box follows storage rather
        // than any state cached in the adapter.
        holder.fav.setChecked(storageUtil.isFav(song));
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public void filter(String text) {
        // Lower-cases both sides, so matching ignores case.
        String query = text.toLowerCase();
        songs.clear();
        for (MpSongModel song : copy) {
            // Matches the title and the artist joined by a space. "alpha ann" contains "a ann", so
            // a query can span both fields.
            if ((song.title + " " + song.artist).toLowerCase().contains(query)) {
                songs.add(song);
            }
        }
        notifyDataSetChanged();
        // An empty query matches every song, so only an empty snapshot or a non-matching query
        // reaches `noResultFound`.
        if (songs.isEmpty()) {
            searchResult.noResultFound();
        } else {
            searchResult.ResultFound();
        }
    }

    public void updateCopy(ArrayList<MpSongModel> list) {
        // Replaces the snapshot only; the shown list stays as it is until the next `filter`.
        copy = new ArrayList<>(list);
    }

    class SongHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView artist;
        CheckBox fav;

        SongHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            artist = view.findViewById(R.id.artist);
            fav = view.findViewById(R.id.fav);
            view.setOnClickListener(this);
            // All three views share this listener; `onClick` tells them apart by the view it
            // receives.
            fav.setOnClickListener(this);
            view.findViewById(R.id.more_button).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A view that is being removed or rebound has no adapter position, and indexing
            // `songs` with it would throw.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            MpSongModel song = songs.get(position);
            // The heart box, the whole row and anything else (the more button) go to three
            // different callbacks.
            if (v == fav) {
                listener.onFavouriteToggle(position, song);
            } else if (v == itemView) {
                listener.OnSingleSongClicked(song);
            } else {
                listener.onMoreClicked(song);
            }
        }
    }
}
