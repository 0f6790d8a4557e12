package com.belrazo.binder.model.entity;

/**
 * The page shared in a meet.
 */
public class SharingPage extends EntityBase {
}
