// Stands in for the grid library's item model: one cell of a grouped RecyclerView list (view type, group id, payload object).
package com.dalbezo.cj.view.model;

public class ItemBean {
    private String id;
    private String text;
    /** One of RecyclerListAdapter's ITEM_VIEW_TYPE_* values; an item whose type is not set is a plain item. */
    private int type = com.dalbezo.cj.view.adapter.RecyclerListAdapter.ITEM_VIEW_TYPE_ITEM;
    /** Id of the group the item belongs to. */
    private String pID;
    private Object object;
    private int sec;
    private String showMode;
    /** Whether the item may be moved by the user. */
    private boolean move = true;

    public ItemBean() {
    }

    public ItemBean(int type, Object object) {
        this.type = type;
        this.object = object;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getpID() {
        return pID;
    }

    public void setpID(String pID) {
        this.pID = pID;
    }

    public Object getObject() {
        return object;
    }

    public void setObjects(Object object) {
        this.object = object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public int getSec() {
        return sec;
    }

    public void setSec(int sec) {
        this.sec = sec;
    }

    public String getShowMode() {
        return showMode;
    }

    public void setShowMode(String showMode) {
        this.showMode = showMode;
    }

    public boolean isMove() {
        return move;
    }

    public void setMove(boolean move) {
        this.move = move;
    }

    public void setMovable(boolean movable) {
        this.move = movable;
    }
}
