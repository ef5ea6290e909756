/*
 * An ArchiveBase built from two files and options, passed straight through.
 */
package app.ui;

import java.io.File;

public class PackageArchive extends ArchiveBase {
    public PackageArchive(File firstFile, File secondFile, ArchiveOptions options) {
        super(firstFile,secondFile,options);
    }
}
