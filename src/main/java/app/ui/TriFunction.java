package app.ui;

/**
 * Arguments and result are plain Object, so callers must cast the result themselves.
 */
public interface TriFunction {

    /**
     * Applies this function to the given arguments.
     *
     * @param t first function argument
     * @param u second function argument
     * @param v third function argument
     * @return the function result
     */
    Object apply(Object t, Object u, Object v);

}
