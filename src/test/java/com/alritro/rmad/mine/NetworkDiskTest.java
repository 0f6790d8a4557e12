package com.alritro.rmad.mine;

import android.content.Intent;

import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.mine.MineNetWorkDiskActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

/**
 * The network disk screen (registered in the manifest; no screen of this version opens
 * it) shows its title, and its back icon closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkDiskTest {

    @Test
    public void showsTheDiskAndGoesBack() throws Exception {
        StubServer.reset();
        MainAppActivity main = Session.login();
        MineNetWorkDiskActivity disk = Screens.start(new Intent(main, MineNetWorkDiskActivity.class));
        assertTrue(Screens.describe(disk).toString().contains("网盘"));
        disk.findViewById(R.id.title_left_layout).performClick();
        assertTrue(disk.isFinishing());
    }
}
