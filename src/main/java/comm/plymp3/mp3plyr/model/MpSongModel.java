package comm.plymp3.mp3plyr.model;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * A song of the device's MediaStore. Two models are the same song when their ids are equal.
 */
public class MpSongModel {
    public final long id;
    public final String title;
    public final String artist;
    public final String album;

    public MpSongModel(long id, String title, String artist, String album) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
    }

    public Uri getUri() {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MpSongModel && ((MpSongModel) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
