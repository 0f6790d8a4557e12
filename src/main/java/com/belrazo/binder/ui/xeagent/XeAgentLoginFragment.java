/*
 * An MXFragment subclass that adds nothing of its own.
 */
package com.belrazo.binder.ui.xeagent;

public class XeAgentLoginFragment extends com.belrazo.binder.ui.base.MXFragment {
}
