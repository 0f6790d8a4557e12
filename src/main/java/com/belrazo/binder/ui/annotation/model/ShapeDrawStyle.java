package com.belrazo.binder.ui.annotation.model;

/**
 * The drawing tool of a page annotation.
 */
public enum ShapeDrawStyle {
    None, LaserPointer, Text, AudioBubble, VoiceTag, ArrowLine, Line, Rect, Ellipse, Points, Highlight, Eraser, Select,
    Image, Signature
}
