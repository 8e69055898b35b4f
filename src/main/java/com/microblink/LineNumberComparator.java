/*
 * Orders products by ascending line number, with null products first.
 */
package com.microblink;

import com.microblink.core.Product;

import androidx.annotation.Nullable;

import java.util.Comparator;

public class LineNumberComparator implements Comparator<Product> {

    @Override
    public int compare(@Nullable Product product1, @Nullable Product product2) {
        if (product1 == null) return product2 == null ? 0 : -1;
        if (product2 == null) return 1;

        return (product1.line() - product2.line());
    }

}
