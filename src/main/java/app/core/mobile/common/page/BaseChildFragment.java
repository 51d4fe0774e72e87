/*
 * A child fragment that finds its Host by casting its parent fragment. Resume, detach, close and
 * retry are each forwarded to that Host when the parent implements it. Otherwise they do nothing
 * beyond the base fragment's own behaviour.
 */
package app.core.mobile.common.page;

import android.support.v4.app.Fragment;

import app.base.BaseFragment;

/** A page shown inside another fragment, its Host, which it tells of its own life. */
public class BaseChildFragment extends BaseFragment {

    /** The parent fragment that shows a child page. */
    public interface Host {
        /** The child asks the host to route a back press to it. */
        void requestChildBack();

        void onCloseHook();

        void onRetryHook();

        void onResumeHook();

        void onDetachHook();
    }

    protected Host getChildHost() {
        Fragment parent = getParentFragment();
        // Null when there is no parent fragment, for example when the page sits directly in an
        // activity, or when the parent is not a Host.
        return parent instanceof Host ? (Host) parent : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getChildHost() != null) {
            getChildHost().onResumeHook();
        }
    }

    @Override
    public void onDetach() {
        // The host is read before super.onDetach runs, so it is the parent the fragment had while
        // attached.
        Host host = getChildHost();
        super.onDetach();
        if (host != null) {
            host.onDetachHook();
        }
    }

    /** The child page closes itself. */
    protected void close() {
        // With no host, close does nothing and the page stays shown.
        if (getChildHost() != null) {
            getChildHost().onCloseHook();
        }
    }

    /** The child page loads again after a failure. */
    protected void retry() {
        if (getChildHost() != null) {
            getChildHost().onRetryHook();
        }
    }

    /** Whether a back press now closes something in this page. */
    public boolean canHandleBack() {
        // The base answer is true while the fragment is added and false once it is removed.
        return isAdded();
    }
}
