/*
 * Gives BaseLog the type "product", which TYPE also exposes for matching events by type.
 */
package app.ui;

/**
 * The log event that ObjectFactory creates; BaseLog holds its fields and JSON layout.
 */
public class Product extends BaseLog {
    public static final String TYPE = "product";

    @Override
    public String getType() {
        return TYPE;
    }
}
