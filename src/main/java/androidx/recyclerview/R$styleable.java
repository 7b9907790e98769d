/*
 * Holds integer arrays of attribute identifiers for styled attribute lookups, plus index constants
 * that name positions in the RecyclerView array.
 */
package androidx.recyclerview;

public final class R$styleable {
    public static final int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130903084, 2130903579};
    public static final int[] FontFamily = {2130903481, 2130903482, 2130903483, 2130903484, 2130903485, 2130903486, 2130903487};
    public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903479, 2130903488, 2130903489, 2130903490, 2130904103};
    public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] GradientColorItem = {16843173, 16844052};
    /**
     * The RecyclerView_* constants below index this twelve-entry array, and each index from 0 to
     * 11 appears exactly once; for example, RecyclerView_layoutManager is 8, which selects the
     * ninth entry.
     */
    public static final int[] RecyclerView = {16842948, 16842987, 16842993, 2130903444, 2130903445, 2130903446, 2130903447, 2130903448, 2130903587, 2130903852, 2130903894, 2130903905};
    /**
     * The constants are listed alphabetically, not in index order, so orientation (index 0)
     * appears after clipToPadding (index 1).
     */
    public static final int RecyclerView_android_clipToPadding = 1;
    public static final int RecyclerView_android_descendantFocusability = 2;
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_fastScrollEnabled = 3;
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    public static final int RecyclerView_layoutManager = 8;
    public static final int RecyclerView_reverseLayout = 9;
    public static final int RecyclerView_spanCount = 10;
    public static final int RecyclerView_stackFromEnd = 11;
}
