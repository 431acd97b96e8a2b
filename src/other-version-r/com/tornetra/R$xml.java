/*
 * Integer ID of the XML resource named preferences.
 */
package com.tornetra;

public final class R$xml {
    public static final int preferences = 2130968576;
}
