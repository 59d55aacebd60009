/*
 * Mutable pair of a name and an int; value starts at 0 and name at null.
 */
package app.core;

public class NamedIntValue {
	public String name;
	public int value;

	public NamedIntValue() {
		value = 0;
	}
}
