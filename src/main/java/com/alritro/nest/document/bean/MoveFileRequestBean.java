/*
 * Holds the four string fields of a move request, set once by the constructor; the two constants
 * give the type values for a folder and for a file.
 */
package com.alritro.nest.document.bean;

/**
 * Move folder and file request body
 */
public class MoveFileRequestBean {

    public static final String OBJECT_TYPE_FOLDER = "filer";
    public static final String OBJECT_TYPE_FILE = "relation";

    String objectType;
    String id;
    String name;
    String force;

    public MoveFileRequestBean(String objectType, String id, String name, String force) {
        this.objectType = objectType;
        this.id = id;
        this.name = name;
        this.force = force;
    }
}
