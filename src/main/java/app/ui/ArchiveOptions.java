package app.ui;

/**
 * Options of an archive over two files.
 */
public class ArchiveOptions {
}
