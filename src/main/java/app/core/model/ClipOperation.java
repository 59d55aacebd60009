/*
 * Names the operation FileOperationTask runs; NONE makes it do nothing.
 */
package app.core.model;

public enum ClipOperation {
    NONE,
    DELETE,
    COPY,
    CUT;

    ClipOperation() {
    }
}
