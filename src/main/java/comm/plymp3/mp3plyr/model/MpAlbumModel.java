/*
 * Holds a name and a mutable list of songs; `toString` returns the name, which is the row text an
 * `ArrayAdapter` shows.
 */
package comm.plymp3.mp3plyr.model;

import java.util.ArrayList;

/**
 * A name and its songs.
 */
public class MpAlbumModel {
    public final String name;
    public final ArrayList<MpSongModel> songs = new ArrayList<>();

    public MpAlbumModel(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
