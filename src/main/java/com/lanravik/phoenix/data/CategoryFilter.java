package com.lanravik.phoenix.data;

import java.io.Serializable;
import java.util.List;

/**
 * A named filter group of a list page with its choices, read from JSON.
 */
public class CategoryFilter implements Serializable {
    public String name;
    public List<CategoryFilterItemData> items;
}
