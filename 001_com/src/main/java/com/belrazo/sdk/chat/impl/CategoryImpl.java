/*
 * Exposes a UserCategory through the SDK's Category type; the default flag is also read once in
 * the constructor, while equals and hashCode defer to the wrapped category.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.sdk.chat.model.Category;

/**
 * A user category as the SDK shows it; the name is the one it had when wrapped.
 */
public class CategoryImpl implements Category {

    private final UserCategory userCategory;
    private final String name;
    private final boolean isDefault;

    public CategoryImpl(UserCategory userCategory) {
        this.userCategory = userCategory;
        this.name = userCategory.getName();
        this.isDefault = userCategory.isDefault();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isDefault() {
        return isDefault;
    }

    public UserCategory getUserCategory() {
        return userCategory;
    }

    /**
     * Equal when both wrap the same category.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CategoryImpl)) {
            return false;
        }
        // Two wrappers of equal categories are equal even if their copied names differ, since only
        // the wrapped objects are compared; hashCode matches by using that same object's hash.
        return userCategory.equals(((CategoryImpl) o).userCategory);
    }

    @Override
    public int hashCode() {
        return userCategory.hashCode();
    }

    @Override
    public String toString() {
        return "Category{name='" + name + "', isDefault=" + isDefault + '}';
    }
}
