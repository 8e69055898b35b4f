/*
 * Supplies the category header layout for the tile, and leaves all binding and the deep-link
 * router to the section header superclass.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import com.melmetro.app.R;
import com.melmetro.app.url.DeepLinkRouter;

public class CategoryHeaderConfigurator extends SectionHeaderConfigurator {
    public CategoryHeaderConfigurator(DeepLinkRouter deepLinkRouter) {
        super(deepLinkRouter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.category_header;
    }
}
