/*
 * Runnable that builds a TouchDelegateGroup on the given view, adds the expanded touch area of the
 * fragment's edit group button, and installs the group as the view's touch delegate.
 */
package in.peltatia.oort;

import android.view.View;

import in.peltatia.b.TouchDelegateGroup;

final class GroupsTouchDelegateRunnable implements Runnable {
    final GroupsListFragment fragment;
    final View view;

    GroupsTouchDelegateRunnable(GroupsListFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void run() {
        // Each run creates a new group that replaces whatever group the fragment held before.
        this.fragment.touchDelegateGroup = new TouchDelegateGroup(this.view);
        this.fragment.touchDelegateGroup.addDelegate(this.fragment.editGroupButton.expandTouchArea());
        this.view.setTouchDelegate(this.fragment.touchDelegateGroup);
    }
}
