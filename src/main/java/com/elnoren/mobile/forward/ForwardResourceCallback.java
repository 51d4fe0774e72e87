/*
 * Finishes forwarding after a folder is chosen: the new resource, with the activity and original
 * resource taken from the ForwardCollectCallback, goes to ForwardActivity.forwardNewResource.
 */
package com.elnoren.mobile.forward;

import com.elnoren.mobile.resource.Resource;

import core.app.module.collect.CollectFolderHelper;

/**
 * 收藏到文件夹之后回调
 */
public class ForwardResourceCallback implements CollectFolderHelper.OnCollectListener {
    public final ForwardCollectCallback collectCallback;

    public ForwardResourceCallback(ForwardCollectCallback collectCallback) {
        this.collectCallback = collectCallback;
    }

    @Override
    public void onCollected(Resource newResource) {
        ForwardActivity.forwardNewResource(collectCallback.forwardActivity, collectCallback.resource,
                newResource);
    }
}
