// Stand-in for libGDX: com.badlogic.gdx.graphics.g2d.Batch, holding the members in both namings
// (a(region, ...) = draw, a(Color) / a(r, g, b, a) = setColor, k() = getColor). The obfuscated
// name a_2 extends it, and g2d.a (the batch the engine creates) extends a_2, so one object serves
// all three names. It is a plain renderer: each region is painted as a solid rectangle in its
// placeholder colour (the texture pixel at the region's centre, times the batch colour) into one
// off-screen image sized from the graphics width and height, which saveFrame writes as PNG.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.l;
import com.badlogic.gdx.utils.t;
import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

public class Batch {
    private static BufferedImage frame;

    private final Color color = new Color(1, 1, 1, 1);
    /** World size shown on the frame; 0 means one world unit per pixel. */
    private float worldWidth, worldHeight;

    /** The off-screen frame, made (or remade) at the graphics size. */
    public static synchronized BufferedImage getFrame() {
        int w = Math.max(1, b.a.a.f.b.getWidth());
        int h = Math.max(1, b.a.a.f.b.getHeight());
        if (frame == null || frame.getWidth() != w || frame.getHeight() != h)
            frame = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        return frame;
    }

    /** Fills the frame with one colour; the backend calls it before each frame is rendered. */
    public static synchronized void clearFrame(Color c) {
        Graphics2D g = getFrame().createGraphics();
        g.setComposite(AlphaComposite.Src);
        g.setColor(new java.awt.Color(c.toArgb(), true));
        g.fillRect(0, 0, frame.getWidth(), frame.getHeight());
        g.dispose();
    }

    /** Writes the current frame as a PNG file. */
    public static synchronized void saveFrame(File file) throws IOException {
        ImageIO.write(getFrame(), "png", file);
    }

    /** The transform drawing goes through: a scene group's position, scale and rotation. */
    private AffineTransform transform = new AffineTransform();

    public AffineTransform getTransform() {
        return transform;
    }

    public void setTransform(AffineTransform transform) {
        this.transform = transform;
    }

    /** Sets the world size that fills the frame (what the viewport shows). */
    public void setWorldSize(float worldWidth, float worldHeight) {
        this.worldWidth = worldWidth;
        this.worldHeight = worldHeight;
    }

    /** begin: nothing to set up in the stand-in. */
    public void begin() {
    }

    /** end: nothing to flush in the stand-in. */
    public void end() {
    }

    /** getColor */
    public Color k() {
        return color;
    }

    /** setColor(Color) */
    public void a(Color tint) {
        color.b(tint);
    }

    /** setColor(r, g, b, a) */
    public void a(float r, float g, float b, float a) {
        color.b(r, g, b, a);
    }

    public void setColor(float r, float g, float b, float a) {
        a(r, g, b, a);
    }

    /** draw(region, x, y, width, height) */
    public void a(i region, float x, float y, float width, float height) {
        if (region == null)
            return;
        fill(new Rectangle2D.Float(x, y, width, height), regionColor(region));
    }

    /** draw(region, x, y, originX, originY, width, height, scaleX, scaleY, rotation) */
    public void a(i region, float x, float y, float originX, float originY, float width, float height,
            float scaleX, float scaleY, float rotation) {
        if (region == null)
            return;
        AffineTransform t = new AffineTransform();
        t.translate(x + originX, y + originY);
        t.rotate(Math.toRadians(rotation));
        t.scale(scaleX, scaleY);
        t.translate(-originX, -originY);
        fill(t.createTransformedShape(new Rectangle2D.Float(0, 0, width, height)), regionColor(region));
    }

    /** draw(texture, vertices, offset, count): quads of four vertices of x, y, packed colour, u, v. */
    public void a(l texture, float[] vertices, int offset, int count) {
        for (int q = offset; q + 20 <= offset + count; q += 20) {
            Path2D.Float quad = new Path2D.Float();
            float u = 0, v = 0;
            for (int k = 0; k < 4; k++) {
                int at = q + k * 5;
                if (k == 0)
                    quad.moveTo(vertices[at], vertices[at + 1]);
                else
                    quad.lineTo(vertices[at], vertices[at + 1]);
                u += vertices[at + 3] / 4;
                v += vertices[at + 4] / 4;
            }
            quad.closePath();
            int abgr = t.b(vertices[q + 2]);
            Color vertexColor = new Color((abgr & 0xff) / 255f, ((abgr >>> 8) & 0xff) / 255f,
                    ((abgr >>> 16) & 0xff) / 255f, ((abgr >>> 24) & 0xfe) / 254f);
            Color c = texelColor(texture, u, v).a(vertexColor);
            fill(quad, c.a(color));
        }
    }

    public void draw(i region, float x, float y, float width, float height) {
        a(region, x, y, width, height);
    }

    public void draw(i region, float x, float y, float originX, float originY, float width, float height,
            float scaleX, float scaleY, float rotation) {
        a(region, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
    }

    public void draw(l texture, float[] vertices, int offset, int count) {
        a(texture, vertices, offset, count);
    }

    /** Paints text with its baseline at x, y, in the given colour times the batch colour. */
    public void drawText(java.awt.Font font, String text, float x, float y, Color tint) {
        if (text == null || text.isEmpty())
            return;
        Color c = new Color(tint).a(color);
        synchronized (Batch.class) {
            Graphics2D g = toWorld();
            g.setFont(font);
            g.scale(1, -1);
            g.setColor(new java.awt.Color(c.toArgb(), true));
            g.drawString(withFallback(font, text).getIterator(), x, -y);
            g.dispose();
        }
    }

    /** The text in the font, the characters the font lacks in a plain font of its size, as a
     * device's font fallback shows them. */
    public static java.text.AttributedString withFallback(java.awt.Font font, String text) {
        java.text.AttributedString styled = new java.text.AttributedString(text);
        styled.addAttribute(java.awt.font.TextAttribute.FONT, font);
        java.awt.Font plain = new java.awt.Font(java.awt.Font.SANS_SERIF, font.getStyle(), 1).deriveFont(font.getTransform())
                .deriveFont(font.getSize2D());
        for (int k = 0; k < text.length(); k++)
            if (!font.canDisplay(text.charAt(k)))
                styled.addAttribute(java.awt.font.TextAttribute.FONT, plain, k, k + 1);
        return styled;
    }

    private Color regionColor(i region) {
        float u = (region.f() + region.g()) / 2;
        float v = (region.h() + region.i()) / 2;
        return texelColor(region.e(), u, v).a(color);
    }

    private static Color texelColor(l texture, float u, float v) {
        if (texture == null)
            return new Color(1, 1, 1, 1);
        int argb = texture.getPixel((int) (u * texture.u()), (int) (v * texture.v()));
        return new Color(((argb >>> 16) & 0xff) / 255f, ((argb >>> 8) & 0xff) / 255f, (argb & 0xff) / 255f,
                ((argb >>> 24) & 0xff) / 255f);
    }

    /** A Graphics2D on the frame in world coordinates, y up. */
    private Graphics2D toWorld() {
        BufferedImage image = getFrame();
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.translate(0, image.getHeight());
        float sx = worldWidth > 0 ? image.getWidth() / worldWidth : 1;
        float sy = worldHeight > 0 ? image.getHeight() / worldHeight : 1;
        g.scale(sx, -sy);
        g.transform(transform);
        return g;
    }

    private void fill(java.awt.Shape shape, Color c) {
        if (c.a <= 0)
            return;
        synchronized (Batch.class) {
            Graphics2D g = toWorld();
            g.setColor(new java.awt.Color(c.toArgb(), true));
            g.fill(shape);
            g.dispose();
        }
    }
}
