package app.customization;

import app.layout.style.ColorPair;
import app.layout.style.Metrics;
import app.platform.ui.base.services.DeviceMetrics;
import app.session.engine.Resolver;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The customized colors of the layout and of the buttons. The layout has 91 colors, stored as
 * record 41 (91 big-endian ints), and the buttons five color pairs, stored as record 39 (per pair
 * two ints and a weight byte), as CustomizationManager writes them. Each layout color belongs to one
 * customization id: the ids in ascending order are the slots 0 to 90, so id 514 is slot 0, 515 slot
 * 1 and so on. A color of -1 is not customized.
 *
 * As the screens' Metrics (CustomizationManager.styleDefaults) it hands each view the color of its
 * role: the four ColorPair getters are the pairs 502, 505, 508 and 511, defaultEdges is 532, and an
 * int color reads its slot where the customization id of that role is known, else the default of
 * the role. A slot that is not customized gives the default too, never -1.
 */
public class IconLayoutSettings extends DeviceMetrics
{
    public static final int COLOR_COUNT = 91;
    public static final int PAIR_COUNT = 5;

    /** The default colors of the roles: ThemeProvider's text and ThemePalette's light and dark. */
    public static final int TEXT = 0xFF333333;
    public static final int BACKGROUND = 0xFFF5F5F5;
    public static final int DARK = 0xFF707071;
    /** Item and input backgrounds. */
    public static final int WHITE = 0xFFFFFFFF;
    /** Header rows, title bars and pressed menu items, under dark text. */
    public static final int HEADER = 0xFFE0E0E0;
    /** Separators and grid lines, and the finer grid lines. */
    public static final int SEPARATOR = 0xFFD0D0D0;
    public static final int SUB_SEPARATOR = 0xFFEEEEEE;
    /** Today, the current time, the slider and marks: apart from text and lines. */
    public static final int ACCENT = 0xFF1976D2;
    /** Selected, pressed and highlighted backgrounds, under dark text. */
    public static final int SELECTION = 0xFFBBDEFB;

    /** Slot of id 553, the header separator's color (its weight and style are ids 554 and 555). */
    public static final int SLOT_SEPARATOR = 22;

    public final int[] colors = new int[COLOR_COUNT];
    public final ColorPair[] colorPairs = new ColorPair[PAIR_COUNT];
    public final Resolver resolver;
    public final boolean linear;

    public IconLayoutSettings(byte[] layoutData, byte[] buttonData, Resolver resolver, boolean linear)
    {
        this.resolver = resolver;
        this.linear = linear;
        setLayoutSettings(layoutData);
        setIconSettings(buttonData);
    }

    /** Takes the 91 layout colors from the stored record, or resets them when there is none. */
    public void setLayoutSettings(byte[] data)
    {
        for (int i = 0; i < COLOR_COUNT; i++)
        {
            colors[i] = -1;
        }
        if (data != null)
        {
            try
            {
                DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
                for (int i = 0; i < COLOR_COUNT; i++)
                {
                    colors[i] = input.readInt();
                }
            }
            catch (IOException e)
            {
                // A short record keeps the colors it had; the rest stay not customized.
            }
        }
    }

    /** Takes the five button color pairs from the stored record, or resets them when there is none. */
    public void setIconSettings(byte[] data)
    {
        for (int i = 0; i < PAIR_COUNT; i++)
        {
            colorPairs[i] = new ColorPair(0xFFFFFF, -1, (byte) 0, linear);
        }
        if (data != null)
        {
            try
            {
                DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
                for (int i = 0; i < PAIR_COUNT; i++)
                {
                    int first = input.readInt();
                    int second = input.readInt();
                    byte weight = input.readByte();
                    colorPairs[i] = new ColorPair(first, second, weight, linear);
                }
            }
            catch (IOException e)
            {
                // A short record keeps the pairs it had.
            }
        }
    }

    public int getColorAt(int slot)
    {
        return colors[slot];
    }

    /** A layout value by its slot, as the screens read it. */
    public int getLayoutValue(int slot)
    {
        return colors[slot];
    }

    public ColorPair getColorPair502()
    {
        return colorPairs[0];
    }

    public ColorPair getColorPair505()
    {
        return colorPairs[1];
    }

    public ColorPair getColorPair508()
    {
        return colorPairs[2];
    }

    public ColorPair getColorPair511()
    {
        return colorPairs[3];
    }

    public ColorPair getColorPair532()
    {
        return colorPairs[4];
    }

    public int getColor514()
    {
        return colors[0];
    }

    public void setColor514(int color)
    {
        colors[0] = color;
    }

    public int getColor515()
    {
        return colors[1];
    }

    public void setColor515(int color)
    {
        colors[1] = color;
    }

    public int getColor516()
    {
        return colors[2];
    }

    public void setColor516(int color)
    {
        colors[2] = color;
    }

    public int getColor517()
    {
        return colors[3];
    }

    public void setColor517(int color)
    {
        colors[3] = color;
    }

    public int getColor518()
    {
        return colors[4];
    }

    public void setColor518(int color)
    {
        colors[4] = color;
    }

    public int getColor519()
    {
        return colors[5];
    }

    public void setColor519(int color)
    {
        colors[5] = color;
    }

    public int getColor520()
    {
        return colors[6];
    }

    public void setColor520(int color)
    {
        colors[6] = color;
    }

    public int getColor521()
    {
        return colors[7];
    }

    public void setColor521(int color)
    {
        colors[7] = color;
    }

    public int getColor522()
    {
        return colors[8];
    }

    public void setColor522(int color)
    {
        colors[8] = color;
    }

    public int getColor523()
    {
        return colors[9];
    }

    public void setColor523(int color)
    {
        colors[9] = color;
    }

    public int getColor524()
    {
        return colors[10];
    }

    public void setColor524(int color)
    {
        colors[10] = color;
    }

    public int getColor525()
    {
        return colors[11];
    }

    public void setColor525(int color)
    {
        colors[11] = color;
    }

    public int getColor526()
    {
        return colors[12];
    }

    public void setColor526(int color)
    {
        colors[12] = color;
    }

    public int getColor527()
    {
        return colors[13];
    }

    public void setColor527(int color)
    {
        colors[13] = color;
    }

    public int getColor528()
    {
        return colors[14];
    }

    public void setColor528(int color)
    {
        colors[14] = color;
    }

    public int getColor529()
    {
        return colors[15];
    }

    public void setColor529(int color)
    {
        colors[15] = color;
    }

    public int getColor530()
    {
        return colors[16];
    }

    public void setColor530(int color)
    {
        colors[16] = color;
    }

    public int getColor531()
    {
        return colors[17];
    }

    public void setColor531(int color)
    {
        colors[17] = color;
    }

    public int getColor537()
    {
        return colors[18];
    }

    public void setColor537(int color)
    {
        colors[18] = color;
    }

    public int getColor538()
    {
        return colors[19];
    }

    public void setColor538(int color)
    {
        colors[19] = color;
    }

    public int getColor540()
    {
        return colors[20];
    }

    public void setColor540(int color)
    {
        colors[20] = color;
    }

    public int getColor552()
    {
        return colors[21];
    }

    public void setColor552(int color)
    {
        colors[21] = color;
    }

    public int getColor553()
    {
        return colors[22];
    }

    public void setColor553(int color)
    {
        colors[22] = color;
    }

    public int getColor556()
    {
        return colors[23];
    }

    public void setColor556(int color)
    {
        colors[23] = color;
    }

    public int getColor559()
    {
        return colors[24];
    }

    public void setColor559(int color)
    {
        colors[24] = color;
    }

    public int getColor560()
    {
        return colors[25];
    }

    public void setColor560(int color)
    {
        colors[25] = color;
    }

    public int getColor564()
    {
        return colors[26];
    }

    public void setColor564(int color)
    {
        colors[26] = color;
    }

    public int getColor580()
    {
        return colors[27];
    }

    public void setColor580(int color)
    {
        colors[27] = color;
    }

    public int getColor581()
    {
        return colors[28];
    }

    public void setColor581(int color)
    {
        colors[28] = color;
    }

    public int getColor582()
    {
        return colors[29];
    }

    public void setColor582(int color)
    {
        colors[29] = color;
    }

    public int getColor583()
    {
        return colors[30];
    }

    public void setColor583(int color)
    {
        colors[30] = color;
    }

    public int getColor584()
    {
        return colors[31];
    }

    public void setColor584(int color)
    {
        colors[31] = color;
    }

    public int getColor585()
    {
        return colors[32];
    }

    public void setColor585(int color)
    {
        colors[32] = color;
    }

    public int getColor586()
    {
        return colors[33];
    }

    public void setColor586(int color)
    {
        colors[33] = color;
    }

    public int getColor587()
    {
        return colors[34];
    }

    public void setColor587(int color)
    {
        colors[34] = color;
    }

    public int getColor588()
    {
        return colors[35];
    }

    public void setColor588(int color)
    {
        colors[35] = color;
    }

    public int getColor589()
    {
        return colors[36];
    }

    public void setColor589(int color)
    {
        colors[36] = color;
    }

    public int getColor591()
    {
        return colors[37];
    }

    public void setColor591(int color)
    {
        colors[37] = color;
    }

    public int getColor592()
    {
        return colors[38];
    }

    public void setColor592(int color)
    {
        colors[38] = color;
    }

    public int getColor593()
    {
        return colors[39];
    }

    public void setColor593(int color)
    {
        colors[39] = color;
    }

    public int getColor596()
    {
        return colors[40];
    }

    public void setColor596(int color)
    {
        colors[40] = color;
    }

    public int getColor1005()
    {
        return colors[41];
    }

    public void setColor1005(int color)
    {
        colors[41] = color;
    }

    public int getColor1006()
    {
        return colors[42];
    }

    public void setColor1006(int color)
    {
        colors[42] = color;
    }

    public int getColor1007()
    {
        return colors[43];
    }

    public void setColor1007(int color)
    {
        colors[43] = color;
    }

    public int getColor1019()
    {
        return colors[44];
    }

    public void setColor1019(int color)
    {
        colors[44] = color;
    }

    public int getColor1023()
    {
        return colors[45];
    }

    public void setColor1023(int color)
    {
        colors[45] = color;
    }

    public int getColor1024()
    {
        return colors[46];
    }

    public void setColor1024(int color)
    {
        colors[46] = color;
    }

    public int getColor1025()
    {
        return colors[47];
    }

    public void setColor1025(int color)
    {
        colors[47] = color;
    }

    public int getColor1026()
    {
        return colors[48];
    }

    public void setColor1026(int color)
    {
        colors[48] = color;
    }

    public int getColor1027()
    {
        return colors[49];
    }

    public void setColor1027(int color)
    {
        colors[49] = color;
    }

    public int getColor1028()
    {
        return colors[50];
    }

    public void setColor1028(int color)
    {
        colors[50] = color;
    }

    public int getColor1029()
    {
        return colors[51];
    }

    public void setColor1029(int color)
    {
        colors[51] = color;
    }

    public int getColor1200()
    {
        return colors[52];
    }

    public void setColor1200(int color)
    {
        colors[52] = color;
    }

    public int getColor1201()
    {
        return colors[53];
    }

    public void setColor1201(int color)
    {
        colors[53] = color;
    }

    public int getColor1202()
    {
        return colors[54];
    }

    public void setColor1202(int color)
    {
        colors[54] = color;
    }

    public int getColor1203()
    {
        return colors[55];
    }

    public void setColor1203(int color)
    {
        colors[55] = color;
    }

    public int getColor1204()
    {
        return colors[56];
    }

    public void setColor1204(int color)
    {
        colors[56] = color;
    }

    public int getColor1205()
    {
        return colors[57];
    }

    public void setColor1205(int color)
    {
        colors[57] = color;
    }

    public int getColor1206()
    {
        return colors[58];
    }

    public void setColor1206(int color)
    {
        colors[58] = color;
    }

    public int getColor1207()
    {
        return colors[59];
    }

    public void setColor1207(int color)
    {
        colors[59] = color;
    }

    public int getColor1208()
    {
        return colors[60];
    }

    public void setColor1208(int color)
    {
        colors[60] = color;
    }

    public int getColor1209()
    {
        return colors[61];
    }

    public void setColor1209(int color)
    {
        colors[61] = color;
    }

    public int getColor1210()
    {
        return colors[62];
    }

    public void setColor1210(int color)
    {
        colors[62] = color;
    }

    public int getColor1211()
    {
        return colors[63];
    }

    public void setColor1211(int color)
    {
        colors[63] = color;
    }

    public int getColor1212()
    {
        return colors[64];
    }

    public void setColor1212(int color)
    {
        colors[64] = color;
    }

    public int getColor1223()
    {
        return colors[65];
    }

    public void setColor1223(int color)
    {
        colors[65] = color;
    }

    public int getColor1224()
    {
        return colors[66];
    }

    public void setColor1224(int color)
    {
        colors[66] = color;
    }

    public int getColor1225()
    {
        return colors[67];
    }

    public void setColor1225(int color)
    {
        colors[67] = color;
    }

    public int getColor1226()
    {
        return colors[68];
    }

    public void setColor1226(int color)
    {
        colors[68] = color;
    }

    public int getColor1227()
    {
        return colors[69];
    }

    public void setColor1227(int color)
    {
        colors[69] = color;
    }

    public int getColor1228()
    {
        return colors[70];
    }

    public void setColor1228(int color)
    {
        colors[70] = color;
    }

    public int getColor1229()
    {
        return colors[71];
    }

    public void setColor1229(int color)
    {
        colors[71] = color;
    }

    public int getColor1230()
    {
        return colors[72];
    }

    public void setColor1230(int color)
    {
        colors[72] = color;
    }

    public int getColor1231()
    {
        return colors[73];
    }

    public void setColor1231(int color)
    {
        colors[73] = color;
    }

    public int getColor1232()
    {
        return colors[74];
    }

    public void setColor1232(int color)
    {
        colors[74] = color;
    }

    public int getColor1233()
    {
        return colors[75];
    }

    public void setColor1233(int color)
    {
        colors[75] = color;
    }

    public int getColor1234()
    {
        return colors[76];
    }

    public void setColor1234(int color)
    {
        colors[76] = color;
    }

    public int getColor1235()
    {
        return colors[77];
    }

    public void setColor1235(int color)
    {
        colors[77] = color;
    }

    public int getColor1236()
    {
        return colors[78];
    }

    public void setColor1236(int color)
    {
        colors[78] = color;
    }

    public int getColor1237()
    {
        return colors[79];
    }

    public void setColor1237(int color)
    {
        colors[79] = color;
    }

    public int getColor1238()
    {
        return colors[80];
    }

    public void setColor1238(int color)
    {
        colors[80] = color;
    }

    public int getColor1239()
    {
        return colors[81];
    }

    public void setColor1239(int color)
    {
        colors[81] = color;
    }

    public int getColor1240()
    {
        return colors[82];
    }

    public void setColor1240(int color)
    {
        colors[82] = color;
    }

    public int getColor1241()
    {
        return colors[83];
    }

    public void setColor1241(int color)
    {
        colors[83] = color;
    }

    public int getColor1242()
    {
        return colors[84];
    }

    public void setColor1242(int color)
    {
        colors[84] = color;
    }

    public int getColor1243()
    {
        return colors[85];
    }

    public void setColor1243(int color)
    {
        colors[85] = color;
    }

    public int getColor1246()
    {
        return colors[86];
    }

    public void setColor1246(int color)
    {
        colors[86] = color;
    }

    public int getColor1252()
    {
        return colors[87];
    }

    public void setColor1252(int color)
    {
        colors[87] = color;
    }

    public int getColor1253()
    {
        return colors[88];
    }

    public void setColor1253(int color)
    {
        colors[88] = color;
    }

    public int getColor1254()
    {
        return colors[89];
    }

    public void setColor1254(int color)
    {
        colors[89] = color;
    }

    public int getColor1255()
    {
        return colors[90];
    }

    public void setColor1255(int color)
    {
        colors[90] = color;
    }

    /** The color of a slot, or the fallback while the slot is not customized. */
    public int colorOr(int slot, int fallback)
    {
        int color = colors[slot];
        return color != -1 ? color : fallback;
    }

    // ---- Sizes: dialog colors (ThemePalette's roles) and the selection list's gaps.

    @Override
    public int getBaseline()
    {
        return BACKGROUND;
    }

    @Override
    public int getExtentY()
    {
        return DARK;
    }

    @Override
    public int getNominal()
    {
        return HEADER;
    }

    @Override
    public int getNarrow()
    {
        return DARK;
    }

    @Override
    public int getExtentX()
    {
        return WHITE;
    }

    @Override
    public int getInset()
    {
        return SEPARATOR;
    }

    @Override
    public int getFrame()
    {
        return 0;
    }

    @Override
    public int getJump()
    {
        return 0;
    }

    @Override
    public int getQuota()
    {
        return 0;
    }

    @Override
    public int getPosition()
    {
        return 0;
    }

    // ---- Metrics: the four background pairs.

    @Override
    public ColorPair getUnit()
    {
        return colorPairs[0];
    }

    @Override
    public ColorPair getVertical()
    {
        return colorPairs[1];
    }

    @Override
    public ColorPair getBorder()
    {
        return colorPairs[2];
    }

    @Override
    public ColorPair getFill()
    {
        return colorPairs[3];
    }

    @Override
    public ColorPair defaultEdges()
    {
        return colorPairs[4];
    }

    // ---- Text colors.

    @Override
    public int getTextColor()
    {
        return TEXT;
    }

    @Override
    public int getPrimaryColor()
    {
        return TEXT;
    }

    @Override
    public int getGravity()
    {
        return TEXT;
    }

    @Override
    public int getAscent()
    {
        return TEXT;
    }

    @Override
    public int getPadding()
    {
        return TEXT;
    }

    @Override
    public int getColor()
    {
        return TEXT;
    }

    @Override
    public int getDefaultSize()
    {
        return TEXT;
    }

    @Override
    public int getWideSize()
    {
        return TEXT;
    }

    @Override
    public int getDefaultLayer()
    {
        return TEXT;
    }

    @Override
    public int getDefaultJoin()
    {
        return TEXT;
    }

    @Override
    public int getDefaultStyleValue()
    {
        return TEXT;
    }

    @Override
    public int getSelectedStyleValue()
    {
        return TEXT;
    }

    @Override
    public int getActiveStyleValue()
    {
        return TEXT;
    }

    @Override
    public int getHeaderStyleValue()
    {
        return TEXT;
    }

    @Override
    public int defaultInsets()
    {
        return TEXT;
    }

    @Override
    public int defaultBorderStyle()
    {
        return TEXT;
    }

    @Override
    public int defaultBorderColor()
    {
        return TEXT;
    }

    /** The text color of a slot, as the main menu reads slot 40. */
    @Override
    public int defaultColor(int index)
    {
        return colorOr(index, TEXT);
    }

    // ---- Secondary text, hints, borders and scrollbars.

    @Override
    public int getHintColor()
    {
        return DARK;
    }

    @Override
    public int getKind()
    {
        return DARK;
    }

    @Override
    public int getSpacing()
    {
        return DARK;
    }

    @Override
    public int getDescent()
    {
        return DARK;
    }

    @Override
    public int getBorderColor()
    {
        return DARK;
    }

    @Override
    public int getExtraSpace()
    {
        return DARK;
    }

    // ---- Separators and lines.

    @Override
    public int getOpacity()
    {
        return colorOr(SLOT_SEPARATOR, SEPARATOR);
    }

    @Override
    public int getHue()
    {
        return SEPARATOR;
    }

    @Override
    public int getFirstLine()
    {
        return SEPARATOR;
    }

    @Override
    public int getOffset()
    {
        return SEPARATOR;
    }

    @Override
    public int getIndent()
    {
        return SEPARATOR;
    }

    @Override
    public int getGridLineColor()
    {
        return SEPARATOR;
    }

    @Override
    public int getSubGridLineColor()
    {
        return SUB_SEPARATOR;
    }

    /** The color of a spacer row's lines. */
    @Override
    public int getMaxLines()
    {
        return SEPARATOR;
    }

    // ---- Header rows.

    @Override
    public int getMode()
    {
        return HEADER;
    }

    @Override
    public int getBackgroundColor()
    {
        return HEADER;
    }

    @Override
    public int getHeaderColor()
    {
        return HEADER;
    }

    // ---- Accents.

    @Override
    public int getAccentColor()
    {
        return ACCENT;
    }

    @Override
    public int getHeight()
    {
        return ACCENT;
    }

    @Override
    public int getLeading()
    {
        return ACCENT;
    }

    @Override
    public int getAlpha()
    {
        return ACCENT;
    }

    @Override
    public int getCurrentTimeColor()
    {
        return ACCENT;
    }

    // ---- Selected, pressed and highlighted backgrounds.

    @Override
    public int getHighlight()
    {
        return SELECTION;
    }

    @Override
    public int getTop()
    {
        return SELECTION;
    }

    @Override
    public int getWeight()
    {
        return SELECTION;
    }

    @Override
    public int getThemeColor()
    {
        return SELECTION;
    }

    @Override
    public int getWidth()
    {
        return SELECTION;
    }

    @Override
    public int getColumnWidth()
    {
        return SELECTION;
    }

    @Override
    public int getRed()
    {
        return SELECTION;
    }

    @Override
    public int getBlue()
    {
        return SELECTION;
    }

    @Override
    public int getQuality()
    {
        return SELECTION;
    }

    // ---- Values no caller reads as a color: the stored value, or 0.

    /** The stored value of a slot, -1 while it is not customized. */
    @Override
    public int getLimit(int index)
    {
        return colors[index];
    }

    @Override
    public int getItemSpacing()
    {
        return 0;
    }

    @Override
    public int getLength()
    {
        return 0;
    }

    @Override
    public int getMaxWidth()
    {
        return 0;
    }

    @Override
    public int getTint()
    {
        return 0;
    }

    @Override
    public int getScale()
    {
        return 0;
    }

    @Override
    public int getEdge()
    {
        return 0;
    }

    @Override
    public int getJustify()
    {
        return 0;
    }

    @Override
    public int getZoom()
    {
        return 0;
    }

    @Override
    public int getDepth()
    {
        return 0;
    }

    @Override
    public int getRadius()
    {
        return 0;
    }

    @Override
    public int getGap()
    {
        return 0;
    }
}
