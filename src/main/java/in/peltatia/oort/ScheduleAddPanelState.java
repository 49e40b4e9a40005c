/*
 * Holds the two 1-based panel numbers; the tab listeners subtract one from them to get
 * pendingIndex 0 or 1.
 */
package in.peltatia.oort;

public final class ScheduleAddPanelState {
    public static final int FIRST_PANEL=1, SECOND_PANEL=2;
    private static final int[] PANEL_VALUES = new int[]{FIRST_PANEL, SECOND_PANEL};
    protected ScheduleAddPanelState(){

    }
}
