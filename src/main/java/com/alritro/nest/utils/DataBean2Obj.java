/*
 * Fills the given object's fields by reflection from a DataBean, using each declared field name as
 * the endpoint key. It returns that same object. Each field's name and value are logged as it
 * goes.
 */
package com.alritro.nest.utils;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.util.NSMeapLogger;

import java.lang.reflect.Field;

public class DataBean2Obj<T> {
    private T mClazz;
    private DataBean mBean;

    public DataBean2Obj(T clazz, DataBean bean) {
        this.mClazz = clazz;
        this.mBean = bean;
    }

    public T bean2Obj() {
        // Only fields declared on the object's runtime class are set, not inherited ones;
        // serialVersionUID is skipped.
        Field[] field = mClazz.getClass().getDeclaredFields();
        Field.setAccessible(field, true);
        for (Field f : field) {
            if (!f.getName().equals("serialVersionUID")) {
                try {
                    NSMeapLogger.e("~~~~name~~~~" + f.getName());
                    NSMeapLogger.e("~~~~value~~~~" + mBean.getEndpointValue(f.getName()));
                    // A value whose type does not fit the field throws IllegalArgumentException.
                    // That exception is printed, the field is left unchanged, and the loop moves
                    // on.
                    f.set(mClazz, mBean.getEndpointValue(f.getName()));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return mClazz;
    }

}
