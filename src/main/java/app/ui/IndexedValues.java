package app.ui;

/**
 * Holds an index and the array as given; the array is not copied.
 */
public class IndexedValues {
	public int index;
	public int[] values;
	
	public IndexedValues(int index, int[] values, int restoreAt) {
		set(index, values, restoreAt);
	}

	public final void set(int index, int[] values, int restoreAt) {
		this.index = index;
		this.values = values;
	}
	
	public int[] getValues() {
		return values;
	}
	
	public int getIndex() {
		return index;
	}
}
