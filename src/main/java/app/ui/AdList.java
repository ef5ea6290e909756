/*
 * Holds ad entries as AccountItem values in a list that starts empty.
 */
package app.ui;

import java.util.ArrayList;

/**
 * The ads offered to the account, in order.
 */
public class AdList {
    public ArrayList<AccountItem> items = new ArrayList<>();
}
