package com.belrazo.binder.ui.splash;

public class SplashActivity extends com.belrazo.binder.ui.base.MXActivity {
}
