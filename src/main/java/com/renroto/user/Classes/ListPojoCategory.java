/*
 * Holds one category entry as four strings set by the constructor. There are getters for all but
 * value, and no setters.
 */
package com.renroto.user.Classes;

public class ListPojoCategory {
    String category, categoryimage, value, min;

    public ListPojoCategory(String category, String categoryimage, String value, String min) {
        this.category = category;
        this.categoryimage = categoryimage;
        this.value = value;
        this.min = min;
    }

    public String getcategory() {
        return category;
    }

    public String getcategoryimage() {
        return categoryimage;
    }

    public String getmin() {
        return min;
    }
}
