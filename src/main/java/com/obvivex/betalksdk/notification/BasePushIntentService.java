/*
 * Empty abstract base for push intent services, inheriting every behaviour from its superclass.
 */
package com.obvivex.betalksdk.notification;

public abstract class BasePushIntentService extends com.belrazo.binder.ui.notification.MXPushBaseIntentService {

}
