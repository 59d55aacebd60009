/*
 * Holds a path string with an integer position, as plain public fields.
 */
package app.core.model;

public class PathEntry {
    public String path;
    public int position;
}
