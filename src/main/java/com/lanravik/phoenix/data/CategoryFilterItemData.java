package com.lanravik.phoenix.data;

import java.io.Serializable;

/**
 * One filter choice: its label, the page url it leads to, and whether it is the active one.
 */
public class CategoryFilterItemData implements Serializable {
    public String name;
    public String url;
    public boolean selected;
}
