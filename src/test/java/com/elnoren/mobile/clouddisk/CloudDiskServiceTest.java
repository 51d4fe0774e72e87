/*
 * Looks up the cloud-disk service through ARouter, opens a file with puid p9 as user p1, and
 * checks both the toast and the file list the test backend records for p1. The toast is the
 * completion signal: the test polls for it, then stops the backend before reading the recorded
 * state.
 */
package com.elnoren.mobile.clouddisk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudParams;
import com.elnoren.router.clouddisk.services.ICloudDiskService;
import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class CloudDiskServiceTest {

    @Test
    public void serviceFromTheRouterSavesTheFileToTheUsersDisk() throws Exception {
        BackendServer backend = Backend.start();
        AccountManager.getInstance().setAccount(new Account("u1", "p1", "Ann"));
        CloudDiskFile1 file = new CloudDiskFile1();
        file.setPuid("p9");
        CloudParams params = new CloudParams();
        params.setCloudDiskFile(file);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // navigation returns the registered implementation for the interface; a null here fails
        // the test with NullPointerException.
        ARouter.getInstance().navigation(ICloudDiskService.class).openFile(activity, params);
        Backend.await(() -> ShadowToast.getLatestToast() != null);
        backend.stop();

        assertEquals("已保存到云盘", ShadowToast.getTextOfLatestToast());
        // The backend files the entry under p1, the second Account argument, not under the id u1.
        assertEquals("p9", backend.cloudDisk.files("p1").get(0).get("puid"));
    }
}
