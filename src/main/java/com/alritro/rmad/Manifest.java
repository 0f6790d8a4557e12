/*
 * Holds this package's custom permission names as string constants.
 */
package com.alritro.rmad;

public final class Manifest
{

    public static final class permission
    {
        public static final String MESSAGE     = "com.alritro.rmad.permission.MESSAGE";
        public static final String MSM_MESSAGE = "com.alritro.rmad.permission.MSM_MESSAGE";

    }
}
