package comm.plymp3.mp3plyr.fragments;

import comm.plymp3.mp3plyr.model.MpAlbumModel;
import comm.plymp3.mp3plyr.model.MpPlaylistModel;
import comm.plymp3.mp3plyr.utils.StorageUtil;

import java.util.ArrayList;

/**
 * Lists the stored playlists, by name; a click goes to the host's listener.
 */
public class MpPlaylistFragment extends MpAlbumFragment {
    @Override
    void onItemClicked(MpAlbumModel playlist) {
        listener.onPlaylistClicked((MpPlaylistModel) playlist);
    }

    @Override
    ArrayList<MpPlaylistModel> getItems() {
        return new StorageUtil(context).getPlaylists();
    }

    public void updatePlaylist() {
        if (adapter != null) {
            load();
        }
    }
}
