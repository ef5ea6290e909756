/*
 * Builds a Pair2 from two values, inferring both type arguments.
 */
package app.ui;

public final class PairFactory {
    public static final <A,B> Pair2<A,B> of(A a, B b) {
        return new Pair2<>(a, b);
    }
}
