package comm.plymp3.mp3plyr.model;

/**
 * A playlist the user named, stored by StorageUtil.
 */
public class MpPlaylistModel extends MpAlbumModel {
    public MpPlaylistModel(String name) {
        super(name);
    }
}
