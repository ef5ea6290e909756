package app.ui;

/**
 * A function returning R.
 */
public interface FunctionBase<R> {
}
