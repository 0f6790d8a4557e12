package com.belrazo.binder.model.entity;

/** The signed-in user, read by the user's id. */
public class CurrentUserObject extends UserObject {
}
