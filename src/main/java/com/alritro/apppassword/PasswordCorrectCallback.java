/*
 * Declares one no-argument method, onPasswordCorrect, for implementers to handle.
 */
package com.alritro.apppassword;

interface PasswordCorrectCallback {
    void onPasswordCorrect();
}
