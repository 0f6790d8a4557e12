package com.belrazo.binder.model.entity;

/** A signature field on a page of a file to sign. */
public class BinderSignatureElement extends BinderPageElement {

    public boolean isLocalSigned() {
        return super.getPropertyBoolValue("is_local_signed");
    }
}
