package com.alritro.rmad.sdks;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.WindowManager;

import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.garrorel.sandbox.config.SandboxConfig;
import com.garrorel.sandbox.jni.Screenshot;
import com.garrorel.sandbox.service.ISandboxAppService;
import com.garrorel.sandbox.service.SandboxActions;
import com.garrorel.sandbox.service.SandboxAppService;
import com.garrorel.sandboxImpl.sdk.AppSdkImpl;
import com.garrorel.sandbox.appsdk.AppSdk;
import com.garrorel.sandbox.appsdk.AppSdkError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The sandbox SDK at the app's start: RmadApplication initialises it with its keys, its licence gate refuses (the
 * manifest carries no cs_ver, cs_app, cs_sdk), the app shows the SDK's error and goes on; the SDK then answers its
 * policy calls as not initialised (it still decodes BridgeActivity's web view: BridgeActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SandboxTest {

    @Test
    public void licenceGateRefusesAndTheAppGoesOn() throws Exception {
        assertEquals(AppSdkError.METADATA_ERROR, AppSdkError.getLastErrorCode());
        assertEquals(AppSdkError.getLastErrorMsg(), ShadowToast.getTextOfLatestToast());

        StubServer.reset();
        assertNotNull("the app goes on to its login", Session.toLogin());

        AppSdk sdk = AppSdk.getInstance();
        assertFalse(sdk.getEnableCamera());
        assertEquals(AppSdkError.NOT_INIT_ERROR, AppSdkError.getLastErrorCode());
        assertFalse(sdk.getScreenshot());
        assertEquals(AppSdkError.NOT_INIT_ERROR, sdk.getShareCut());
        assertEquals(AppSdkError.NOT_INIT_ERROR, sdk.removeDataAll());
        assertNull(sdk.getCreatedFiles());
    }

    /**
     * The sandbox manager on the phone binds the app's SandboxAppService, which starts the sandbox (H) for the app
     * with the manager's stored policy; the manager's broadcasts change it, and the screenshot hook marks the app's
     * screens secure. The SDK's own calls stay refused: the licence gate holds.
     */
    @Test
    public void managerBindsTheSandboxServiceAndItsPoliciesApply() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        File policy = new File(Environment.getExternalStorageDirectory(),
                ".coralSandboxFS/" + AppSdkImpl.getCustomKey() + "/public_user/" + pkg);
        policy.mkdirs();
        Files.write(new File(policy, "enableCamera").toPath(), "false".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(policy, "enableScreenshot").toPath(), "false".getBytes(StandardCharsets.UTF_8));

        SandboxAppService service = Robolectric.buildService(SandboxAppService.class).create().get();
        ISandboxAppService binder = ISandboxAppService.AppServiceStub.asInterface(service.onBind(new Intent()));
        assertFalse("the stored policy applies", SandboxConfig.getCameraEnabled());
        assertFalse(Screenshot.isEnable());

        Activity welcome = Screens.start(app.getPackageManager().getLaunchIntentForPackage(pkg));
        assertTrue("screens can't be captured",
                (welcome.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        app.sendBroadcast(new Intent("com.garrorel.sandbox.action.ENABLE_CAMERA." + pkg).putExtra("enableCamera", true));
        app.sendBroadcast(new Intent("com.garrorel.sandbox.action.ENABLE_SCREENSHOT." + pkg)
                .putExtra("enableScreenshot", true));
        Screens.idle();
        assertTrue("the manager's broadcast changes it", SandboxConfig.getCameraEnabled());
        assertTrue(Screenshot.isEnable());

        List<String> results = new ArrayList<>();
        assertEquals(0, binder.request(pkg, SandboxActions.ACTION_REMOVE_DATA, new ArrayList<>(), results));
        assertEquals("an action the service doesn't know", -1, binder.request(pkg, 99, new ArrayList<>(), results));
        assertEquals(AppSdkError.NOT_INIT_ERROR, AppSdkError.getLastErrorCode());
        assertFalse(AppSdk.getInstance().getEnableCamera());
    }

    /** The manager's stored share-cut policy ends with a line end: the sandbox still applies it and goes on starting. */
    @Test
    public void storedShareCutWithALineEndApplies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File policy = new File(Environment.getExternalStorageDirectory(),
                ".coralSandboxFS/" + AppSdkImpl.getCustomKey() + "/public_user/" + app.getPackageName());
        policy.mkdirs();
        Files.write(new File(policy, "shareCut").toPath(), "1\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(policy, "enableCamera").toPath(), "false".getBytes(StandardCharsets.UTF_8));

        Robolectric.buildService(SandboxAppService.class).create().get();
        assertEquals(1, SandboxConfig.getShareCut());
        assertFalse("the policies after it apply too", SandboxConfig.getCameraEnabled());
    }

    /** The manager's stored policies end with a line end: an allowed camera stays allowed. */
    @Test
    public void storedPolicyWithALineEndApplies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File policy = new File(Environment.getExternalStorageDirectory(),
                ".coralSandboxFS/" + AppSdkImpl.getCustomKey() + "/public_user/" + app.getPackageName());
        policy.mkdirs();
        Files.write(new File(policy, "enableCamera").toPath(), "true\n".getBytes(StandardCharsets.UTF_8));

        Robolectric.buildService(SandboxAppService.class).create().get();
        assertTrue(SandboxConfig.getCameraEnabled());
    }
}
