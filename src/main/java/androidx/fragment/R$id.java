/*
 * Declares constant integer ids for three view tags in the fragment package, each set once when
 * the class first loads.
 */
package androidx.fragment;

public final class R$id {
    public static final int fragment_container_view_tag;
    public static final int special_effects_controller_view_tag;
    public static final int visible_removing_fragment_view_tag;

    static {
        fragment_container_view_tag = 0x7f0a02a6;
        special_effects_controller_view_tag = 0x7f0a05ad;
        visible_removing_fragment_view_tag = 0x7f0a0634;
    }
}
