/*
 * Shows the stored favourite songs as a list, loading them off the main thread and keeping the
 * list in step with storage. On view creation a GetData task clears the list and reads the
 * favourites from StorageUtil in the background. It then builds an MpFavAdapter on the main thread
 * and shows either the list or the not-found view. Row actions are forwarded to the host's
 * MpOnSingleSongClicked. filter and updateFav only act once that adapter exists, and getFav hands
 * out the list the adapter was built from.
 */
package comm.plymp3.mp3plyr.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import comm.plymp3.mp3plyr.model.MpAlbumModel;
import comm.plymp3.mp3plyr.model.MpPlaylistModel;
import comm.plymp3.mp3plyr.model.MpSongModel;
import comm.plymp3.mp3plyr.utils.StorageUtil;

import java.util.ArrayList;

public class MpFavSongsFragment extends Fragment {
    Context context;
    Activity activity;
    RecyclerView recyclerView;
    View not_found;
    ProgressBar progressbar;
    /**
     * The background load replaces this list outright; after that, updateFav and row removals edit
     * it in place. getFav returns this live list, not a copy.
     */
    ArrayList<MpSongModel> songs = new ArrayList<>();
    StorageUtil storageUtil;
    MpFavAdapter adapter;
    /**
     * Set only when the host context implements the interface; the adapter's row callbacks all
     * forward to it.
     */
    MpOnSingleSongClicked listener;
    Handler handler = new Handler();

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
        // Context and storage are set up here, before the load starts, because the background task
        // reads through storageUtil.
        context = getContext();
        activity = getActivity();
        storageUtil = new StorageUtil(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        new GetData().execute();

    }

    /**
     * Does nothing until the load has finished and built the adapter.
     */
    public void filter(String text) {
        if (adapter != null) {
            adapter.filter(text);
        }
    }


    public ArrayList<MpSongModel> getFav() {
        return songs;
    }


    /**
     * Re-syncs the shown list with storage, editing songs in place so the adapter sees the change.
     * It does nothing until onViewCreated and the first load have both run. Membership is tested
     * with contains and indexOf, so it depends on how MpSongModel defines equality.
     */
    public void updateFav(boolean isAdd) {
        if (storageUtil != null) {
            if (adapter != null) {

                ArrayList<MpSongModel> favSongs = storageUtil.getFav();

                if (isAdd) {
                    int prevSize = songs.size();

                    // Each stored favourite not yet shown is added at the end: shown [A, B] and
                    // stored [A, B, C] gives [A, B, C].
                    for (MpSongModel favSong : favSongs) {
                        if (!songs.contains(favSong)) {
                            songs.add(favSong);
                        }
                    }

                    adapter.notifyDataSetChanged();

                } else {
                    // Removal first collects and then deletes, because removing from songs while
                    // iterating over it would throw ConcurrentModificationException. Shown [A, B,
                    // C] with stored [A, C] collects [B], finds it at index 1 and leaves [A, C].
                    ArrayList<MpSongModel> track = new ArrayList<>();
                    for (MpSongModel favSong : songs) {
                        if (!favSongs.contains(favSong)) {
                            track.add(favSong);
                        }
                    }

                    for (int i = 0; i < track.size(); i++) {
                        int p = songs.indexOf(track.get(i));
                        songs.remove(p);
                    }

                    adapter.notifyDataSetChanged();
                }

                adapter.updateCopy(songs);

                // The empty state is chosen from the edited list, so removing the last favourite
                // shows not_found.
                if (songs.isEmpty()) {
                    not_found.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    not_found.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    private class GetData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
            // Empties any earlier list before doInBackground replaces the reference.
            if (!songs.isEmpty()) {
                songs.clear();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Only the field assignment happens off the main thread; views and the adapter are
            // touched afterwards in onPostExecute.
            songs = storageUtil.getFav();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Most row callbacks forward to the host listener. The search-result callback swaps
            // between list and empty view as the adapter's filter yields rows or none.
            adapter = new MpFavAdapter(context, songs, recyclerView, new MpOnSingleSongClicked() {
                @Override
                public void OnSingleSongClicked(MpSongModel model) {
                    listener.OnSingleSongClicked(model);
                }

                @Override
                public void onAddtoPlaylist(MpSongModel model) {
                    listener.onAddtoPlaylist(model);
                }

                @Override
                public void onPlayNextClicked(MpSongModel model) {
                    listener.onPlayNextClicked(model);
                }

                @Override
                public void onAddtoQueue(MpSongModel model) {
                    listener.onAddtoQueue(model);
                }

                @Override
                public void onMoreClicked(MpSongModel model) {
                    listener.onMoreClicked(model);
                }

                @Override
                public void OnSingleAlbumClick(MpAlbumModel album) {
                    listener.OnSingleAlbumClick(album);
                }

                @Override
                public void onFavouriteToggle(int pos, MpSongModel song) {
                    // The check runs before the host listener is called. When the song is stored
                    // as a favourite, its row is removed at once, and after 100 ms the rows from
                    // pos to the end are rebound so their positions stay right. With 5 rows and
                    // pos 2, removal leaves 4, and rows 2 and 3 are refreshed.
                    if (storageUtil.isFav(song)) {
                        songs.remove(pos);
                        adapter.notifyItemRemoved(pos);
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                adapter.notifyItemRangeChanged(pos, adapter.getItemCount() - pos);
                                adapter.updateCopy(songs);
                            }
                        }, 100);
                    }
                    listener.onFavouriteToggle(pos, song);
                }

                @Override
                public void onPlaylistClicked(MpPlaylistModel playlist) {
                }

                @Override
                public void shareSingleSong(MpSongModel song) {

                }

                @Override
                public void shareMultipleSongs(ArrayList<MpSongModel> songs) {

                }

            }, new MpOnSearchResult() {
                @Override
                public void noResultFound() {
                    not_found.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

                @Override
                public void ResultFound() {
                    not_found.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            });
            recyclerView.setAdapter(adapter);
            progressbar.setVisibility(View.GONE);
            // Chooses the empty view from the loaded list size; later filtering changes it through
            // the search-result callback.
            if (songs.isEmpty()) {
                not_found.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                not_found.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }


        }
    }


}
