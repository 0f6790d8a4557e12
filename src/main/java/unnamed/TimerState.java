package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * One HPNS timer's slot (HpnsTimer keeps one per timer id): whether it is armed, and the broadcast its
 * alarm sends.
 */
public final class TimerState {
    public boolean active;
    public Intent intent;
    public PendingIntent pendingIntent;
    public Context receiverContext;

    public TimerState(byte marker) {
    }
}
