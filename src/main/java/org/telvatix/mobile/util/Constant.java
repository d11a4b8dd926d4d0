/*
 * Holds the logged-in User in a static field shared across the process.
 */
package org.telvatix.mobile.util;

import java.io.Serializable;

import org.telvatix.mobile.items.User;

public final class Constant implements Serializable{
    public static User sessionUser;
}
