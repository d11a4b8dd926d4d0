/*
 * Serializable holder of seven string fields, with no behaviour of its own.
 */
package org.telvatix.mobile.items;

import java.io.Serializable;

public final class RenunganItem implements Serializable {
    public String id, judul, isi, penulis, ayat, publish_date, url;
}
