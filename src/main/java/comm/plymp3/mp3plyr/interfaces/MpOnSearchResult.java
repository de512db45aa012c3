package comm.plymp3.mp3plyr.interfaces;

/**
 * Tells a list whether its filter left any row.
 */
public interface MpOnSearchResult {
    void noResultFound();

    void ResultFound();
}
