/*
 * Integer ID of the only style resource listed here.
 */
package com.tornetra;

public final class R$style {
    public static final int TransLS = 2131165184;
}
