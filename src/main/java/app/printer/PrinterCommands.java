/*
 * Printer control byte sequences, held as public mutable static arrays shared across the app.
 * PacketBuilder overwrites the third byte of FONT_STYLE, CODE_PAGE and DOUBLE_STRIKE before
 * building each packet. Those writes are never undone, so any other code that sends these arrays
 * gets the values from the most recent packet.
 */
package app.printer;

public class PrinterCommands {

    public static byte[] INIT = {27, 64};
    public static byte[] LINE_FEED = {0x0A};
    public static byte[] FEED_DOTS = {0x1B, 0x4A, 0};
    public static byte[] FEED_LINES = {0x1B, 0x64, 0};
    public static byte[] STATUS_REQUEST = {0x1f, 0x11, 0x04};
    public static byte[] BLANK_LINES = {0x1B, 0x42, 0, 0};
    public static byte[] CUT_PAPER = {0x1d, 0x56, 0};
    public static byte[] CUT_PAPER_FEED = {0x1d, 0x56, 0x42, 0};
    public static byte[] BEEP_PULSE = {0x1B, 0x69};

    public static byte[] BOLD_ON = {0x1B, 0x6D};
    public static byte[] CHAR_SPACING = {0x1B, 0x20, 0};
    public static byte[] PRINT_MODE = {0x1B, 0x21, 0};
    /**
     * The third byte receives the width/height value computed in PacketBuilder and keeps it
     * between calls.
     */
    public static byte[] FONT_STYLE = {0x1d, 0x21, 0};
    public static byte[] BARCODE_HEIGHT = {0x1d, 0x42, 0};
    public static byte[] UNDERLINE_OFF = {0x1B, 0x56, 0};
    /**
     * The third byte receives PacketBuilder's emphasizedMode argument unchanged.
     */
    public static byte[] DOUBLE_STRIKE = {0x1B, 0x4D, 0};
    public static byte[] ALIGN_CENTER = {0x1B, 0x47, 0};
    public static byte[] EMPHASIS_ON = {0x1B, 0x45, 0};
    public static byte[] REVERSE_ON= {0x1B, 0x7B, 0};
    public static byte[] UNDERLINE_MODE = {0x1B, 0x2D, 0};
    // Kanji mode commands
    public static byte[] KANJI_MODE_ON = {0x1c, 0x2e};
    public static byte[] KANJI_MODE_OFF = {0x1c, 0x26};
    public static byte[] KANJI_FONT = {0x1c, 0x21, 0};
    public static byte[] KANJI_UNDERLINE = {0x1c, 0x2d, 0};
    public static byte[] KANJI_SPACING = {0x1c, 0x53, 0, 0};
    /**
     * The third byte receives PacketBuilder's codepage, which is already checked to be 0–255.
     * Values above 127 read as negative Java bytes but keep the same bit pattern.
     */
    public static byte[] CODE_PAGE = {0x1b, 0x74, 0};
    public static byte[] CHAR_FONT = {0x1b, 0x32};
    public static byte[] LINE_SPACING = {0x1b, 0x33, 0};
    public static byte[] ALIGN_MODE = {0x1b, 0x61, 0};
    public static byte[] BARCODE_WIDTH = {0x1d, 0x4c, 0, 0};
    public static byte[] TAB_POSITIONS = {0x1b, 0x24, 0, 0};
    public static byte[] MARGIN_LEFT = {0x1b, 0x5c, 0, 0};
    public static byte[] PAGE_WIDTH = {0x1d, 0x57, 0, 0};
    public static byte[] DRAWER_KICK = {0x10, 0x04, 0};
    public static byte[] STATUS_QUERY = {0x10, 0x14, 0, 0, 0};
    public static byte[] PAGE_MODE = {0x1b, 0x46, 0, 0, 0};
    public static byte[] PRINT_TEST = {0x1d, 0x48, 0};
    public static byte[] IMAGE_RASTER = {0x1d, 0x68, (byte) 0xa2};
    public static byte[] PRINT_BARCODE = {0x1d, 0x77, 0};
    public static byte[] BARCODE_FONT = {0x1d, 0x66, 0};
    public static byte[] HRI_POSITION = {0x1d, 0x78, 0};
    public static byte[] BARCODE_CODE= {0x1d, 0x6b, 0x41, 0x0c};
    public static byte[] PRINT_QR = {0x1b, 0x5a, 0x03, 0x03, 0x08, 0, 0};
}
