/*
 * Holds one track type's selection as public fields. The getters return the index and the tracks
 * array itself; type has no getter.
 */
package app.ui;

/**
 * The selection on the renderer of one track type. The index is -2 when the renderer is disabled,
 * -1 for automatic selection, else the overriding group, with the chosen tracks of that group.
 */
public class TrackInfoSelection {
    public int index;
    public int[] tracks;
    public int type;

    public TrackInfoSelection(int index, int[] tracks, int type) {
        this.index = index;
        this.tracks = tracks;
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public int[] getTracks() {
        return tracks;
    }
}
