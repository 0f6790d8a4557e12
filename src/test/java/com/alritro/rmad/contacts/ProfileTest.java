/*
 * Covers a colleague's profile, IMUserInfoActivity, opened from the contacts tab or the
 * organisation grid. setUp resets StubServer and keeps its MessageServices. This lets tests change
 * a user's server data before opening the profile, and ask the server afterwards whether a star is
 * recorded. profileOfLisi opens the starred colleague and waits for the job title, the field the
 * tests use as the sign that the server's copy has loaded. starIcon and the head checks compare
 * the resource a drawable was created from, read through Robolectric's shadows.
 */
package com.alritro.rmad.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritro.nest.contacts.activity.ContactMoreInfoActivity;
import com.alritro.nest.contacts.activity.DailActivity;
import com.alritro.nest.contacts.activity.HorOrganStructureActivity;
import com.alritro.nest.contacts.activity.IMUserInfoActivity;
import com.alritro.nest.contacts.activity.PicShowActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.view.gridview.StickyGridHeadersGridView;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import stubserver.MessageServices;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A colleague's profile: his details, starring him, calling, texting and mailing him, his picture. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Both fields are set again in setUp for every test. contacts is the server's message service,
     * used to query star records.
     */
    private StubServer server;
    private MessageServices contacts;

    @Before
    public void setUp() {
        server = StubServer.reset();
        contacts = server.service(MessageServices.class);
    }

    @Test
    public void showsStarsCallsTextsAndMailsAColleague() throws Exception {
        // Gives the colleague a head picture. The generated PNG is stored in the server's files,
        // and the value put returns becomes his minHead.
        server.state.users.get("U1002").minHead = server.files.put("lisi.png", png());
        IMUserInfoActivity profile = profileOfLisi();
        // Read without waiting, because the stored profile is shown before the server replies.
        assertEquals("李四", text(profile, R.id.userinfo_name));
        assertEquals("13800000002", text(profile, R.id.personal_info_telephone));
        assertEquals(R.drawable.star_pressed, starIcon(profile));
        // the stored profile shows first; the server's (with the photo) replaces it, star and all, when it comes
        ImageView head = profile.findViewById(R.id.userinfo_head_img);
        // The wait ends once the head holds a drawable that was not created from the
        // nopeopleheadimage placeholder.
        assertTrue(Screens.waitFor(() -> head.getDrawable() != null
                && Shadows.shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.nopeopleheadimage));

        // The first click unstars: the icon turns to star_normal, the server drops the record of
        // U1001 starring U1002, and a toast confirms. The second click restores the star.
        profile.findViewById(R.id.title_right_layout).performClick();
        assertTrue(Screens.waitFor(() -> starIcon(profile) == R.drawable.star_normal));
        assertFalse(contacts.starredBy("U1001", "U1002"));
        assertEquals("已取消常用联系人", ShadowToast.getTextOfLatestToast());
        profile.findViewById(R.id.title_right_layout).performClick();
        assertTrue(Screens.waitFor(() -> starIcon(profile) == R.drawable.star_pressed));
        assertTrue(contacts.starredBy("U1001", "U1002"));

        profile.findViewById(R.id.phone_img).performClick();
        Activity dial = Contacts.open(profile, DailActivity.class);
        dial.findViewById(R.id.tv_dail_mobile).performClick();
        // The dial screen's mobile entry sends an ACTION_CALL intent whose data is the number as a
        // tel: URI.
        Intent call = Contacts.next(dial);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());

        // Texting sends an smsto: URI with the mobile number. Mailing sends ACTION_SEND with his
        // address as the only entry in EXTRA_EMAIL.
        profile.findViewById(R.id.session_img).performClick();
        assertEquals("smsto:13800000002", Contacts.next(profile).getDataString());
        profile.findViewById(R.id.email_img).performClick();
        Intent mail = Contacts.next(profile);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"lisi@alritro.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        profile.findViewById(R.id.userinfo_more_info).performClick();
        Activity more = Contacts.open(profile, ContactMoreInfoActivity.class);
        assertTrue(Screens.waitFor(() -> "李四".equals(text(more, R.id.contact_more_info_name))));

        profile.findViewById(R.id.userinfo_head_img).performClick();
        Activity picture = Contacts.open(profile, PicShowActivity.class);
        ImageView image = picture.findViewById(R.id.image);
        // The picture screen is done once the image view holds the image loader's rounded
        // drawable.
        assertTrue(Screens.waitFor(() -> image.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable));
    }

    @Test
    public void colleagueTheServerHidesIsRefused() throws Exception {
        MainAppActivity main = Contacts.tab();
        main.findViewById(R.id.contact_organ_structure).performClick();
        HorOrganStructureActivity org = Contacts.open(main, HorOrganStructureActivity.class);
        StickyGridHeadersGridView grid = org.findViewById(R.id.organ_structure_listview);
        assertTrue(Screens.waitFor(() -> Contacts.departments(grid).contains("人力资源部")));
        Contacts.clickDepartment(grid, "人力资源部");
        // The grid lists the hidden colleague in his department; only opening his profile is
        // refused.
        assertTrue(Screens.waitFor(() -> Contacts.names(grid).equals(Arrays.asList("赵六"))));
        Contacts.cell(grid, "赵六").performClick();
        IMUserInfoActivity profile = Contacts.open(org, IMUserInfoActivity.class);
        // The refusal text fills no_data, and the details layout is set to GONE.
        assertTrue(Screens.waitFor(() -> "您没有权限查看该用户的信息".equals(text(profile, R.id.no_data))));
        assertEquals(View.GONE, profile.findViewById(R.id.info_layout).getVisibility());
    }

    @Test
    public void starChangeTheServerRefusesIsUndone() throws Exception {
        IMUserInfoActivity profile = profileOfLisi();
        // The tickets expire after the profile has loaded, so only the star change is refused. The
        // icon must stay pressed and the server's record must stay unchanged.
        server.state.expireTickets("U1001");
        profile.findViewById(R.id.title_right_layout).performClick();
        // startsWith allows more text after the failure prefix. String.valueOf turns a null toast
        // into "null" rather than throwing.
        assertTrue(Screens.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("取消常用联系人失败")));
        assertEquals(R.drawable.star_pressed, starIcon(profile));
        assertTrue(contacts.starredBy("U1001", "U1002"));
    }

    @Test
    public void callNeedsASimCardAndAValidNumber() throws Exception {
        // A seven-digit mobile, set before the profile loads, so the dial screen receives this
        // number.
        server.state.users.get("U1002").mobile = "1380000";
        IMUserInfoActivity profile = profileOfLisi();
        TelephonyManager phone = (TelephonyManager) profile.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a SIM, the phone icon only shows a toast and starts nothing, so Screens.next
        // returns null.
        Shadows.shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        profile.findViewById(R.id.phone_img).performClick();
        assertEquals("未检测到SIM卡", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.next(profile));

        // With a SIM ready, the dial screen opens, but it refuses the seven-digit number and
        // starts no call.
        Shadows.shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        profile.findViewById(R.id.phone_img).performClick();
        Activity dial = Contacts.open(profile, DailActivity.class);
        dial.findViewById(R.id.tv_dail_mobile).performClick();
        assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.next(dial));
    }

    /** The contacts tab, then the profile of the starred colleague 李四, loaded from the server. */
    private static IMUserInfoActivity profileOfLisi() throws Exception {
        MainAppActivity main = Contacts.tab();
        // Contacts.cell finds the starred colleague's row by name, and the click starts the
        // profile from main.
        Contacts.cell(main.findViewById(R.id.main_contact_tab_listview), "李四").performClick();
        IMUserInfoActivity profile = Contacts.open(main, IMUserInfoActivity.class);
        // Callers receive the profile only after the job title has arrived, so they act on a
        // loaded screen.
        assertTrue(Screens.waitFor(() -> "研发经理".equals(text(profile, R.id.userinfo_despost))));
        return profile;
    }

    static int starIcon(Activity a) {
        return Shadows.shadowOf(((ImageView) a.findViewById(R.id.title_right_icon)).getDrawable()).getCreatedFromResId();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static byte[] png() throws Exception {
        // A 24x24 RGB image, left at its initial all-black pixels, is encoded to PNG with ImageIO.
        // This gives real image bytes the app can decode.
        BufferedImage img = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
