/*
 * Declares an empty model type with no fields or methods.
 */
package com.alritro.light.model;

public class NSMeapLightAction {
}
