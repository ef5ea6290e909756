/*
 * Immutable value returned by ArchiveInputStream.getNextEntry. The name already joins any header
 * prefix, and the size is the readable byte count, always 0 for a directory.
 */
package app.ui;

/**
 * One entry of a tar archive, as its header describes it.
 */
public class ArchiveEntry {
    public final String name;
    public final long size;
    public final boolean directory;

    public ArchiveEntry(String name, long size, boolean directory) {
        this.name = name;
        this.size = size;
        this.directory = directory;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public boolean isDirectory() {
        return directory;
    }
}
