package comm.plymp3.mp3plyr.interfaces;

import comm.plymp3.mp3plyr.model.MpSongModel;

import java.util.ArrayList;

/**
 * What the host does with a whole list of songs.
 */
public interface MpOnAlbumOptionsClicked {
    void onPlayAll(ArrayList<MpSongModel> songs);

    void onAddtoQueue(ArrayList<MpSongModel> songs);
}
