/*
 * An activity class with no behaviour beyond its base.
 */
package com.belrazo.binder.ui.imagepicker;

public class MultiImagePickerActivity extends com.belrazo.binder.ui.base.MXActivity {
}
