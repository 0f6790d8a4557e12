/*
 * An activity that adds nothing of its own to its MXActivity base.
 */
package com.belrazo.binder.ui.billing;

public class BillingActivity extends com.belrazo.binder.ui.base.MXActivity {
}
