package com.belrazo.binder.ui.app;

public class IntegrationActivity extends com.belrazo.binder.ui.base.MXActivity {
}
