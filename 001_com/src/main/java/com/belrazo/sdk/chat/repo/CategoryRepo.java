/*
 * Declares getList again from BaseRepo and adds fetch, create, rename and delete, each answering
 * through an ApiCallback instead of returning a value.
 */
package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

import java.util.List;

/**
 * The user's chat categories.
 */
public interface CategoryRepo extends BaseRepo<Category> {

    /**
     * The categories known now, without asking the server.
     */
    List<Category> getList();

    /**
     * Answers the category list asynchronously, unlike getList, which returns at once.
     */
    void fetchCategories(ApiCallback<List<Category>> callback);

    void createCategory(String name, ApiCallback<Category> callback);

    void updateCategoryName(Category category, String name, ApiCallback<Void> callback);

    void deleteCategory(Category category, ApiCallback<Void> callback);
}
