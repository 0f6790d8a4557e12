/*
 * An empty type passed to the view's audio-bubble callback; it holds no fields.
 */
package com.belrazo.binder.ui.annotation.model;

public class BubbleTagData {
}
