/*
 * Carries showHidden and sortReverse flags, both false by default; the copy constructor duplicates
 * both.
 */
package app.display;

public class DisplayOptions {
    public boolean showHidden = false;
    public boolean sortReverse = false;

    public DisplayOptions() {
    }

    public DisplayOptions(DisplayOptions source) {
        this.showHidden = source.showHidden;
        this.sortReverse = source.sortReverse;
    }
}
