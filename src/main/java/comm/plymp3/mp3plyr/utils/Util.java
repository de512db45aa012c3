/*
 * Static helpers: one hides the soft keyboard for a view's window, and one reads the device's
 * music from `MediaStore` into song models.
 */
package comm.plymp3.mp3plyr.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import comm.plymp3.mp3plyr.model.MpSongModel;

import java.util.ArrayList;

public class Util {
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The device's music, by title. A null cursor means there is none.
     */
    public static ArrayList<MpSongModel> getSongs(Context context) {
        ArrayList<MpSongModel> songs = new ArrayList<>();
        // Asks only for rows flagged as music, sorted by title, with the four columns the song
        // model needs.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column indexes 0 to 3 follow the order of the projection: id, title, artist,
                // album.
                songs.add(new MpSongModel(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3)));
            }
            // Closed once every row has been read; a null cursor skips straight to returning the
            // empty list.
            cursor.close();
        }
        return songs;
    }
}
