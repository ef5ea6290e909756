/*
 * Immutable, serializable pair of two values that may be null. It offers both getX and componentN
 * accessors and prints as (first, second). Equality compares the two components with
 * ObjectUtils.equal, and the hash is derived from both components.
 */
package app.ui;

import java.io.Serializable;

public final class Pair2<A, B> implements Serializable {

    public final A first;

    public final B second;

    public Pair2(A a, B b) {
        this.first = a;
        this.second = b;
    }

    public final A component1() {
        return this.first;
    }

    public final B component2() {
        return this.second;
    }

    public String toString() {
        return "(" + this.first + ", " + this.second + ")";
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Pair2)) {
            return false;
        }
        Pair2 pair = (Pair2) other;
        return ObjectUtils.equal(this.first, pair.first) && ObjectUtils.equal(this.second, pair.second);
    }

    /**
     * A null component counts as 0. Otherwise the hash is 31 times the first component's hash plus
     * the second's, so hashes 2 and 5 give 2*31+5=67.
     */
    public int hashCode() {
        int firstHash;
        int secondHash = 0;
        A a = this.first;
        if (a != null) {
            firstHash = a.hashCode();
        } else {
            firstHash = 0;
        }
        int result = firstHash * 31;
        B b = this.second;
        if (b != null) {
            secondHash = b.hashCode();
        }
        return result + secondHash;
    }

    public final A getFirst() {
        return this.first;
    }

    public final B getSecond() {
        return this.second;
    }
}
