package app.recharge;

/**
 * Collects ESC/POS printer command byte sequences as static arrays, each an escape byte 0x1B
 * followed by a command character and one parameter byte, meant to be written to a printer as they
 * are. Several names hold identical bytes, such as the ALT and _2 variants of the alignment and
 * print-mode arrays, so either name sends the same command.
 */
public abstract class PrinterCommands
{

    /**
     * A single line-feed byte, which advances the paper by one line.
     */
    public static byte[] LINE_FEED = { 0x0A };

    // ESC/pos printer command set

    public static final byte[] INTERNATIONAL_CHARSET_USA = { 0x1B, 'r', 0x00 };
    public static final byte[] INTERNATIONAL_CHARSET_DEFAULT = { 0x1B, 'r', 0x00 };
    public static final byte[] ALIGN_LEFT = { 0x1B, 'a', 0x00 };
    public static final byte[] ALIGN_RIGHT = { 0x1B, 'a', 0x02 };
    public static final byte[] ALIGN_CENTER = { 0x1B, 'a', 0x01 };
    /**
     * Each '!' command replaces the whole print mode, so sending this clears any emphasis or
     * double size set earlier by the same command.
     */
    public static final byte[] FONT_NORMAL = { 0x1B, '!', 0x00 };
    public static final byte[] MODE_EMPHASIZED = { 0x1B, '!', 0x08 };
    public static final byte[] MODE_DOUBLE_HEIGHT = { 0x1B, '!', 0x10 };
    public static final byte[] MODE_EMPHASIZED_ALT = { 0x1B, '!', 0x08 };
    public static final byte[] MODE_NORMAL_ALT = { 0x1B, '!', 0x00 };
    public static final byte[] MODE_DOUBLE_HEIGHT_ALT = { 0x1B, '!', 0x10 };
    public static final byte[] MODE_DOUBLE_WIDTH = { 0x1B, '!', 0x20 };



    /**
     * 0x30 combines the 0x10 of the double-height mode with the 0x20 of the double-width mode, so
     * one '!' command sets both.
     */
    public static final byte[] MODE_DOUBLE_WIDTH_HEIGHT = { 0x1B, '!', 0x30 };
public final static byte[] UNDERLINE_OFF = { 0x1B, '-', 0x00 };
    public final static byte[] UNDERLINE_THIN = { 0x1B, '-', 0x01 };
    public final static byte[] UNDERLINE_THICK = { 0x1B, '-', 0x02 };
    public final static byte[] BOLD_OFF = { 0x1B, 'E', 0x00 };
    public final static byte[] BOLD_ON = { 0x1B, 'E', 0x01 };
    public final static byte[] FONT_SELECT_H = { 0x1B, 'M', 0x48 };
    public final static byte[] FONT_SELECT_B = { 0x1B, 'M', 0x01 };

    public final static byte[] ALIGN_LEFT_ALT = { 0x1B, 'a', 0x00 };
    public final static byte[] ALIGN_CENTER_ALT = { 0x1B, 'a', 0x01 };
    public final static byte[] ALIGN_RIGHT_ALT = { 0x1B, 'a', 0x02 };



    public final static byte[] MODE_NORMAL_2 = { 0x1B, '!', 0x00 };
    public final static byte[] MODE_EMPHASIZED_2 = { 0x1B, '!', 0x08 };
    public final static byte[] MODE_DOUBLE_WIDTH_2 = { 0x1B, '!', 0x20 };
    public final static byte[] MODE_DOUBLE_HEIGHT_2 = { 0x1B, '!', 0x10 };
}
