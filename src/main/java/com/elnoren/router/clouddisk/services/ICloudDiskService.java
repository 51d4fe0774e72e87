package com.elnoren.router.clouddisk.services;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.elnoren.mobile.clouddisk.bean.CloudParams;

/**
 * The user's cloud disk as a routed service, reached with
 * {@code ARouter.getInstance().navigation(ICloudDiskService.class)}.
 */
public interface ICloudDiskService extends IProvider {

    /** Opens the params' file in the signed-in user's cloud disk: the file is saved there. */
    void openFile(Activity activity, CloudParams params);
}
