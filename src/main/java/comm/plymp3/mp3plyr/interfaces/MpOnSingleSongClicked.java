/*
 * Callbacks the lists send to their host for songs, albums and playlists: play, queue, favourite,
 * add to a playlist and share.
 */
package comm.plymp3.mp3plyr.interfaces;

import comm.plymp3.mp3plyr.model.MpAlbumModel;
import comm.plymp3.mp3plyr.model.MpPlaylistModel;
import comm.plymp3.mp3plyr.model.MpSongModel;

import java.util.ArrayList;

/**
 * What a song row, an album or a playlist asks of the host.
 */
public interface MpOnSingleSongClicked {
    void OnSingleSongClicked(MpSongModel model);

    void onAddtoPlaylist(MpSongModel model);

    void onPlayNextClicked(MpSongModel model);

    void onAddtoQueue(MpSongModel model);

    void onMoreClicked(MpSongModel model);

    void OnSingleAlbumClick(MpAlbumModel album);

    /**
     * `pos` is the adapter position of the clicked row.
     */
    void onFavouriteToggle(int pos, MpSongModel song);

    void onPlaylistClicked(MpPlaylistModel playlist);

    void shareSingleSong(MpSongModel song);

    void shareMultipleSongs(ArrayList<MpSongModel> songs);
}
