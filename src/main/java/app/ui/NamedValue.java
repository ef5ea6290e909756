/*
 * Pairs a label with an int value as a content item of the CATEGORY type; the constructor sets
 * both and plain getters read them.
 */
package app.ui;

import java.io.Serializable;

public class NamedValue extends ContentItem2 implements Serializable {
	public int value;
	public String label;
	
	public NamedValue(String label, int value) {
		super(ContentType.CATEGORY);
		this.label = label;
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}

}
