/*
 * Decides whether two UserCategory objects are the same: both must be non-null, and they match
 * when they are the same instance or share a non-empty id. Two distinct instances with an empty id
 * on either side never match.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.UserCategory;

public class UserCategoryUtil {

    public static boolean isSameCategory(UserCategory category1, UserCategory category2) {
        if(category1 == null || category2 == null){
            return false;
        }
        if(category1 == category2){
            return true;
        }

        if(org.apache.commons.lang3.StringUtils.isEmpty(category1.getId())
                || org.apache.commons.lang3.StringUtils.isEmpty(category2.getId())){
            return false;
        }

        return category1.getId().equals(category2.getId());
    }
}
