package com.belrazo.binder.ui.app;

/**
 * Reads recurring meets' schedules; the host may set one.
 */
public interface IcalFactory {
}
