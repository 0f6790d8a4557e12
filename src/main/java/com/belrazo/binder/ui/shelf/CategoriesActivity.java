/*
 * An activity type that declares no members of its own.
 */
package com.belrazo.binder.ui.shelf;

public class CategoriesActivity extends com.belrazo.binder.ui.base.MXActivity {
}
