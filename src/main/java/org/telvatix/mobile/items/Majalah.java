/*
 * Serializable holder of one int id and eight strings, with no behaviour of its own.
 */
package org.telvatix.mobile.items;

import java.io.Serializable;

public final class Majalah implements Serializable {
    public int id;
    public String judul, uri, mejaredaksi, imgCoverEncoded, filename, filename2, periode, edisi;
}
