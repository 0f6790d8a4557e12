package com.belrazo.binder.model.entity;

/**
 * A desktop agent of the user (a computer whose folders the user can browse).
 */
public class XeAgent extends EntityBase {
}
