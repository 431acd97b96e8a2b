/*
 * Integer IDs for array resources. Each list has a matching _values array whose ID is one higher,
 * for example lockcolor 2131230728 and lockcolor_values 2131230729, and the IDs must match the
 * resource table packaged with the app.
 */
package com.tornetra;

public final class R$array {
    public static final int lockcolor = 2131230728;
    public static final int lockcolor_values = 2131230729;
    public static final int lockdelay = 2131230722;
    public static final int lockdelay_values = 2131230723;
    public static final int security = 2131230720;
    public static final int recto = 2131230724;
    public static final int recto_values = 2131230725;
    public static final int security_values = 2131230721;
    public static final int userrotate = 2131230726;
    public static final int userrotate_values = 2131230727;
}
