/*
 * Maps animator and motion-spec names to int identifiers, one public static final field per name,
 * with the names in alphabetical order and the values rising in the same order from 0x7f020000 to
 * 0x7f020013. Most fields are constants set where they are declared, and four blank finals get
 * their values from the static block, each fitting into the same ascending sequence.
 */
package app.resources;

public final class AnimatorResources {

    public static final int design_appbar_state_list_animator = 0x7f020000;

    /**
     * Blank final with no initializer: the static block must assign it exactly once, here
     * 0x7f020001, or the class does not compile.
     */
    public static final int design_fab_hide_motion_spec;
    public static final int design_fab_show_motion_spec;

    public static final int linear_indeterminate_line1_head_interpolator = 0x7f020003;

    public static final int linear_indeterminate_line1_tail_interpolator = 0x7f020004;

    public static final int linear_indeterminate_line2_head_interpolator = 0x7f020005;

    public static final int linear_indeterminate_line2_tail_interpolator = 0x7f020006;

    public static final int mtrl_btn_state_list_anim = 0x7f020007;

    public static final int mtrl_btn_unelevated_state_list_anim = 0x7f020008;

    public static final int mtrl_card_state_list_anim = 0x7f020009;

    public static final int mtrl_chip_state_list_anim = 0x7f02000a;

    public static final int mtrl_extended_fab_change_size_collapse_motion_spec = 0x7f02000b;

    public static final int mtrl_extended_fab_change_size_expand_motion_spec = 0x7f02000c;

    public static final int mtrl_extended_fab_hide_motion_spec = 0x7f02000d;

    public static final int mtrl_extended_fab_show_motion_spec = 0x7f02000e;

    public static final int mtrl_extended_fab_state_list_animator = 0x7f02000f;

    public static final int mtrl_fab_hide_motion_spec = 0x7f020010;

    public static final int mtrl_fab_show_motion_spec = 0x7f020011;

    /**
     * These two are set in the static block, so no other class can use them as switch case labels
     * or annotation values, and every read loads the field at run time.
     */
    public static final int mtrl_fab_transformation_sheet_collapse_spec;
    public static final int mtrl_fab_transformation_sheet_expand_spec;

    // Assigned at class initialisation, so these are not compile-time constants
    static {
        design_fab_hide_motion_spec = 0x7f020001;
        design_fab_show_motion_spec = 0x7f020002;
        mtrl_fab_transformation_sheet_collapse_spec = 0x7f020012;
        mtrl_fab_transformation_sheet_expand_spec = 0x7f020013;
    }
}
