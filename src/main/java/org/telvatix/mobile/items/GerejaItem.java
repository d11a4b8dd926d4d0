/*
 * Serializable record of id, klasis_id and nama_gereja; toString returns nama_gereja, so a list of
 * these shows that value.
 */
package org.telvatix.mobile.items;

import java.io.Serializable;

public final class GerejaItem implements Serializable {
    public int id, klasis_id;
    public String nama_gereja;

    @Override
    public final String toString() {
        return nama_gereja;
    }
}
