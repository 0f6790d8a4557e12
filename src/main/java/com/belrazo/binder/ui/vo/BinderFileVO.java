/*
 * Carries a binder file's two ids plus a sign flag through a Parcel. writeExtra writes the flag
 * after the base ids, and readExtra reads it back in the same position. copyFrom sets the flag
 * when the file is a SignatureFile, and the caller uses it to choose between toBinderFile and
 * toSignatureFile, each of which makes a new entity carrying only the ids.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.SignatureFile;

/**
 * A file of a binder handed between screens by its ids; a file to sign says so.
 */
public class BinderFileVO extends EntityVO {

    private boolean signFile;

    public static final Creator<BinderFileVO> CREATOR = new Creator<BinderFileVO>() {
        @Override
        public BinderFileVO createFromParcel(Parcel in) {
            return readFrom(new BinderFileVO(), in);
        }

        @Override
        public BinderFileVO[] newArray(int size) {
            return new BinderFileVO[size];
        }
    };

    @Override
    protected void readExtra(Parcel in) {
        // The boolean travels as an int: 1 for true, 0 for false; any nonzero value reads back as
        // true.
        signFile = in.readInt() != 0;
    }

    @Override
    protected void writeExtra(Parcel out) {
        out.writeInt(signFile ? 1 : 0);
    }

    public BinderFileVO copyFrom(BinderFile file) {
        copyIds(file);
        signFile = file instanceof SignatureFile;
        return this;
    }

    public boolean isSignFile() {
        return signFile;
    }

    public void setSignFile(boolean signFile) {
        this.signFile = signFile;
    }

    public BinderFile toBinderFile() {
        return fill(new BinderFile());
    }

    public SignatureFile toSignatureFile() {
        return fill(new SignatureFile());
    }
}
