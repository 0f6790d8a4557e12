package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

/** A signature field on a page of a file to sign. */
public class BinderSignatureElement extends BinderPageElement {

    /** Set by the page before it signs the field; the core's state until then. */
    private Boolean localSigned;

    public boolean isLocalSigned() {
        return localSigned != null ? localSigned : super.getPropertyBoolValue("is_local_signed");
    }

    public void setLocalSigned(boolean localSigned) {
        this.localSigned = localSigned;
    }

    /** Signed and submitted by its signee. */
    public boolean isSigned() {
        return super.getPropertyBoolValue("is_signed");
    }

    /** The signee the field is assigned to; null while it is assigned to nobody. */
    public BinderSignee getSignee() {
        String signeeId = super.getProperty("signee");
        if (StringUtils.isEmpty(signeeId)) {
            return null;
        }
        BinderSignee signee = new BinderSignee();
        signee.setObjectId(mObjectId);
        signee.setId(signeeId);
        return signee;
    }
}
