/*
 * Immutable pairing of two files with their ArchiveOptions; the constructor stores all three as
 * given, null included, with no checks.
 */
package app.ui;

import java.io.File;

/**
 * An archive made of two files and its options.
 */
public class ArchiveBase {
    public final File firstFile;
    public final File secondFile;
    public final ArchiveOptions options;

    public ArchiveBase(File firstFile, File secondFile, ArchiveOptions options) {
        this.firstFile = firstFile;
        this.secondFile = secondFile;
        this.options = options;
    }
}
