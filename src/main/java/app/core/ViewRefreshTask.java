/*
 * A Runnable that calls owner.onScrollStart when run. The view field is stored, but run reads only
 * owner.
 */
package app.core;

import android.view.View;

    public class ViewRefreshTask implements Runnable {
        public final PagerView owner;
        public final View view;

        public ViewRefreshTask(PagerView ownerView, View view) {
            this.owner = ownerView;
            this.view = view;
        }

        @Override
        public void run() {
            owner.onScrollStart();
        }
    }
