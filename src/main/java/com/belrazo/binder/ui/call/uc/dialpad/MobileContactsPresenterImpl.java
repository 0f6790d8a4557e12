/*
 * Loads the device's phone contacts for a contacts view and caches them in MobileContactsDataMgr.
 * readContacts shows the cache if it is marked loaded; otherwise it starts loader 0 through the
 * LoaderManager given to initialize. When a cursor arrives, onLoadFinished starts a background
 * task that walks the cursor, stores each number in the data manager and hands the manager's whole
 * list to the view. Between initialize and cleanup the presenter is registered on the event bus:
 * it posts invitee add and remove events and passes invitee state changes back to the view. Call
 * initialize before readContacts, because with no LoaderManager nothing is loaded.
 */
package com.belrazo.binder.ui.call.uc.dialpad;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.os.AsyncTaskCompat;

import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.ui.contacts.LocalContactsPresenter;
import com.belrazo.binder.ui.contacts.LocalContactsView;
import com.belrazo.binder.ui.contacts.MobileContactsDataMgr;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class MobileContactsPresenterImpl implements LoaderManager.LoaderCallbacks<Cursor>, UserContactsInteractor.OnUserContactCallback,
        LocalContactsPresenter {
    private static final String TAG = MobileContactsPresenterImpl.class.getSimpleName();
    private static final String[] PROJECTION = {
            ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
    };
    private Context mContext;
    private LoaderManager mLoaderManager;
    private LocalContactsView mView;
    /**
     * Holds at most one tracked task: a new cursor, cleanup or a loader reset cancels the current
     * task before replacing or clearing it.
     */
    private AsyncTask<Void, Void, List<ContactInfo<LocalContact>>> mLoadTask;

    public MobileContactsPresenterImpl(Context context) {
        mContext = context;
    }

    @Override
    public void initialize(LoaderManager loaderManager) {
        BusProvider.getInstance().register(this);
        this.mLoaderManager = loaderManager;
    }

    @Override
    public void cleanup() {
        // cancel(true) makes isCancelled true, so the walk stops at its next row check, and
        // AsyncTask then skips onPostExecute, leaving the view untouched.
        if (mLoadTask != null && !mLoadTask.isCancelled()) {
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onContactsCreated(List<UserContact> contacts) {

    }

    @Override
    public void onContactsUpdated(List<UserContact> contacts) {

    }

    @Override
    public void onContactsDeleted(List<UserContact> contacts) {

    }

    @Override
    public void onViewCreate(LocalContactsView view) {
        mView = view;
    }

    /**
     * With mContext and mView cleared, a task that has not yet begun its walk returns an empty
     * list at its first check, and onPostExecute shows nothing.
     */
    @Override
    public void onViewDestroy() {
        this.mView = null;
        mContext = null;
    }

    /**
     * Ignores loaderId and args and queries every row of the phone data URI with all columns, no
     * selection and no sort order.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        return new CursorLoader(mContext, uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
        // A newer cursor replaces the older task, whose cancelled walk then ends without marking
        // the cache loaded.
        if (mLoadTask != null && !mLoadTask.isCancelled()) {
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
        mLoadTask = new AsyncTask<Void, Void, List<ContactInfo<LocalContact>>>() {
            @Override
            protected void onPreExecute() {
                if (mView != null) {
                    mView.showProgress();
                }
            }

            @Override
            protected List<ContactInfo<LocalContact>> doInBackground(Void... params) {
                // Returns an empty list rather than null so onPostExecute still has a list, and
                // leaves the loaded flag unchanged.
                if (mContext == null || mView == null || data == null || data.isClosed()) {
                    Log.w(TAG, "doInBackground: illegal arguments");
                    return new ArrayList<>();
                }

                ContentResolver resolver = mContext.getContentResolver();
                Log.i(TAG, "doInBackground: total contacts:{}", data.getCount());
                boolean isInterrupted = false;
                // The loader owns this cursor, so the loop never closes it. Rows with a non-zero
                // count get a second query by _ID, and every number found is stored with the phone
                // number as its key. Only one task walks the cursor at a time, from its start.
                synchronized (data) {
                    if (isCancelled() || data.isClosed()) {
                        isInterrupted = true;
                    } else {
                        // Rewinds to before the first row so moveToNext starts at row 0, even if
                        // an earlier task left the cursor part-way through.
                        data.moveToPosition(-1);
                    }
                    while (!isInterrupted && data.moveToNext()) {
                        String contactId = data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                        String displayName = data.getString(data.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        int phoneCount = data.getInt(data.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        if (phoneCount > 0) {
                            Cursor pCur = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone._ID + " = ?", new String[]{contactId}, null);

                            Log.i(TAG, "doInBackground: {} has {} phone number(s)", displayName, phoneCount);

                            while (pCur.moveToNext()) {
                                String phoneNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                LocalContact localContact = new LocalContact();
                                localContact.setName(displayName);
                                localContact.setPhoneNum(phoneNumber);
                                MobileContactsDataMgr.getInstance().put(phoneNumber, localContact);
                            }
                            // This second cursor belongs to the loop, unlike data, so it is closed
                            // here after each row.
                            pCur.close();
                        }
                        // The loader can close the cursor or the task can be cancelled while this
                        // walk is running. Checking after each row stops the walk at that point.
                        if (isCancelled() || data.isClosed()) {
                            Log.w(TAG, "doInBackground: canceled");
                            isInterrupted = true;
                            break;
                        }
                    }
                }

                Log.i(TAG, "doInBackground: isInterrupted={}", isInterrupted);

                // Only a full walk marks the cache loaded. For example, a walk cancelled after 3
                // of 10 rows stores those 3 rows' numbers but leaves loaded false, so the next
                // readContacts starts the loader again instead of using the partial cache.
                MobileContactsDataMgr.getInstance().setLoaded(!isInterrupted);

                // The result comes from the data manager, not from the rows of this walk.
                return MobileContactsDataMgr.getInstance().getAllContacts();
            }

            @Override
            protected void onPostExecute(List<ContactInfo<LocalContact>> contactInfos) {
                showContacts(contactInfos);
            }

            protected void showContacts(List<ContactInfo<LocalContact>> contacts) {
                if (mView != null) {
                    mView.setListItems(contacts);
                    mView.hideProgress();
                }
            }
        };

        // Runs on the thread-pool executor, so the task does not queue behind other AsyncTasks;
        // the synchronized block keeps overlapping tasks from walking the same cursor together.
        AsyncTaskCompat.executeParallel(mLoadTask);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The cursor is about to become invalid, so the task is cancelled first; loader id 0
        // matches the one started in readContacts.
        if (mLoadTask != null && !mLoadTask.isCancelled()) {
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
        if (mLoaderManager != null) {
            mLoaderManager.destroyLoader(0);
        }
    }

    @Override
    public void notifyInviteeAdded(ContactInfo item) {
        // Posts the item as an ActionEvent with id 102; onSubscribeEvent here handles only
        // ACTION_INVITEE_STATE_CHANGED.
        ActionEvent evt = new ActionEvent(item, 102);
        BusProvider.getInstance().post(evt);
    }

    @Override
    public void notifyInviteeRemoved(ContactInfo item) {
        ActionEvent evt = new ActionEvent(item, 103);
        BusProvider.getInstance().post(evt);
    }

    @Override
    public void readContacts() {
        // On the first call the cache is not loaded, so initLoader leads to onCreateLoader and
        // then onLoadFinished. Once a full walk has finished, later calls set the cached list on
        // the view at once, with no progress indicator.
        if (MobileContactsDataMgr.getInstance().isLoaded()) {
            if (mView != null) {
                mView.setListItems(MobileContactsDataMgr.getInstance().getAllContacts());
            }
        } else {
            if (mLoaderManager != null) {
                mLoaderManager.initLoader(0, null, this);
            }
        }
    }

    @Override
    public void addContact(String email, String firstName, String lastName) {
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // Any other event id is ignored; the event source is assumed to be a ContactInfo.
        switch (event.getId()) {
            case ActionEvent.ACTION_INVITEE_STATE_CHANGED:
                ContactInfo c = (ContactInfo) event.getSource();
                if (mView != null) {
                    mView.onInviteeStateChanged(c);
                }
                break;
        }
    }
}
