/*
 * Draws one line of text from bitmap font strips, with one strip image for lowercase letters and
 * one for digits and punctuation in each of three styles. setText turns a string into glyph
 * indices and its pixel width once, loading all six images on first use. draw then lays those
 * glyphs out from an anchor, clipping each glyph's cell out of its strip. Both methods pick the
 * same offset tables by style, so a glyph's index, width and strip position all come from one
 * table. draw does nothing before setText or after clear.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {
    // images
    private static Image lowerSmallImage, lowerTitleImage, lowerImage;
    private static Image digitSmallImage, digitTitleImage, digitImage;

    // glyph offsets of letters
    private static final int [] letterOffsetsStyle1 = {
        -1, 10, 19, 28, 37, 45, 53, 63, 72, 76, 83, 
        92, 100, 111, 119, 129, 138, 148, 157, 166, 
        174, 184, 194, 205, 214, 223, 231};

    /**
     * Glyph i of a strip spans columns offsets[i] up to offsets[i+1], so each table has one more
     * entry than it has glyphs. The leading -1 makes letter 0 eleven columns wide. Styles 0 and 1
     * share these values but draw from different images.
     */
    private static final int [] letterOffsetsStyle0 = {
        -1, 10, 19, 28, 37, 45, 53, 63, 72, 76, 83, 
        92, 100, 111, 119, 129, 138, 148, 157, 166, 
        174, 184, 194, 205, 214, 223, 231};

    private static final int [] letterOffsetsStyle2 = {
        -1, 8, 15, 21, 28, 35, 42, 49, 56, 60, 65, 
        72, 79, 88, 95, 102, 109, 116, 124, 131, 
        139, 146, 153, 163, 171, 179, 186};


    // glyph offsets of symbols
    private static final int [] symbolOffsetsStyle1 = {
        -1, 4, 9, 13, 21, 25, 30, 37, 47, 54, 63, 71, 
        80, 88, 97, 105, 113, 122, 135, 157, 162, 169, 174};
    
    /**
     * Indexed by position in the symbol string of setText, which gives 22 glyphs over 23 entries;
     * style 2 holds the narrower glyphs of the small images.
     */
    private static final int [] symbolOffsetsStyle0 = {
        -1, 4, 9, 13, 21, 25, 30, 37, 47, 54, 63, 71, 
        80, 88, 97, 105, 113, 122, 135, 157, 162, 169, 174};

    private static final int [] symbolOffsetsStyle2 = {
        -1, 3, 6, 10, 16, 19, 22, 27, 34, 39, 45, 51, 
        58, 64, 71, 77, 84, 91, 101, 120, 123, 128, 132};

    
    // constructors
    public TextRenderer() {}
    
    public TextRenderer(String text, int style) {
        setText(text, style);
    }
    
    
    /** Gets height of text line 
     * @param style text style
     * @return line height */
    public static final int lineHeight (int style) { 
        // Matches the cell height that draw clips each glyph to for styles 0 to 2; any other style
        // reports 11.
        switch (style) {
            case 0: return 13;
            case 1: return 13;
           default:
               return 11; 
        }
    }
    

    // Attributes
    private String text;  
    /**
     * One entry per character: a letter index, or a symbol index with the top bit set.
     */
    private int [] glyphs;
    private int width;
    public int style;
    
    // string representation 
    public final String toString() { 
        return text; 
    }
    
    public final void setText (String str, int sty) { 
        // clear text
        clear();

        if (str == null) return;
        
        this.style = sty;
        // Lowering the case lets uppercase input reuse the lowercase strip; the stored text, and
        // so toString, are lowercase too.
        this.text = str.toLowerCase();
        
        // check unloaded images array
        if (lowerImage == null) {
            lowerImage = GameCanvas.loadImage("eng");
            lowerTitleImage = GameCanvas.loadImage("engtitle");
            lowerSmallImage = GameCanvas.loadImage("engsmall");
            digitImage = GameCanvas.loadImage("num");
            digitTitleImage = GameCanvas.loadImage("numtitle");
            digitSmallImage = GameCanvas.loadImage("numsmall");
        }

        // create glyph index array
        glyphs = new int[text.length()];

        // reset freewidth value
        width = 1;
        int [] symbolOffsets = null;
        int [] letterOffsets = null;

        switch (sty) {
            case 0:
                letterOffsets = letterOffsetsStyle0;
                symbolOffsets = symbolOffsetsStyle0;
                break;
            case 1:
                letterOffsets = letterOffsetsStyle1;
                symbolOffsets = symbolOffsetsStyle1;
                break;
            case 2:
                letterOffsets = letterOffsetsStyle2;
                symbolOffsets = symbolOffsetsStyle2;
                break;
        }

        final String lowersName = "abcdefghijklmnopqrstuvwxyz";
        final String digitsName = ".,!?:;-0123456789@\u00a9'+ ";

        // Width starts at 1 and each glyph adds its width minus 1, because neighbours overlap by a
        // pixel; for "ab" in style 0 that is 1 + (11 - 1) + (9 - 1) = 19.
        for (int pos = 0; pos < glyphs.length; pos++) {
            // reduce width beacouse of shift
            width -= 1;
            char ch = text.charAt(pos);
            glyphs[pos] = lowersName.indexOf(ch); // number of char

            // check letter or not
            if (glyphs[pos] < 0) { 
                glyphs[pos] = digitsName.indexOf(ch);
                if (glyphs[pos] < 0) {
                    // Any character found in neither string falls back to the last symbol, the
                    // space, so it still takes up a cell.
                    glyphs[pos] = digitsName.length() - 1;
                }
                // add glyph width from symbols table
                width += (symbolOffsets[glyphs[pos] + 1] - symbolOffsets[glyphs[pos]]);
                // The top bit marks a symbol; the index is never negative here, so masking with
                // 0x7fffffff in draw recovers it.
                glyphs[pos] |= 0x80000000; // its not letter mark it
            } 
            else {
                // add glyph width from letters table
                width += (letterOffsets[glyphs[pos] + 1] - letterOffsets[glyphs[pos]]);
            }
        }
    } // !SetText
    
    /** Clear text */
    public final void clear() {
        text = null;
        glyphs = null;
    }
    
    /** Draw text */
    public final void draw(Graphics g, int drx, int dry, int flags) {
        // check text exists
        if (text == null) return;
        
        // limit clip to screen
        g.clipRect(0, 0, 208, 208);

        // The clip is saved after being limited to the 208-pixel square, so each glyph starts from
        // that limited clip, and it is also what the caller gets back.
        final int oldClipX = g.getClipX();
        final int oldClipY = g.getClipY();
        final int oldClipW = g.getClipWidth();
        final int oldClipH = g.getClipHeight();
        final int pw = width; 
        int x = drx;
        int y = dry;
        int r = 0;

        // r is the glyph cell height, the same value lineHeight gives for styles 0 to 2; BOTTOM
        // raises the line by it.
        switch (style) {
            case 0:
                r = 13;
                break;
            case 1:
                r = 13;
                break;
            case 2:
                r = 11;
                break;
            default:
                break;
        }
        
        // see vertical position
        if ((flags & Graphics.BOTTOM) != 0) {
            y -= r;
        }
        
        // see horizontal position
        if ((flags & Graphics.HCENTER) != 0) {
            // HCENTER shifts left by half the width found in setText and RIGHT by all of it; a
            // width of 19 centred at x = 100 starts the first glyph at 91.
            x -= pw >> 1;
        } 
        else if ((flags & Graphics.RIGHT) != 0) {
            x -= pw;
        }

        int [] symbolOffsets = null;
        int [] letterOffsets = null;

        switch (style) {
            case 0:
                letterOffsets = letterOffsetsStyle0;
                symbolOffsets = symbolOffsetsStyle0;
                break;
            case 1:
                letterOffsets = letterOffsetsStyle1;
                symbolOffsets = symbolOffsetsStyle1;
                break;
            case 2:
                letterOffsets = letterOffsetsStyle2;
                symbolOffsets = symbolOffsetsStyle2;
                break;
        }


        Image img = null;
        for (int g_pos = 0, len = 0, pos = 0; g_pos < glyphs.length; g_pos++) {
            if ((glyphs[g_pos] & 0x80000000) != 0) {
                // select image
                switch (style) {
                    case 0:
                        img = digitTitleImage;
                        break;
                    case 1:
                        img = digitImage;
                        break;
                    case 2:
                        img = digitSmallImage;
                        break;
                }
                pos = symbolOffsets[glyphs[g_pos] & 0x7fffffff];
                len = symbolOffsets[(glyphs[g_pos] & 0x7fffffff) + 1] - pos;
            } 
            else {
                // select image
                switch (style) {
                    case 0:
                        img = lowerTitleImage;
                        break;
                    case 1:
                        img = lowerImage;
                        break;
                    case 2:
                        img = lowerSmallImage;
                        break;
                }
                pos = letterOffsets[glyphs[g_pos]];
                len = letterOffsets[glyphs[g_pos] + 1] - pos;
            }

            // Each glyph first gets back the saved clip and is then cut to its own cell and the
            // screen, so one glyph's clip never narrows the next.
            g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
            g.clipRect(x, y, len, r);
            g.clipRect(0, 0, 208, 208);
            // The strip is drawn shifted left by the glyph's start column, so only that glyph
            // shows through the cell at x; a start of -1 draws the strip one pixel to the right.
            g.drawImage(img, x - pos, y, Graphics.TOP | Graphics.LEFT);
            x += (len - 1); // adjacent glyphs overlap by one pixel
        }

        // restore old clip
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
   }
   
}
