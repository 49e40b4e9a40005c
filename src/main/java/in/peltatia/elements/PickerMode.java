package in.peltatia.elements;

/**
 * Display modes of TempraturePicker: a gradient ring, or a plain cold or hot ring with its icon.
 */
public final class PickerMode {

    /**
     * The values start at 1, so an int left at 0 is no mode.
     */
    public static final int GRADIENT = 0x01;
    public static final int COLD = 0x02;
    public static final int HOT = 0x03;

    protected PickerMode() { }

}
