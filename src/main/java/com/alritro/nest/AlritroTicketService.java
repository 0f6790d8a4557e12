/*
 * Serves the stored single sign-on ticket to other processes through a bound AIDL interface; every
 * bind returns the same stub.
 */
package com.alritro.nest;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.rmad.SSoTicketService;

public class AlritroTicketService extends Service {
	public static final String TAG = "AlritroTicketService";
	private IBinder binder = new SSoTicketService.Stub() {

		@Override
		public String getToken() throws RemoteException {
			NSMeapLogger.e("wx_getToken()");
			// Reads the ticket from the shared NSIMService preferences and answers "0" when that
			// lookup yields null.
			return NSIMService.getInstance(AlritroTicketService.this)
					.getSSoTicket() == null ? "0" : NSIMService
							.getInstance(AlritroTicketService.this).getSSoTicket();

		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

}
