/*
 * Holds a flat table of named int constants with no methods and no mutable state; code elsewhere
 * reads a field by name to get its fixed number. Each static final field with a literal
 * initializer is a compile-time constant, inlined into the classes that read it, so those classes
 * must be recompiled for an edited value to take effect. No two fields here share a value, and
 * none of these values appears in DrawableResources: its largest value is 2130837903, while the
 * smallest here is 2131099651.
 */
package dk.ixmerex.android.util;

public final class ViewIdResources {
    /**
     * Declaration order does not follow numeric order; ControlButtons 2131099750 is declared
     * before DateTimeDialog 2131099748. Reordering lines changes no value.
     */
    public static final int ControlButtons = 2131099750;

    public static final int DateTimeDialog = 2131099748;

    public static final int ResetDateTime = 2131099752;

    public static final int SetDateTime = 2131099751;

    public static final int CancelDialog = 2131099753;

    public static final int DateTimePicker = 2131099749;

    public static final int DateTimePickerVS = 2131099758;

    public static final int SwitchToDate = 2131099756;

    public static final int SwitchToTime = 2131099757;

    public static final int DatePicker = 2131099754;

    /**
     * TimePicker's 2131099850 lies outside the unbroken run 2131099748 to 2131099771 that holds
     * the names from ControlButtons through expandButton.
     */
    public static final int TimePicker = 2131099850;

    public static final int ViewSwitchButtons = 2131099755;

    public static final int btn_left = 2131099765;

    public static final int btn_middle = 2131099766;

    public static final int btn_right = 2131099767;

    public static final int btn_dismiss = 2131099768;

    public static final int txt_header = 2131099761;

    public static final int txt_body = 2131099762;

    public static final int edittxt_msg = 2131099763;

    public static final int content = 2131099760;

    public static final int panelContent = 2131099770;

    public static final int webview = 2131099769;

    public static final int details_table = 2131099759;

    public static final int buttonBar = 2131099764;

    public static final int expandButton = 2131099771;

    /**
     * From here on the values come from 2131099651 to 2131099713. none 2131099651 and normal
     * 2131099652 are the two smallest values in the class, and 2131099653 to 2131099655 belong to
     * no field.
     */
    public static final int none = 2131099651;

    public static final int normal = 2131099652;

    public static final int split_action_bar = 2131099684;

    public static final int edit_query = 2131099702;

    public static final int search_mag_icon = 2131099707;

    public static final int radio = 2131099701;

    public static final int expand_activities_button = 2131099692;

    /**
     * DrawableResources declares a field with this same name but the value 2130837620. Callers
     * that need both must qualify the name with the class name.
     */
    public static final int checkbox = 2131099699;

    public static final int shortcut = 2131099700;

    public static final int search_voice_btn = 2131099713;

    public static final int search_close_btn = 2131099710;

    public static final int search_src_text = 2131099709;

    public static final int search_plate = 2131099708;

    public static final int search_bar = 2131099703;

    public static final int dialog = 2131099669;

    public static final int search_go_btn = 2131099712;

    public static final int always = 2131099666;

    public static final int submit_area = 2131099711;

    public static final int never = 2131099664;

    public static final int search_badge = 2131099704;

    public static final int ifRoom = 2131099665;

    public static final int search_button = 2131099705;

    public static final int showHome = 2131099659;

    public static final int showTitle = 2131099661;

    public static final int listMode = 2131099656;

    public static final int useLogo = 2131099658;

    public static final int showCustom = 2131099662;

    public static final int disableHome = 2131099663;

    public static final int homeAsUp = 2131099660;

    public static final int tabMode = 2131099657;

    public static final int withText = 2131099667;

    public static final int top_action_bar = 2131099686;

    public static final int dropdown = 2131099670;

    public static final int home = 2131099674;

    public static final int collapseActionView = 2131099668;

    public static final int beginning = 2131099671;

    public static final int expanded_menu = 2131099698;

    public static final int middle = 2131099672;

    public static final int action_mode_close_button = 2131099690;

    public static final int end = 2131099673;

    public static final int search_edit_frame = 2131099706;

    public static final int action_menu_presenter = 2131099677;

    public static final int action_menu_divider = 2131099676;

    public static final int activity_chooser_view_content = 2131099691;

    public static final int action_bar_activity_content = 2131099675;

    public static final int up = 2131099687;

    public static final int action_bar_subtitle = 2131099689;

    public static final int action_bar_title = 2131099688;

    public static final int progress_horizontal = 2131099679;

    public static final int icon = 2131099696;

    public static final int action_bar = 2131099682;

    public static final int title = 2131099697;

    public static final int action_bar_overlay_layout = 2131099685;

    public static final int default_activity_button = 2131099694;

    public static final int progress_circular = 2131099678;

    public static final int action_bar_root = 2131099680;

    public static final int action_context_bar = 2131099683;

    public static final int action_bar_container = 2131099681;

    public static final int list_item = 2131099695;

    public static final int image = 2131099693;

    /**
     * The last two fields take 2131099829 and 2131099830, well above the 2131099713 that tops the
     * preceding group.
     */
    public static final int list_icon = 2131099829;
    public static final int subtitle = 2131099830;
}
