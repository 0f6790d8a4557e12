/*
 * Base Parcelable for the VO classes. writeToParcel writes the item id, then the object id, then
 * whatever a subclass adds in writeExtra, and readFrom reads them back in the same order into a
 * fresh instance. Each subclass CREATOR calls readFrom with its own type, copyIds takes both ids
 * from an entity, and fill stamps them onto a newly made one.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.EntityBase;

/**
 * What a screen hands on about an entity of the chat engine: its object id (the binder or user it
 * lives in) and its item id. The receiving screen makes the entity again from them.
 */
public class EntityVO implements Parcelable {

    protected String itemId;
    protected String objectId;

    public static final Creator<EntityVO> CREATOR = new Creator<EntityVO>() {
        @Override
        public EntityVO createFromParcel(Parcel in) {
            return readFrom(new EntityVO(), in);
        }

        @Override
        public EntityVO[] newArray(int size) {
            return new EntityVO[size];
        }
    };

    /**
     * The read order must mirror writeToParcel exactly. A subclass that writes extra fields must
     * read them in readExtra in the same order, or every later value is misread.
     */
    protected static <T extends EntityVO> T readFrom(T vo, Parcel in) {
        vo.itemId = in.readString();
        vo.objectId = in.readString();
        vo.readExtra(in);
        return vo;
    }

    protected void readExtra(Parcel in) {
    }

    protected void writeExtra(Parcel out) {
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    protected void copyIds(EntityBase entity) {
        // A null entity leaves both ids unchanged.
        if (entity != null) {
            itemId = entity.getId();
            objectId = entity.getObjectId();
        }
    }

    /**
     * Both ids are copied as they are, nulls included, and the entity passed in is returned, so
     * callers can write fill(new X()).
     */
    protected <E extends EntityBase> E fill(E entity) {
        entity.setId(itemId);
        entity.setObjectId(objectId);
        return entity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemId);
        dest.writeString(objectId);
        writeExtra(dest);
    }
}
