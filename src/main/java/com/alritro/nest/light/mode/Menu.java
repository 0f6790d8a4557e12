/*
 * Plain data model with public fields only: a menu entry that holds a list of nested Item entries.
 */
package com.alritro.nest.light.mode;

import java.util.List;

public class Menu {
    public String method;
    public String name;
    public boolean visible;
    public int ho;
    public List<Item> items;

    public static class Item{
        public String method;
        public String name;
    }
}
