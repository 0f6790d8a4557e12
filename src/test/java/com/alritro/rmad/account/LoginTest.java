/*
 * Robolectric tests of signing in, each run against a stub server that is reset before every test,
 * so its ticket and user state starts empty. Each test reaches its screen through the Session
 * helpers, which either sign in fully or stop at the login form. It then checks both sides of the
 * result: what the app stored (NSIMService, the local user, post and department tables, the shown
 * tabs) and what the stub server's State recorded. Work that finishes later, such as network
 * replies and the directory sync, is awaited with Screens.waitFor, whose boolean result is
 * asserted. Session.expectNext yields the intent for the named next activity, and Screens.start
 * launches it.
 */
package com.alritro.rmad.account;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alritro.dao.DepartmentDBUtils;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.model.Company;
import com.alritro.model.Department;
import com.alritro.model.UserDeparment;
import com.alritro.nest.NSIMService;
import com.alritro.nest.contacts.activity.HorOrganStructureActivity;
import com.alritro.nest.contacts.activity.StructureTreeActivity;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.mine.WebCommonActivity;
import com.alritro.nest.contacts.model.dao.UserDepartmentDao;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.MarketServices;
import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Signing in through UcManager.login, the stored session, the directory sync, and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Shared with every test so its assertions can read server.state after the app has called the
     * server.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // A fresh stub per test keeps tickets issued by earlier tests out of checks such as the
        // empty ticket map in the wrong-password test.
        server = StubServer.reset();
    }

    @Test
    public void loginStoresTicketUserCompanyAndPostsThenShowsFiveTabs() throws Exception {
        MainAppActivity main = Session.login();
        NSIMService session = NSIMService.getInstance(main);

        // Looks up the ticket the app stored in the server's own ticket map, so the test fails if
        // the app kept a ticket the server never issued or issued to another user.
        State.Ticket ticket = server.state.tickets.get(session.getSSoTicket());
        assertEquals("U1001", ticket.userId);
        assertEquals("U1001", session.getNid());
        assertEquals("张三", session.getUserName());
        // The ticket has only just been issued, so the stored session must not count as timed out.
        assertFalse(session.isTimeOut());
        List<Company> companies = session.getCompanyInfo();
        assertEquals("阿尔特罗科技有限公司", companies.get(0).getCompanyName());
        // The signed-in user is also written to the local user library, keyed by the same id the
        // server returned.
        assertEquals("张三", UcLibrayDBUtils.getInstance(main).getUser("U1001").getName());
        // The user's posts are stored per user id; the first one must carry the department the
        // stub server assigns.
        List<UserDeparment> posts = UserDepartmentDao.getDepartmentListByUserId(main, "U1001");
        assertEquals("研发部", posts.get(0).getDeptName());
        // only the five tabs that the screen's tab switch handles
        assertEquals(java.util.Arrays.asList(R.id.main_application, R.id.main_meeting, R.id.main_contact,
                R.id.main_market, R.id.main_mine), Screens.shownIds(main.findViewById(R.id.main_group)));
    }

    @Test
    public void organisationTreeSyncsTheDirectoryFromTheFileCentre() throws Exception {
        MainAppActivity main = Session.login();
        HorOrganStructureActivity organ = openOrganStructure(main);
        organ.findViewById(R.id.title_right_menu_icon).performClick();
        Screens.start(Session.expectNext(organ, StructureTreeActivity.class));

        // The sync starts when the tree screen opens and finishes later, so the test waits until
        // exactly five Department rows exist. findAll can return null before the table has any
        // rows, which the condition allows for.
        assertTrue(Screens.waitFor(() -> {
            List<Department> all = DepartmentDBUtils.getInstance(main).getDbUtils().findAll(Department.class);
            return all != null && all.size() == 5;
        }));
        // Checks that one synced department, looked up by its id, kept its name, not only that the
        // row count matched.
        assertEquals("研发部", DepartmentDBUtils.getInstance(main).getDbUtils()
                .findById(Department.class, "A110").getName());
    }

    @Test
    public void reopenedAppWithExpiredTicketGoesBackToLogin() throws Exception {
        Session.login();
        // the ticket runs out once the main screen's start-up is done, the version check of its apps the last call
        assertTrue(Screens.waitFor(() -> server.service(MarketServices.class).versionChecks > 0));
        // Expires the user's tickets on the server only; the app still holds its copy and learns
        // of the expiry when it next calls the server.
        server.state.expireTickets("U1001");
        // Relaunches through the package's launcher intent, the way the home screen would, so the
        // welcome screen's routing runs again.
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.app.Activity welcome = Screens.start(
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // A login is still stored, so the welcome screen goes straight to the main screen; only
        // there is the expired ticket found.
        MainAppActivity main = Screens.start(Session.expectNext(welcome, MainAppActivity.class));

        android.content.Intent login = Session.expectNext(main, LoginActivity.class);
        // The main screen tells the login screen why it was sent there through the "from" extra.
        assertEquals("timeout", login.getStringExtra("from"));
    }

    @Test
    public void registerOpensTheRegistrationPageOfThisMachine() throws Exception {
        LoginActivity login = Session.toLogin();
        login.findViewById(R.id.login_btn_register).performClick();
        String url = Session.expectNext(login, WebCommonActivity.class).getStringExtra("url");
        // The url is also the assertion message, so a failure shows which address was opened.
        String page = Screens.page(url);
        assertTrue(url, page != null && page.contains("注册"));
    }

    /**
     * Switches to the contact tab, then opens its organisation-structure entry and starts the
     * screen that entry asks for.
     */
    private static HorOrganStructureActivity openOrganStructure(MainAppActivity main) throws Exception {
        ((RadioButton) main.findViewById(R.id.main_contact)).setChecked(true);
        Screens.idle();
        main.findViewById(R.id.contact_organ_structure).performClick();
        return Screens.start(Session.expectNext(main, HorOrganStructureActivity.class));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyPasswordCannotBeSent() throws Exception {
        LoginActivity login = Session.toLogin();
        EditText user = (EditText) login.findViewById(R.id.login_user_id_edit);
        EditText password = (EditText) login.findViewById(R.id.login_passwd_edit);
        View button = login.findViewById(R.id.login_login_btn);

        user.setText(Session.user());
        // With only the user name filled in, the login button stays disabled.
        assertFalse(button.isEnabled());

        password.setText("wrong-password");
        // The button is enabled as soon as the password field is not empty.
        assertTrue(button.isEnabled());
        button.performClick();
        TextView error = (TextView) login.findViewById(R.id.text_error);
        // The refusal comes from the server, so the test waits for the error text to become
        // visible before reading it.
        assertTrue(Screens.waitFor(() -> error.getVisibility() == View.VISIBLE));
        assertEquals("用户名或密码错误", error.getText().toString());
        // A refused login starts no further screen.
        assertNull(Screens.next(login));
        // The server issued no ticket, and the app keeps an empty string as its stored ticket.
        assertTrue(server.state.tickets.isEmpty());
        assertEquals("", NSIMService.getInstance(login).getSSoTicket());
    }
}
