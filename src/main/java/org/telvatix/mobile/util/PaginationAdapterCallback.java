/*
 * Lets an adapter ask its owner to retry loading a page that failed.
 */
package org.telvatix.mobile.util;

public interface PaginationAdapterCallback {
    void retryPageLoad();
}
