/*
 * Draws a map image from a texture atlas as one screen-space quad, using its own shaders. setMap
 * picks the "original-map" and "division-map" regions from the atlas. render builds the quad in
 * normalized device coordinates from a pixel origin and zoom, then draws it with the plain shader
 * or, for a team value of 0 or more, with the team shader, which dims part of the map using the
 * division map as a mask. render draws nothing while no texture is set, which is the case before
 * setMap and after releaseTexture.
 */
package app.track;

import com.badlogic.gdx.graphics.glutils.q;

public class MapRenderer implements com.badlogic.gdx.utils.h {
    private com.badlogic.gdx.graphics.l texture;

    /**
     * Each region is stored as an origin plus an extent in texture coordinates, the layout the
     * shaders read from u_region, u_region1 and u_region2.
     */
    private float regionU, regionV, regionWidth, regionHeight;
    private float teamRegionU, teamRegionV, teamRegionWidth, teamRegionHeight;

    private int mapWidth, mapHeight;

    /**
     * Positions arrive already in clip space, so the vertex stage passes them through, and the
     * fragment stage maps the quad's 0 to 1 coordinates into the atlas region.
     */
    private final q shader = new q(
            "attribute vec4 a_position;\n" +
                    "attribute vec2 a_texCoord;\n" +
                    "varying vec2 v_texCoord;\n" +
                    "void main()\n" +
                    "{\n" +
                    "   gl_Position = a_position;\n" +
                    "   v_texCoord = a_texCoord;\n" +
                    "}\n",
            "#ifdef GL_ES\n" +
                    "precision mediump float;\n" +
                    "#endif\n" +
                    "varying vec2 v_texCoord;\n" +
                    "uniform sampler2D u_texture;\n" +
                    "uniform vec4 u_region;\n" +
                    "void main()\n" +
                    "{\n" +
                    "  float texX = u_region[0] + u_region[2] * v_texCoord.x;\n" +
                    "  float texY = u_region[1] + u_region[3] * v_texCoord.y;\n" +
                    "  gl_FragColor = texture2D( u_texture, vec2(texX, texY) );\n" +
                    "}\n"
    );

    /**
     * Samples the map and the division mask at the same relative position; pixels on the kept side
     * of the mask's red threshold of 0.5 pass through, and the rest are multiplied by 0.65 in
     * colour while alpha stays unchanged.
     */
    private final q teamShader = new q(
            "attribute vec4 a_position;\n" +
                    "attribute vec2 a_texCoord;\n" +
                    "varying vec2 v_texCoord;\n" +
                    "void main()\n" +
                    "{\n" +
                    "   gl_Position = a_position;\n" +
                    "   v_texCoord = a_texCoord;\n" +
                    "}\n",
                    "#ifdef GL_ES\n" +
                            "precision mediump float;\n" +
                            "#endif\n" +
                            "varying vec2 v_texCoord;\n" +
                            "uniform sampler2D u_texture;\n" +
                            "uniform vec4 u_region1;\n" +
                            "uniform vec4 u_region2;\n" +
                            "uniform int u_team;\n" + // 0 keeps the dark part of the division map undimmed, otherwise the bright part
                            "const vec4 c_dimColor = vec4(0.65, 0.65, 0.65, 1.0);\n" +
                            "void main()\n" +
                            "{\n" +
                            "  float texX = v_texCoord.x;\n" +
                            "  float texY = v_texCoord.y;\n" +
                            "  float texX1 = u_region1[0] + u_region1[2] * texX;\n" +
                            "  float texY1 = u_region1[1] + u_region1[3] * texY;\n" +
                            "  vec4 texColor = texture2D( u_texture, vec2(texX1, texY1) );\n" +
                            "  float texX2 = u_region2[0] + u_region2[2] * texX;\n" +
                            "  float texY2 = u_region2[1] + u_region2[3] * texY;\n" +
                            "  vec4 opaqueColor = texture2D( u_texture, vec2(texX2, texY2) );\n" +
                            "  if (u_team == 0) {\n" +
                            "    if (opaqueColor.r < 0.5) {\n" +
                            "      gl_FragColor = texColor;\n" +
                            "      return;\n" +
                            "    }\n" +
                            "  } else {\n" +
                            "    if (opaqueColor.r > 0.5) {\n" +
                            "      gl_FragColor = texColor;\n" +
                            "      return;\n" +
                            "    }\n" +
                            "  }\n" +
                            "  gl_FragColor = texColor * c_dimColor;\n" +
                            "}\n"
    );

    // attribute usages: 1 = position, 16 = texture coordinates
    private final com.badlogic.gdx.graphics.h mesh = new com.badlogic.gdx.graphics.h(true, 4, 6,
            new com.badlogic.gdx.graphics.p(1, 2, "a_position"),
            new com.badlogic.gdx.graphics.p(16, 2, "a_texCoord"));

    /**
     * Screen size in pixels, fixed at construction, used to map pixel positions into the -1 to 1
     * range.
     */
    private float screenWidth;
    private float screenHeight;

    public MapRenderer (float screen_width, float screen_height)
    {
        // Two triangles, 0-1-2 and 0-2-3, cover the four corners that buildVertices emits.
        mesh.a (new short[]{ 0, 1, 2, 0, 2, 3 });
        screenWidth = screen_width;
        screenHeight = screen_height;
    }

    @Override
    public void a() {
        mesh.a();
        shader.a();
        teamShader.a();
    }

    public void setMap(com.badlogic.gdx.graphics.g2d.h atlas, int avoidEdge)
    {
        com.badlogic.gdx.graphics.g2d.i original = atlas.b ("original-map");
        com.badlogic.gdx.graphics.g2d.i opaque = atlas.b ("division-map");

        texture = original.e();
        // Both shaders sample a single u_texture, so the mask must live in the same texture as the
        // map.
        if (texture != opaque.e())
            throw new IllegalArgumentException ("original-map and opaque-map not in same texture");

        // Trims avoidEdge pixels from each side; e.g. a 512 by 512 region with avoidEdge 2 becomes
        // 508 by 508.
        if (avoidEdge > 0)
            original = new com.badlogic.gdx.graphics.g2d.i (original, avoidEdge, avoidEdge,
                    original.b() - avoidEdge * 2, original.a() - avoidEdge * 2);

        regionU = original.f();
        regionV = original.h();
        regionWidth = original.g() - regionU;
        regionHeight = original.i() - regionV;

        teamRegionU = opaque.f();
        teamRegionV = opaque.h();
        teamRegionWidth = opaque.g() - teamRegionU;
        teamRegionHeight = opaque.i() - teamRegionV;

        mapWidth = original.b();
        mapHeight = original.a();

        // The size check uses the trimmed map, so with avoidEdge 2 on 512 pixels the division map
        // must be exactly 254 by 254.
        if (opaque.b() * 2 != mapWidth || opaque.a() * 2 != mapHeight)
            throw new IllegalArgumentException("division-map's size is not half of original-map");
    }

    public void render (com.badlogic.gdx.math.i origin, float zoom, int team_color)
    {
        com.badlogic.gdx.graphics.g texture = this.texture;

        if (texture == null)
            return;

        texture.f();
        // A fresh vertex array is uploaded on each call, so origin and zoom can change from one
        // call to the next.
        mesh.a(buildVertices (origin, zoom));

        q use_shader;

        // blend with source alpha / one minus source alpha, draw as triangles (4)
        if (team_color < 0)
        {
            // A negative team_color selects the plain shader; any other value is passed on as
            // u_team.
            shader.m();
            shader.a("u_texture", 0);
            shader.a("u_region", regionU, regionV, regionWidth, regionHeight);
            b.a.a.f.e.d (770, 771);
            mesh.a (shader, 4);
            use_shader = shader;
        }
        else
        {
            teamShader.m();
            teamShader.a ("u_texture", 0);
            teamShader.a ("u_region1", regionU, regionV, regionWidth, regionHeight);
            teamShader.a ("u_region2", teamRegionU, teamRegionV, teamRegionWidth, teamRegionHeight);
            teamShader.a ("u_team", team_color);
            b.a.a.f.e.d (770, 771);
            mesh.a (teamShader, 4);
            use_shader = teamShader;
        }

        use_shader.h();
    }

    public float[] buildVertices (com.badlogic.gdx.math.i origin, float zoom)
    {
        float x1 = origin.a;
        float y1 = origin.b;
        float x2 = x1 + mapWidth * zoom;
        float y2 = y1 + mapHeight * zoom;
        // Pixel to device mapping: with screenWidth 800, origin x 100, mapWidth 300 and zoom 2, x2
        // is 700 and the quad spans -0.75 to 0.75 horizontally.
        float xf1 = x1 * 2 / screenWidth - 1;
        float yf1 = y1 * 2 / screenHeight - 1;
        float xf2 = x2 * 2 / screenWidth - 1;
        float yf2 = y2 * 2 / screenHeight - 1;
        // Each vertex is x, y, u, v, in the order top-left, bottom-left, bottom-right, top-right;
        // texture v of 0 sits at the top edge, yf2.
        return new float[]{ xf1, yf2, 0.0f, 0.0f, xf1, yf1, 0.0f, 1.0f, xf2, yf1, 1.0f, 1.0f, xf2, yf2, 1.0f, 0.0f};
    }

    public void releaseTexture()
    {
        // Only the reference is dropped; render then does nothing until setMap sets a texture
        // again.
        texture = null;
    }

}
