/*
 * Serializable holder of eight string fields, with no behaviour of its own.
 */
package org.telvatix.mobile.items;

import java.io.Serializable;

public final class InfojemaatItem implements Serializable {
    public String infoId, infoJudul, infoIsi, infoImage, infoUri, infoWaktu, infoImgEncode, infoChurch;
}
