// Stand-in for the PeekAndPop library's com.peekandpop.shalskar.peekandpop.PeekAndPop, written from
// this app's calls. Plain: it keeps the builder's settings and shows no peek view.
package com.peekandpop.shalskar.peekandpop;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Long-press preview of grid items. This stand-in only holds what the builder was given.
 */
public class PeekAndPop {

    private Builder builder;

    protected PeekAndPop(Builder builder) {
        this.builder = builder;
    }

    /**
     * Lets go of the activity and the views the builder was given.
     */
    public void destroy() {
        builder = null;
    }

    /**
     * Collects the settings of a PeekAndPop.
     */
    public static class Builder {

        private final Activity activity;
        private boolean blurBackground;
        private int peekLayoutId;
        private ViewGroup parentViewGroup;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder blurBackground(boolean blurBackground) {
            this.blurBackground = blurBackground;
            return this;
        }

        public Builder peekLayout(int peekLayoutId) {
            this.peekLayoutId = peekLayoutId;
            return this;
        }

        public Builder parentViewGroupToDisallowTouchEvents(ViewGroup parentViewGroup) {
            this.parentViewGroup = parentViewGroup;
            return this;
        }

        public PeekAndPop build() {
            return new PeekAndPop(this);
        }
    }
}
