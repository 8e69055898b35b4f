/*
 * Keeps all no-content tile behaviour from its parent and changes only the layout, to the
 * horizontal variant.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;

import com.melmetro.app.R;

public class HorizontalNoContentConfigurator extends NoContentViewHolderConfigurator {

    public HorizontalNoContentConfigurator(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.horizontal_no_content_tile;
    }
}
