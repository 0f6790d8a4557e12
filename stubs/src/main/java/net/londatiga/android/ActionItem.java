// Stand-in for QuickAction's ActionItem (no Maven artifact): an action's id and the string resource of its title.
package net.londatiga.android;

public class ActionItem {

    private final int actionId;
    private final int titleResId;

    public ActionItem(int actionId, int titleResId) {
        this.actionId = actionId;
        this.titleResId = titleResId;
    }

    /** The action's id. */
    public int b() {
        return actionId;
    }

    /** The string resource of the action's title. */
    public int c() {
        return titleResId;
    }
}
