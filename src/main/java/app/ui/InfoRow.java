/*
 * A leanback row carrying a title, subtitle and value string for display.
 */
package app.ui;

import androidx.leanback.widget.Row;

public class InfoRow extends Row {

    public String title;
    public String subtitle;
    public String value;

    public InfoRow(String title, String subtitle, String value) {
        this.title = title;
        this.subtitle = subtitle;
        this.value = value;
    }
}
