/*
 * Handles the answer to a collect-state check for the resource being forwarded. If it is already
 * collected, a toast says so; otherwise folder selection opens with a ForwardResourceCallback
 * holding this object, so the activity and original resource reach the forwarding step.
 */
package com.elnoren.mobile.forward;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;

import core.app.module.collect.CollectFolderHelper;
import core.app.module.collect.CollectStateHelper;
import lib.common.util.ToastUtils;

/**
 * 收藏之后回调
 */
public class ForwardCollectCallback implements CollectStateHelper.OnCollectStateListener {
    public final ForwardActivity forwardActivity;
    public final Resource resource;

    public ForwardCollectCallback(ForwardActivity forwardActivity, Resource resource) {
        this.forwardActivity = forwardActivity;
        this.resource = resource;
    }

    @Override
    public void onCollectState(String userReCollId, String clazzId, boolean isCollected) {
        // Returns before any toast or folder dialog when the activity is closing, so no UI is
        // started on it.
        if (forwardActivity.isFinishing()) {
            return;
        }

        if (isCollected) {
            ToastUtils.show(forwardActivity, forwardActivity.getString(R.string.bookCollections_collectionalreadyexit));
        } else {
            CollectFolderHelper.selectFolder(forwardActivity, new ForwardResourceCallback(this));
        }
    }
}
