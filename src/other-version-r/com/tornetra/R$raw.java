/*
 * Integer IDs for raw resources, packed as package 0x7F and type 0x05, with entries 0 to 5.
 */
package com.tornetra;

public final class R$raw {
    public static final int data_a2 = 2131034112;
    public static final int lc = 2131034114;
    public static final int m68 = 2131034116;
    public static final int test = 2131034117;
    public static final int ed3s = 2131034113;
    public static final int lc2 = 2131034115;
}
