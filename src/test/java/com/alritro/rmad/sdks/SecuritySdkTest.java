package com.alritro.rmad.sdks;

import android.app.Application;

import com.nq.enterprise.sdk.AppBridge;
import com.nq.enterprise.sdk.NqService;
import com.nq.enterprise.sdk.NqServiceListener;
import com.nq.enterprise.sdk.SecurityServer;
import com.nq.enterprise.sdk.util.NqBase64Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The enterprise security SDK: AppBridge reports the service to its listener; its SecurityServer encrypts and decrypts. */
@RunWith(RobolectricTestRunner.class)
public class SecuritySdkTest {

    private static SecurityServer server() {
        Application app = RuntimeEnvironment.getApplication();
        NqService[] available = new NqService[1];
        new AppBridge(app).registerServiceListener(new NqServiceListener() {
            @Override
            public void onServiceAvailableListenser(NqService service) {
                available[0] = service;
            }
        });
        assertNotNull("the listener hears of the service", available[0]);
        return available[0].getSecurityServer();
    }

    @Test
    public void encryptsAndDecryptsTextBytesAndFiles() throws Exception {
        SecurityServer server = server();
        String secret = "工资条 2026-12：张三 12000";
        String cipher = server.encryptString(secret);
        assertFalse(cipher.contains("张三"));
        assertEquals(secret, server.decryptString(cipher));

        byte[] data = "contract draft".getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = server.encryptBytes(data);
        assertFalse(Arrays.equals(data, encrypted));
        assertArrayEquals(data, server.decryptBytes(encrypted));

        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File plain = new File(dir, "plain.txt");
        File locked = new File(dir, "locked.bin");
        File opened = new File(dir, "opened.txt");
        Files.write(plain.toPath(), "报销单 #42".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, server.encryptFile(plain.getPath(), locked.getPath()));
        assertFalse(Arrays.equals(Files.readAllBytes(plain.toPath()), Files.readAllBytes(locked.toPath())));
        assertEquals(0, server.decryptFile(locked.getPath(), opened.getPath()));
        assertEquals("报销单 #42", new String(Files.readAllBytes(opened.toPath()), StandardCharsets.UTF_8));
    }

    /** Nothing to work on, or cipher text that the SDK's key didn't make: null or -1, and no file written. */
    @Test
    public void refusesWhatItCantDecrypt() {
        SecurityServer server = server();
        assertNull(server.encryptString(null));
        assertNull(server.decryptString(null));
        assertNull(server.decryptBytes(null));
        byte[] foreign = new byte[32];
        assertNull(server.decryptString(new String(NqBase64Util.encodeBase64(foreign), StandardCharsets.US_ASCII)));
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        assertEquals(-1, server.encryptFile(null, new File(dir, "x").getPath()));
        assertEquals(-1, server.decryptFile(new File(dir, "missing.bin").getPath(), new File(dir, "out.txt").getPath()));
        assertFalse(new File(dir, "out.txt").exists());
    }
}
