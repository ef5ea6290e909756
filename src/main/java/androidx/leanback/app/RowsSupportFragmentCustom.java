/*
 * Extends RowsSupportFragment and adds nothing, so it behaves exactly like it.
 */
package androidx.leanback.app;

public class RowsSupportFragmentCustom extends RowsSupportFragment {
}
