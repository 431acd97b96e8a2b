/*
 * Integer IDs for layout resources. Each ID packs the package, the type and the entry: main is
 * 2130903052, which is 0x7F030000 plus 12, so all layouts share type 0x03 and differ only in the
 * entry, which runs from 0 to 18 with no gaps.
 */
package com.tornetra;

public final class R$layout {
    public static final int arrow = 2130903040;
    public static final int empty_list = 2130903041;
    public static final int item_a = 2130903050;
    public static final int list_a = 2130903051;
    public static final int main = 2130903052;
    /**
     * The fdk_ layouts form one block of entries, from 4 to 9.
     */
    public static final int fdk_nulactivity = 2130903044;
    public static final int fdk_patactivity = 2130903045;
    public static final int fdk_pwdactivity = 2130903046;
    public static final int fdk_recactivity = 2130903047;
    public static final int fdk_recactivity2 = 2130903048;
    public static final int fdk_trainactivity = 2130903049;
    public static final int passwd_dlg = 2130903054;
    public static final int passwdpin_dlg = 2130903055;
    public static final int tasker_edit = 2130903058;
    public static final int empty_view = 2130903042;
    public static final int emptylayout = 2130903043;
    public static final int menuls = 2130903053;
    public static final int pattern_dlg = 2130903056;
    public static final int star = 2130903057;
}
