/*
 * Wraps a single entity so it can be parceled and merged through the StatefulParcelable base. The
 * entity is written and read before the base class state. Saving to an intent and parceling both
 * require the entity to be set.
 */
package com.microblink.entities.wrapper;

import android.content.Intent;
import android.os.Parcel;

import com.microblink.parcel.StatefulParcelable;
import com.microblink.entities.Entity;

public abstract class EntityWrapper<E extends Entity> extends StatefulParcelable<EntityWrapper<E>> {

    private E entity;

    protected EntityWrapper() {
    }

    protected EntityWrapper(Parcel in) {
        readFromParcel(in);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // This must come before super.readFromParcel so the read order mirrors writeToParcel,
        // which writes the entity before the base state.
        entity = in.readParcelable(EntityWrapper.class.getClassLoader());
        super.readFromParcel(in);
    }

    @Override
    protected void mergeWith(EntityWrapper<E> other) {
        E ownEntity = this.entity;
        E otherEntity = other.entity;
        // An empty wrapper adopts the other wrapper's entity. Otherwise the other entity is handed
        // to this entity's own mergeWith, even when it is null.
        if (ownEntity == null) {
            this.entity = otherEntity;
        } else {
            ownEntity.mergeWith(otherEntity);
        }
    }

    @Override
    public void saveToIntent(Intent intent) {
        if (entity == null) {
            throw new IllegalStateException("Unable to save wrapper without entity!");
        }
        super.saveToIntent(intent);
    }

    protected E getEntity() {
        return entity;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (entity == null) {
            throw new IllegalStateException("Unable to parcelize wrapper without entity!");
        }
        dest.writeParcelable(entity, flags);
        super.writeToParcel(dest, flags);
    }
}
