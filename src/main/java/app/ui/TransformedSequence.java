/*
 * Wraps a TypedIterable so that iterating it yields each source element passed through the
 * transformer. Each element is transformed only when next is called, and nothing is cached. Each
 * call to iterator opens a new source iterator, so the sequence can be walked more than once and
 * runs the transformer again on each pass.
 */
package app.ui;

import java.util.Iterator;

/**
 * [TypedIterable] which lazily transforms values of [sequence] using the [transformer] function.
 */
public final class TransformedSequence<T, R> implements TypedIterable<R> {
  public final TypedIterable<T> sequence;
  public final Transformer<T, R> transformer;

  public TransformedSequence(TypedIterable<? extends T> sequence,
      Transformer<? super T, ? extends R> transformer) {
    ObjectUtils.checkNotNull(sequence, "sequence");
    ObjectUtils.checkNotNull(transformer, "transformer");
    // These unchecked casts hold for reading: every element of a ? extends T source is a T, and a
    // transformer that takes ? super T accepts it.
    this.sequence = (TypedIterable<T>) sequence;
    this.transformer = (Transformer<T, R>) transformer;
  }

  @Override
  public Iterator<R> iterator() {
    return new Iterator<R>() {
      public final Iterator<T> sourceIterator;

      {
        sourceIterator = getSequence(TransformedSequence.this).iterator();
      }


      @Override public boolean hasNext() {
        return sourceIterator.hasNext();
      }

      @Override public R next() {
        return (R) getTransformer(TransformedSequence.this).transform(sourceIterator.next());
      }

      // The sequence is read-only, so remove always throws and the source is never changed through
      // it.
      @Override public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
      }
    };
  }

  public static final TypedIterable getSequence(TransformedSequence sequence) {
    return sequence.sequence;
  }

  public static final Transformer getTransformer(TransformedSequence sequence) {
    return sequence.transformer;
  }
}
