/*
 * The modes a list can be in: normal, delete and multi-select.
 */
package app.core;

public enum ListMode {
    LIST_NORMAL, 
    LIST_DELETE,
    LIST_MULTI_SELECT;
}
