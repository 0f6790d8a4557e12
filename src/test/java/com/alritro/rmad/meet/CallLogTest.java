/*
 * Each test hosts the call-log fragment in a stack activity through callLog(), then checks either
 * its list or its message view. The first test seeds a finished call from the peer and waits for
 * the single row. It checks the row's name, taps it and reads the peer number from the next
 * started intent. The second test skips the phone setup and expects the not-configured message.
 * setUp resets the stub server and gives the peer a phone number, so every test starts from the
 * same state.
 */
package com.alritro.rmad.meet;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.chat.ChatSession;
import com.belrazo.binder.ui.call.uc.UCCallActivity;
import com.belrazo.binder.ui.call.uc.logs.TabCallLogsFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.UIDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The call log: nothing in the program opens the call log's tab, so it is hosted
 * directly, made visible as its tab host would; it lists the user's finished phone calls from the
 * call server, and a tap calls the peer back.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
        synchronized (server.state) {
            // This number is what the call-back must dial; the first test checks it as the
            // call_peer_number extra.
            server.state.userByLogin("lisi").phone = "010-88880102";
        }
    }

    private static MXStackActivity callLog() throws Exception {
        Intent intent = UIDevice.makeAdaptiveIntent(RuntimeEnvironment.getApplication(), MXStackActivity.class,
                TabCallLogsFragment.class.getName(), null, null);
        MXStackActivity host = Screens.start(intent);
        // The fragment is looked up in the host's android.R.id.primary container before its hint
        // is set.
        host.getSupportFragmentManager().findFragmentById(android.R.id.primary).setUserVisibleHint(true);
        return host;
    }

    @Test
    public void theCallLogListsAFinishedCallAndATapCallsThePeerBack() throws Exception {
        // The second test skips this step and expects the not-configured message instead of a
        // list.
        PhoneCallTest.exchange(server, true);
        ChatSession.signIn();
        MeetPeer lisi = MeetPeer.signIn(server, "lisi");
        // The id returned for the peer's call is what the next line uses to set that call's
        // status.
        String his = lisi.call("010-88880101");
        lisi.setCallStatus(his, 200);

        MXStackActivity host = callLog();
        ListView list = (ListView) host.findViewById(android.R.id.list);
        // The list fills in later, so the test polls until exactly one row is present before
        // building the row's view.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == 1));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("李四", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

        // The click carries the row view and position 0, which is the call shown above.
        list.performItemClick(row, 0, 0);
        Intent call = Screens.next(host);
        assertEquals(UCCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("010-88880102", call.getStringExtra("call_peer_number"));
    }

    @Test
    public void withoutPhoneCallsTheLogSaysSo() throws Exception {
        ChatSession.signIn();
        MXStackActivity host = callLog();
        TextView message = (TextView) host.findViewById(R.id.call_logs_message);
        assertTrue(Screens.waitFor(message::isShown));
        assertEquals(host.getString(R.string.UC_Not_Configured), message.getText().toString());
    }
}
