/*
 * Seven menu sections; the declaration order sets each constant's ordinal.
 */
package app.ui;

public enum MenuSection {
    channels, movies, collections, app, pages, webbrowser, settings
}
