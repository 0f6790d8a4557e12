package com.belrazo.binder.model.entity;

/**
 * An entry (file or folder) of a desktop agent's folders.
 */
public class Entry extends EntityBase {
}
