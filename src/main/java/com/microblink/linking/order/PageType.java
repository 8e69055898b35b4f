/*
 * Enumerates seven page kinds; getAllPages builds a fresh array of them on each call, in
 * declaration order, the same order values() gives, so a caller may change its copy freely.
 */
package com.microblink.linking.order;

@Deprecated
public enum PageType {
    UNKNOWN,
    ORDER_HISTORY,
    PRODUCT,
    LOGIN,
    VERIFICATION_NEEDED,
    ENTER_CODE,
    ORDER_DETAILS;

    public static PageType[] getAllPages() {
        return new PageType[]{
                UNKNOWN,
                ORDER_HISTORY,
                PRODUCT,
                LOGIN,
                VERIFICATION_NEEDED,
                ENTER_CODE,
                ORDER_DETAILS
        };
    }
}
