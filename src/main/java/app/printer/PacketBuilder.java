/*
 * Builds one byte packet for printing text. It writes the size, code-page and emphasis values into
 * the shared PrinterCommands arrays, then joins those commands and the encoded text in order. It
 * returns null if the code page is outside 0–255, the text is null or empty, or the charset is
 * unsupported.
 */
package app.printer;

import app.util.ByteArrays;

import java.io.UnsupportedEncodingException;

public class PacketBuilder {

    public static byte[] buildPacket(String text, String charset, int codepage, int widthMultiplier, int heightMultiplier, int emphasizedMode) {
        if (((codepage < 0) || (codepage > 255))
                || ((text == null) || ("".equals(text)))
                || (text.length() < 1)) {
            return null;
        }
        byte[] content;
        try {
            content = text.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        // ширина в старшем полубайте, высота в младшем
        PrinterCommands.FONT_STYLE[2] = (byte) (new byte[]{0, 16, 32, 48}[widthMultiplier] + new byte[]{0, 1, 2, 3}[heightMultiplier]);
        // These writes change the static arrays in place, so the values remain for any later user
        // of PrinterCommands.
        PrinterCommands.CODE_PAGE[2] = (byte) codepage;
        PrinterCommands.DOUBLE_STRIKE[2] = (byte) emphasizedMode;

        byte[] senddata;
        if (codepage == 0x00) {
            senddata = ByteArrays.concat(new byte[][]{PrinterCommands.FONT_STYLE, PrinterCommands.CODE_PAGE,
                    PrinterCommands.KANJI_MODE_OFF, PrinterCommands.DOUBLE_STRIKE, content});
        } else {
            senddata = ByteArrays.concat(new byte[][]{PrinterCommands.FONT_STYLE, PrinterCommands.CODE_PAGE,
                    PrinterCommands.KANJI_MODE_ON, PrinterCommands.DOUBLE_STRIKE, content});
        }
        return senddata;
    }
}
