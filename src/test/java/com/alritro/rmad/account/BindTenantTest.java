/*
 * Tests binding the device to a tenant against a StubServer that setUp resets before each test and
 * keeps for reading its state. One test unbinds through the settings' confirm dialog and checks
 * that the server's device record and the local bind flag are cleared. It then binds the seeded
 * alias and checks both again after the login screen opens. The other test checks that an empty
 * alias, an unknown alias and an expired tenant each leave the next button disabled.
 */
package com.alritro.rmad.account;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.nest.bind.activity.BindTenantActivity;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.setting.activity.SettingsActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Binding the device to a tenant by its alias, and unbinding from the settings. */
@RunWith(RobolectricTestRunner.class)
public class BindTenantTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

    /** Types the alias and taps confirm, waiting for the server's answer: the tenant shown, or "not found". */
    private static void lookUp(BindTenantActivity bind, String alias, boolean found) {
        ((EditText) bind.findViewById(R.id.tenantId)).setText(alias);
        // the field the person typed into has the focus (Robolectric keeps it apart from the window's)
        org.robolectric.Shadows.shadowOf(bind).setCurrentFocus(bind.findViewById(R.id.tenantId));
        bind.findViewById(R.id.button_tenant_confirm).performClick();
        // The found case waits for the valid-tenant layout and the not-found case for the invalid
        // one. waitFor gives up after 30 s without throwing, so a timeout shows up in the asserts
        // that follow.
        int shown = found ? R.id.layout_tenant_valid : R.id.layout_tenant_invalid;
        Screens.waitFor(() -> bind.findViewById(shown).getVisibility() == View.VISIBLE);
    }

    @Test
    public void unbindFromSettingsThenBindByAliasLeadsToLogin() throws Exception {
        MainAppActivity main = Session.login();
        SettingsActivity settings = Session.openSettings(main);
        settings.findViewById(R.id.button_tenant_unbind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();

        BindTenantActivity bind = Screens.start(Session.expectNext(settings, BindTenantActivity.class));
        // Looked up by this device's id. The same object is read again after binding, so the later
        // check sees the server's updated record.
        State.Device device = server.state.devices.get(AppUtil.getDeviceId(bind));
        assertNull(device.tenantId);
        assertFalse(SPBindTenant.BindTenantSP.getInstance(bind).getBindTenant());

        lookUp(bind, State.TENANT_ALIAS, true);
        assertEquals("阿尔特罗科技有限公司", ((TextView) bind.findViewById(R.id.tenant_name)).getText().toString());
        assertEquals("正常", ((TextView) bind.findViewById(R.id.tenant_status)).getText().toString());
        View next = bind.findViewById(R.id.button_tenant_next);
        assertTrue(next.isEnabled());
        next.performClick();

        Session.expectNext(bind, LoginActivity.class);
        // The server record and the local preferences must agree on the bound tenant id.
        assertEquals("002", device.tenantId);
        assertTrue(SPBindTenant.BindTenantSP.getInstance(bind).getBindTenant());
        assertEquals("002", SPBindTenant.BindTenantSP.getInstance(bind).getBindTenantId());
    }

    @Test
    public void unknownAliasEmptyAliasAndExpiredTenantCannotBeBound() throws Exception {
        LoginActivity login = Session.toLogin();
        login.findViewById(R.id.app_logo).performClick();
        BindTenantActivity bind = Screens.start(Session.expectNext(login, BindTenantActivity.class));

        // Tapping confirm while the field is still empty is answered with a toast.
        bind.findViewById(R.id.button_tenant_confirm).performClick();
        assertEquals("请输入企业号", ShadowToast.getTextOfLatestToast());

        lookUp(bind, "nosuch", false);
        assertEquals(View.VISIBLE, bind.findViewById(R.id.layout_tenant_invalid).getVisibility());
        assertFalse(bind.findViewById(R.id.button_tenant_next).isEnabled());

        // The expired tenant is found, so the valid layout shows, but its status text marks it and
        // next stays disabled.
        lookUp(bind, "oldco", true);
        assertEquals("已失效", ((TextView) bind.findViewById(R.id.tenant_status)).getText().toString());
        assertFalse(bind.findViewById(R.id.button_tenant_next).isEnabled());
        // None of these taps started another screen.
        assertNull(Screens.next(bind));
    }
}
