package com.belrazo.binder.model.entity;

/**
 * A contact of the signed-in user (object id: the user's id).
 */
public class UserContact extends UserObject {
}
