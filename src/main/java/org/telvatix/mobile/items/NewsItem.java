/*
 * Serializable holder of nine string fields for a news entry and its category, with no behaviour
 * of its own.
 */
package org.telvatix.mobile.items;

import java.io.Serializable;

public final class NewsItem implements Serializable {
    public String newsId, newsJudul, newsIsi, newsImage, newsUri, newsWaktu, newsImgEncode, catId, catName;
}
