/*
 * Draws a tile map as a single textured quad whose fragment shaders work out, for each pixel, how
 * far it lies from the player's view centre and whether terrain blocks the line to it, then
 * darken, tint or animate that pixel. loadMap reads atlas regions and map sizes into fields that
 * every draw method shares. drawBaseLayer, drawLighting and drawWaves each hand the quad from
 * buildVertices to the mesh, choose one of five shaders by viewRange and on-screen visibility, and
 * pass those fields under the uniform names of that shader's source. drawLighting and drawWaves
 * also supply a TerrainBlender's output as 800 per-angle ranges, which the shaders check before
 * stepping along the ray through the opaque mask. The draw methods do nothing until loadMap has
 * run, and again after releaseMap.
 */
package app.track;

import app.bitmap.Position;
import com.badlogic.gdx.graphics.Color;

public class MapLightRenderer implements com.badlogic.gdx.utils.h {

    /**
     * Fragment source for the full lighting pass. Each texture coordinate becomes a world
     * position: texX * mapWidth - margin, and the same for Y. When u_wallTop.x is non-negative,
     * wall-face pixels are moved by locateOnWall, and roof pixels are shifted by u_wallTop. Pixels
     * beyond u_viewRange get full dark with the outline. Nearer pixels are visible with edge
     * fading, or, when occluded or on a roof, take the smoothAlarmColor tint at full strength. The
     * string is built once, when the class initializes, so GameFlags.enabled is read only then.
     * When it is true, a red layer is added where no blocker is found but distance exceeds the
     * tabled range, and the dark layer's alpha drops to 0.8.
     */
    private static final String LIGHT_FRAGMENT = 
    		"#ifdef GL_ES\n"
    				+ "precision highp float;\n"
    				+ "#endif\n"
    				+ "varying vec2 v_texCoord;\n"
    				+ "uniform sampler2D u_texture;\n"
    				+ "uniform vec4 u_regionBase;\n"
    				+ "uniform vec4 u_regionSide;\n"
    				+ "uniform vec4 u_regionRoof;\n"
    				+ "uniform vec4 u_regionLine;\n"
    				+ "uniform vec4 u_regionPort1;\n"
    				+ "uniform vec4 u_regionPort2;\n"
    				+ "uniform vec4 u_regionOpaq;\n"
    				+ "uniform vec3 u_darkColor;\n"
    				+ "uniform vec3 u_alarmColor;\n"
    				+ "uniform float u_alarmRange;\n"
    				+ "uniform vec3 u_mapSize;\n"
    				+ "uniform vec2 u_wallTop;\n"
    				+ "uniform vec2 u_viewCentre;\n"
    				+ "uniform float u_viewRange;\n"
    				+ "uniform vec4 u_activePort1;\n"
    				+ "uniform vec4 u_activePort2;\n"
    				+ "uniform float u_activePhase;\n"
    				+ "uniform vec4 u_ranges800[200];\n" // 此数组代表800个半径,4个半径压入一个vec4，总共是200个vec4，可以取值ranges[0][0]...ranges[199][3], 应由range_at()取半径
    				+ "const float PI = 3.1415926;\n"
    				+ "vec4 texColor(vec4 region, float texX, float texY)\n"
    				+ "{\n"
    				+ "  texX = region[0] + region[2] * texX;\n"
    				+ "  texY = region[1] + region[3] * texY;\n"
    				+ "  return texture2D( u_texture, vec2(texX, texY) );\n"
    				+ "}\n"
    				+ "float range_at(int index800)\n" // 此函数由0~799取值，对应全角度距离
    				+ "{\n"
    				+ "  int row = index800 / 4;\n"
    				+ "  int col = index800 - 4 * row;\n"
    				+ "  return u_ranges800[row][col];\n"
    				+ "}\n"
    				+ "float radian_to_index(float angle)\n"
    				+ "{\n"
    				+ "  float angle800 = angle * (400.0 / PI);\n"
    				+ "  return angle800 + (1.0 - step(0.0, angle800)) * 800.0;\n"
    				+ "}\n"
    				+ "float min_range_of(float dx, float dy)\n"
    				+ "{\n"
    				+ "  float radian = atan(dy, dx);\n"
    				+ "  float angle800 = radian_to_index(radian);\n"
    				+ "  int index1 = int(angle800);\n"
    				+ "  if (index1 == 800) index1 = 0;\n"
    				+ "  int index2 = index1 + 1;\n"
    				+ "  if (index2 == 800) index2 = 0;\n"
    				+ "  float range1 = range_at(index1);\n"
    				+ "  float range2 = range_at(index2);\n"
    				+ "  return min(range1, range2);\n"
    				+ "}\n"
    				+ "float occlusion_detect(float startRange, float distance, float dx, float dy)\n"
    				+ "{\n"
    				+ "  if (distance <= startRange) {\n"
    				+ "\t   return 0.0;\n"
    				+ "  }\n"
    				+ "  startRange = max(0.0, startRange - 1.0);\n"
    				+ "  float mapWidth = u_mapSize.x;\n"
    				+ "  float mapHeight = u_mapSize.y;\n"
    				+ "  float mapMargin = u_mapSize.z;\n"
    				+ "  float worldWidth = mapWidth - mapMargin * 2.0;\n"
    				+ "  float worldHeight = mapHeight - mapMargin * 2.0;\n"
    				+ "  for (float r = startRange; ; ) {\n"
    				+ "    float rate = r / distance;\n"
    				+ "    float realX = u_viewCentre.x + rate * dx;\n"
    				+ "    float realY = u_viewCentre.y + rate * dy;\n"
    				+ "    vec4 opaqueColor = texColor(u_regionOpaq, realX/worldWidth, realY/worldHeight);\n"
    				+ "    if (opaqueColor.r < 0.5) {\n"
    				+ "\t\t return distance - r;\n"
    				+ "    }\n"
    				+ "    r += 1.0;\n"
    				+ "    if (r > distance) {\n"
    				+ "\t\t return 0.0;\n"
    				+ "    }\n"
    				+ "  }\n"
    				+ "}\n"
    				+ "vec4 blend(vec4 backColor, vec4 foreColor)\n"
    				+ "{\n"
    				+ "  float a1 = foreColor.a;\n"
    				+ "  if (a1 == 0.0) {\n"
    				+ "    return backColor;\n"
    				+ "  }\n"
    				+ "  if (a1 == 1.0) {\n"
    				+ "    return foreColor;\n"
    				+ "  }\n"
    				+ "  float a2 = 1.0 - a1;\n"
    				+ "  float a = 1.0 - (1.0 - backColor.a) * a2;\n"
    				+ "  float r = backColor.r * a2 + foreColor.r * a1;\n"
    				+ "  float g = backColor.g * a2 + foreColor.g * a1;\n"
    				+ "  float b = backColor.b * a2 + foreColor.b * a1;\n"
    				+ "  return vec4(r, g, b, a);\n"
    				+ "}\n"
    				+ "vec4 blend2(vec4 backColor, vec4 foreColor, float alpha)\n"
    				+ "{\n"
    				+ "  float a1 = foreColor.a * alpha;\n"
    				+ "  if (a1 == 0.0) {\n"
    				+ "    return backColor;\n"
    				+ "  }\n"
    				+ "  float a2 = 1.0 - a1;\n"
    				+ "  float a = 1.0 - (1.0 - backColor.a) * a2;\n"
    				+ "  float r = backColor.r * a2 + foreColor.r * a1;\n"
    				+ "  float g = backColor.g * a2 + foreColor.g * a1;\n"
    				+ "  float b = backColor.b * a2 + foreColor.b * a1;\n"
    				+ "  return vec4(r, g, b, a);\n"
    				+ "}\n"
    				+ "float edgeDim(float distance)\n" // 0 well inside the view range, 1 well outside
            		+ "{\n"
            		+ "  return smoothstep(-10.0, 10.0, distance - u_viewRange);\n"
            		+ "}\n"
    				+ "vec3 smoothAlarmColor(vec3 darkColor, vec3 alarmColor, float alarmRange, float distance)\n"
    				+ "{\n"
            		+ "  return distance >= alarmRange ? darkColor : \n"
            		+ "         distance / alarmRange * (darkColor - alarmColor) + alarmColor;\n"
            		+ "}\n"
    				+ "vec2 locateOnWall(float realX, float realY)\n"
    				+ "{\n"
    				+ "  float mapWidth = u_mapSize.x;\n"
    				+ "  float mapHeight = u_mapSize.y;\n"
    				+ "  float mapMargin = u_mapSize.z;\n"
    				+ "  float mapX = realX + mapMargin;\n"
    				+ "  float mapY = realY + mapMargin;\n"
    				+ "  float len = length(u_wallTop);\n"
    				+ "  float dx = u_wallTop.x / len;\n"
    				+ "  float dy = u_wallTop.y / len;\n"
    				+ "  for (float i = 1.0; ; ) {\n"
    				+ "    vec4 texSideColor = texColor(u_regionSide, (mapX+i*dx)/mapWidth, (mapY+i*dy)/mapHeight);\n"
    				+ "    if (texSideColor.a < 0.5) {\n"
    				+ "      return vec2(floor(realX+i*dx), floor(realY+i*dy));\n"
    				+ "    }\n"
    				+ "    i += 1.0;\n"
    				+ "    if (i > len) {\n"
    				+ "      return vec2(floor(realX+i*dx), floor(realY+i*dy));\n"
    				+ "    }\n"
    				+ "  }\n"
    				+ "}\n"
    				+ "bool inRegion(float x, float y, vec4 region)\n"
    				+ "{\n"
    				+ "  return x >= region[0] && y >= region[1] && x <= region[2] && y <= region[3];\n"
    				+ "}\n"
    				+ "void main()\n"
    				+ "{\n"
    				+ "  float texX = v_texCoord.x;\n"
    				+ "  float texY = v_texCoord.y;\n"
    				+ "  vec4 texBaseColor = texColor(u_regionBase, texX, texY);\n"
    				+ "  vec4 texSideColor = texColor(u_regionSide, texX, texY);\n"
    				+ "  vec4 texRoofColor = texColor(u_regionRoof, texX, texY);\n"
    				+ "  vec4 texLineColor = texColor(u_regionLine, texX, texY);\n"
    				+ "  vec4 texPort1Color = texColor(u_regionPort1, texX, texY);\n"
    				+ "  vec4 texPort2Color = texColor(u_regionPort2, texX, texY);\n"
    				+ "  float mapWidth = u_mapSize.x;\n"
    				+ "  float mapHeight = u_mapSize.y;\n"
    				+ "  float mapMargin = u_mapSize.z;\n"
    				+ "  float realX = texX * mapWidth - mapMargin;\n"
    				+ "  float realY = texY * mapHeight - mapMargin;\n"
    				+ "  if (u_wallTop.x >= 0.0) {\n"
    				+ "    if (texSideColor.a > 0.5) {\n"
    				+ "      vec2 loc = locateOnWall(realX, realY);\n"
    				+ "      realX = loc.x;\n"
    				+ "      realY = loc.y;\n"
    				+ "    }\n"
    				+ "    else if (texRoofColor.a > 0.5) {\n"
    				+ "      realX += u_wallTop.x;\n"
    				+ "      realY += u_wallTop.y;\n"
    				+ "    }\n"
    				+ "  }\n"
    				+ "  float dx = realX - u_viewCentre.x;\n"
    				+ "  float dy = realY - u_viewCentre.y;\n"
    				+ "  float distance = length(vec2(dx/2.0, dy/2.0))*2.0;\n"
    				+ "  vec3 dimColor = u_darkColor;\n"
    				+ "  float dimAlpha = 1.0;\n"
    				+ "  if (distance < u_viewRange) {\n"
    				+ "    float minRange = min_range_of(dx, dy);\n"
    				+ "    float occlusion = occlusion_detect(minRange, distance, dx, dy);\n"
    				+ "    if (occlusion == 0.0 && texRoofColor.a < 0.5) {\n"
                    + "      dimAlpha = edgeDim(distance);\n"
    				+ "    } else {\n"
                    + "      dimColor = smoothAlarmColor(u_darkColor, u_alarmColor, u_alarmRange, distance);\n"
    				+ "    }\n"
    				+ (GameFlags.enabled ? "    if (occlusion == 0.0 && distance > minRange) {\n"
    				+ "      dimAlpha = 1.0;\n"
                    + "      dimColor = vec3(1.0, 0.0, 0.0);\n"
    				+ "    }\n" : "")
    				+ "  }\n"
    				+ "  vec4 color = (texSideColor.a > 0.5 ? texSideColor : texBaseColor);\n"
    				+ "  bool inActivePort = inRegion(realX, realY, u_activePort1) || inRegion(realX, realY, u_activePort2);\n"
    				+ "  if (inActivePort) {\n"
    				+ "    color = blend2(color, texPort2Color, u_activePhase);\n"
    				+ "  }\n"
    				+ "  if (dimAlpha != 0.0) {\n"
    				+ (GameFlags.enabled ? "    vec4 dimColorV4 = vec4(dimColor, 0.8);\n" : "    vec4 dimColorV4 = vec4(dimColor, 1.0);\n")
    				+ "    vec4 dimLineColor = blend(dimColorV4, texLineColor);\n"
    				+ "    color = blend2(color, dimLineColor, dimAlpha);\n"
    				+ "    color = blend2(color, texPort1Color, 0.3 * dimAlpha);\n"
    				+ "    if (inActivePort) {\n"
    				+ "      color = blend2(color, texPort2Color, 0.3 * dimAlpha * u_activePhase);\n"
    				+ "    }\n"
    				+ "  }\n"
    				+ "  gl_FragColor = color;\n"
    				+ "}\n";

    /**
     * Used for both active-port rectangles when playerPort is negative. inRegion reads [2] and [3]
     * as the upper corner, so this rectangle matches only the single point (0, 0).
     */
    private final static int[] ZERO_RECT = {0, 0, 0, 0};

    /**
     * Five shader objects, each built in the constructor from a vertex and a fragment source
     * string. The uniform names passed in the draw methods must match the names declared in these
     * sources.
     */
    private final com.badlogic.gdx.graphics.glutils.q baseShader;
    private final com.badlogic.gdx.graphics.glutils.q lineShader;
    private final com.badlogic.gdx.graphics.glutils.q dimShader;
    private final com.badlogic.gdx.graphics.glutils.q alarmShader;
    private final com.badlogic.gdx.graphics.glutils.q waveShader;
    /**
     * Receives a fresh corner array from buildVertices at the start of every draw call, so scroll
     * and zoom changes take effect on each draw.
     */
    private final com.badlogic.gdx.graphics.h quadMesh;

    /**
     * Set from the base region in loadMap. It is null before the first loadMap and after
     * releaseMap, and that makes all three draw methods return at once.
     */
    private com.badlogic.gdx.graphics.l texture;
    /**
     * Each group of four floats describes one atlas region as an origin plus an extent. loadMap
     * computes the extent as the difference of two region accessors. The shaders receive each
     * group as a vec4, and texColor maps a 0..1 coordinate into it.
     */
    private float baseX, baseY, baseWidth, baseHeight;
    private float sideX, sideY, sideWidth, sideHeight;
    private float roofX, roofY, roofWidth, roofHeight;
    private float lineX, lineY, lineWidth, lineHeight;
    private float port1X, port1Y, port1Width, port1Height;
    private float port2X, port2Y, port2Width, port2Height;
    private float opaqueX, opaqueY, opaqueWidth, opaqueHeight;
    /**
     * mapWidth and mapHeight cover the base region including the margin on both sides. mapMargin
     * comes from data.margin.
     */
    private int mapWidth, mapHeight, mapMargin;
    /**
     * Map size minus both margins. innerHeight is also used to flip the view centre's Y before it
     * is passed to the shaders.
     */
    private int innerWidth, innerHeight;
    /**
     * Every shader tests u_wallTop.x >= 0 before applying wall or roof offsets, so this negative
     * sentinel turns those offsets off.
     */
    private float wallTopX = -1, wallTopY = -1; // -1 when the layout has no origin
    /**
     * Each index holds one int[4] per port: min x, min y, max x, max y in world coordinates.
     * drawLighting selects one by playerPort and passes it to inRegion in LIGHT_FRAGMENT.
     */
    private int[][] port1Rects, port2Rects;

    /**
     * Screen size in pixels. buildVertices uses it to scale corners into the -1..1 range, and the
     * draw methods use it to compute the visible world rectangle.
     */
    private float screenWidth, screenHeight;
    /**
     * Sized by the constructor's occlusionSize and repositioned before each lit draw. Its output
     * supplies 800 floats to u_ranges800, which the shader reads as 200 vec4 values of 4 ranges
     * each.
     */
    private final TerrainBlender occlusionTable;
    /**
     * Stays null until the first drawWaves call creates it with occlusionTable's range and source.
     * loadMap updates its source only once it exists.
     */
    private TerrainBlender waveTable;

    /**
     * Builds all five shaders and the quad mesh. No map data is set here, so loadMap must run
     * before any draw method has an effect.
     */
    public MapLightRenderer(int occlusionSize, float screenWidth, float screenHeight) {
        // Every shader's vertex source passes a_position through unchanged, because buildVertices
        // already supplies -1..1 coordinates, and forwards a_texCoord. This fragment copies the
        // base region only, and is used when viewRange is negative. texColor maps a 0..1
        // coordinate into region[0] + region[2] * t: for a region of (0.25, 0.5, 0.5, 0.25), the
        // point (0.5, 0.5) becomes (0.5, 0.625).
        this.baseShader = new com.badlogic.gdx.graphics.glutils.q(
                "attribute vec4 a_position;\n"
        			+ "attribute vec2 a_texCoord;\n"
        			+ "varying vec2 v_texCoord;\n"
        			+ "void main()\n"
        			+ "{\n"
        			+ "   gl_Position = a_position;\n"
        			+ "   v_texCoord = a_texCoord;\n"
        			+ "}\n",
        		"#ifdef GL_ES\n"
        				+ "precision mediump float;\n"
        				+ "#endif\n"
        				+ "varying vec2 v_texCoord;\n"
        				+ "uniform sampler2D u_texture;\n"
        				+ "uniform vec4 u_region;\n"
        				+ "vec4 texColor(vec4 region, float texX, float texY)\n"
        				+ "{\n"
        				+ "  texX = region[0] + region[2] * texX;\n"
        				+ "  texY = region[1] + region[3] * texY;\n"
        				+ "  return texture2D( u_texture, vec2(texX, texY) );\n"
        				+ "}\n"
        				+ "void main()\n"
        				+ "{\n"
        				+ "  gl_FragColor = texColor(u_region, v_texCoord.x, v_texCoord.y);\n"
        				+ "}\n");
        // Covers the whole map with opaque u_darkColor, then blends the outline region over it.
        // blend keeps the back colour when the front alpha is 0 and takes the front colour when it
        // is 1. Otherwise it mixes them, with alpha 1 - (1 - back alpha)(1 - front alpha). With
        // back alpha 1 the result is always opaque. For an outline alpha of 0.25, rgb is 0.75 *
        // dark + 0.25 * outline.
        this.lineShader = new com.badlogic.gdx.graphics.glutils.q(
                "attribute vec4 a_position;\n"
        			+ "attribute vec2 a_texCoord;\n"
        			+ "varying vec2 v_texCoord;\n"
        			+ "void main()\n"
        			+ "{\n"
        			+ "   gl_Position = a_position;\n"
        			+ "   v_texCoord = a_texCoord;\n"
        			+ "}\n",
        		"#ifdef GL_ES\n"
        				+ "precision mediump float;\n"
        				+ "#endif\n"
        				+ "varying vec2 v_texCoord;\n"
        				+ "uniform sampler2D u_texture;\n"
        				+ "uniform vec4 u_regionLine;\n"
        				+ "uniform vec3 u_darkColor;\n"
        				+ "vec4 texColor(vec4 region, float texX, float texY)\n"
        				+ "{\n"
        				+ "  texX = region[0] + region[2] * texX;\n"
        				+ "  texY = region[1] + region[3] * texY;\n"
        				+ "  return texture2D( u_texture, vec2(texX, texY) );\n"
        				+ "}\n"
        				+ "vec4 blend(vec4 backColor, vec4 foreColor)\n"
                        + "{\n"
                        + "  float a1 = foreColor.a;\n"
                        + "  if (a1 == 0.0) {\n"
                        + "    return backColor;\n"
                        + "  }\n"
                        + "  if (a1 == 1.0) {\n"
                        + "    return foreColor;\n"
                        + "  }\n"
                        + "  float a2 = 1.0 - a1;\n"
                        + "  float a = 1.0 - (1.0 - backColor.a) * a2;\n"
                        + "  float r = backColor.r * a2 + foreColor.r * a1;\n"
                        + "  float g = backColor.g * a2 + foreColor.g * a1;\n"
                        + "  float b = backColor.b * a2 + foreColor.b * a1;\n"
                        + "  return vec4(r, g, b, a);\n"
                        + "}\n"
        				+ "void main()\n"
        				+ "{\n"
        				+ "  vec4 texLineColor = texColor(u_regionLine, v_texCoord.x, v_texCoord.y);\n"
        				+ "  gl_FragColor = blend(vec4(u_darkColor, 1.0), texLineColor);\n"
        				+ "}\n");
        // Dims by distance alone; this shader has no occlusion table. Beyond u_viewRange, a pixel
        // gets dark plus outline, with port1 blended in at 0.3. Within range, edgeDim =
        // smoothstep(-10, 10, distance - range) is 0 at least 10 units inside, which leaves the
        // plain base colour. Closer to the range, edgeDim mixes in dark plus outline and port1 at
        // 0.3 * edgeDim. At distance == range, edgeDim is 0.5.
        this.dimShader = new com.badlogic.gdx.graphics.glutils.q(
        		"attribute vec4 a_position;\n"
            			+ "attribute vec2 a_texCoord;\n"
            			+ "varying vec2 v_texCoord;\n"
            			+ "void main()\n"
            			+ "{\n"
            			+ "   gl_Position = a_position;\n"
            			+ "   v_texCoord = a_texCoord;\n"
            			+ "}\n",
            		"#ifdef GL_ES\n"
            				+ "precision mediump float;\n"
            				+ "#endif\n"
            				+ "varying vec2 v_texCoord;\n"
            				+ "uniform sampler2D u_texture;\n"
            				+ "uniform vec4 u_regionBase;\n"
            				+ "uniform vec4 u_regionSide;\n"
            				+ "uniform vec4 u_regionRoof;\n"
            				+ "uniform vec4 u_regionLine;\n"
            				+ "uniform vec4 u_regionPort1;\n"
            				+ "uniform vec3 u_darkColor;\n"
            				+ "uniform vec3 u_mapSize;\n"
            				+ "uniform vec2 u_wallTop;\n"
            				+ "uniform vec2 u_viewCentre;\n"
            				+ "uniform float u_viewRange;\n"
            				+ "vec4 texColor(vec4 region, float texX, float texY)\n"
            				+ "{\n"
            				+ "  texX = region[0] + region[2] * texX;\n"
            				+ "  texY = region[1] + region[3] * texY;\n"
            				+ "  return texture2D( u_texture, vec2(texX, texY) );\n"
            				+ "}\n"
            				+ "vec4 blend(vec4 backColor, vec4 foreColor)\n"
                            + "{\n"
                            + "  float a1 = foreColor.a;\n"
                            + "  if (a1 == 0.0) {\n"
                            + "    return backColor;\n"
                            + "  }\n"
                            + "  if (a1 == 1.0) {\n"
                            + "    return foreColor;\n"
                            + "  }\n"
                            + "  float a2 = 1.0 - a1;\n"
                            + "  float a = 1.0 - (1.0 - backColor.a) * a2;\n"
                            + "  float r = backColor.r * a2 + foreColor.r * a1;\n"
                            + "  float g = backColor.g * a2 + foreColor.g * a1;\n"
                            + "  float b = backColor.b * a2 + foreColor.b * a1;\n"
                            + "  return vec4(r, g, b, a);\n"
                            + "}\n"
            				+ "vec4 blend2(vec4 backColor, vec4 foreColor, float alpha)\n"
                            + "{\n"
                            + "  float a1 = foreColor.a * alpha;\n"
                            + "  if (a1 == 0.0) {\n"
                            + "    return backColor;\n"
                            + "  }\n"
                            + "  float a2 = 1.0 - a1;\n"
                            + "  float a = 1.0 - (1.0 - backColor.a) * a2;\n"
                            + "  float r = backColor.r * a2 + foreColor.r * a1;\n"
                            + "  float g = backColor.g * a2 + foreColor.g * a1;\n"
                            + "  float b = backColor.b * a2 + foreColor.b * a1;\n"
                            + "  return vec4(r, g, b, a);\n"
                            + "}\n"
                            + "float edgeDim(float distance)\n" // 0 well inside the view range, 1 well outside
                    		+ "{\n"
                    		+ "  return smoothstep(-10.0, 10.0, distance - u_viewRange);\n"
                    		+ "}\n"
            				+ "vec2 locateOnWall(float realX, float realY)\n"
            				+ "{\n"
            				+ "  float mapWidth = u_mapSize.x;\n"
            				+ "  float mapHeight = u_mapSize.y;\n"
            				+ "  float mapMargin = u_mapSize.z;\n"
            				+ "  float mapX = realX + mapMargin;\n"
            				+ "  float mapY = realY + mapMargin;\n"
            				+ "  float len = length(u_wallTop);\n"
            				+ "  float dx = u_wallTop.x / len;\n"
            				+ "  float dy = u_wallTop.y / len;\n"
            				+ "  for (float i = 1.0; ; ) {\n"
            				+ "    vec4 texSideColor = texColor(u_regionSide, (mapX+i*dx)/mapWidth, (mapY+i*dy)/mapHeight);\n"
            				+ "    if (texSideColor.a < 0.5) {\n"
            				+ "      return vec2(floor(realX+i*dx), floor(realY+i*dy));\n"
            				+ "    }\n"
            				+ "    i += 1.0;\n"
            				+ "    if (i > len) {\n"
            				+ "      return vec2(floor(realX+i*dx), floor(realY+i*dy));\n"
            				+ "    }\n"
            				+ "  }\n"
            				+ "}\n"
        				+ "void main()\n"
        				+ "{\n"
        				+ "  float texX = v_texCoord.x;\n"
        				+ "  float texY = v_texCoord.y;\n"
        				+ "  vec4 texBaseColor = texColor(u_regionBase, texX, texY);\n"
        				+ "  vec4 texSideColor = texColor(u_regionSide, texX, texY);\n"
        				+ "  vec4 texRoofColor = texColor(u_regionRoof, texX, texY);\n"
        				+ "  vec4 texLineColor = texColor(u_regionLine, texX, texY);\n"
        				+ "  vec4 texPort1Color = texColor(u_regionPort1, texX, texY);\n"
        				+ "  float mapWidth = u_mapSize.x;\n"
        				+ "  float mapHeight = u_mapSize.y;\n"
        				+ "  float mapMargin = u_mapSize.z;\n"
        				+ "  float realX = texX * mapWidth - mapMargin;\n"
        				+ "  float realY = texY * mapHeight - mapMargin;\n"
        				+ "  if (u_wallTop.x >= 0.0) {\n"
        				+ "    if (texSideColor.a > 0.5) {\n"
        				+ "      vec2 loc = locateOnWall(realX, realY);\n"
        				+ "      realX = loc.x;\n"
        				+ "      realY = loc.y;\n"
        				+ "    }\n"
        				+ "    else if (texRoofColor.a > 0.5) {\n"
        				+ "      realX += u_wallTop.x;\n"
        				+ "      realY += u_wallTop.y;\n"
        				+ "    }\n"
        				+ "  }\n"
        				+ "  float dx = realX - u_viewCentre.x;\n"
        				+ "  float dy = realY - u_viewCentre.y;\n"
        				+ "  float distance = length(vec2(dx/2.0, dy/2.0))*2.0;\n"
        				+ "  if (distance > u_viewRange) {\n"
        		        + "    vec4 dimColor = blend(vec4(u_darkColor, 1.0), texLineColor);\n"
        		        + "    gl_FragColor = blend2(dimColor, texPort1Color, 0.3);\n"
        				+ "  } else {\n"
                        + "    float edgeDim = edgeDim(distance); \n"
                        + "    if (edgeDim == 0.0) {\n"
        				+ "      gl_FragColor = texBaseColor;\n"
        				+ "    } else {\n"
        				+ "      vec4 dimColor = blend(vec4(u_darkColor, 1.0), texLineColor);\n"
        				+ "      vec4 edgeColor = blend2(texBaseColor, dimColor, edgeDim);\n"
        		        + "      gl_FragColor = blend2(edgeColor, texPort1Color, 0.3 * edgeDim);\n"
        				+ "    }\n"
        				+ "  }\n"
        				+ "}\n");
        // min_range_of turns the direction from u_viewCentre into a table index. radian_to_index
        // scales atan's -PI..PI range to -400..400 and adds 800 to negative values, so -PI/2 gives
        // 600 and PI/4 gives 100. The smaller of the two neighbouring entries is used, and index
        // 799's neighbour wraps to 0. occlusion_detect returns 0 when the distance is within that
        // range. Otherwise it steps one unit at a time from one unit below the range and returns
        // how far the pixel lies past the first sample whose red is below 0.5. If there is no such
        // sample, it returns 0. Range 40, distance 50, blocker at 45 gives 5.
        this.alarmShader = new com.badlogic.gdx.graphics.glutils.q(
                "attribute vec4 a_position;\n"
        			+ "attribute vec2 a_texCoord;\n"
        			+ "varying vec2 v_texCoord;\n"
        			+ "void main()\n"
        			+ "{\n"
        			+ "   gl_Position = a_position;\n"
        			+ "   v_texCoord = a_texCoord;\n"
        			+ "}\n",
        		LIGHT_FRAGMENT);
        // For each pixel, this shader outputs transparent outside u_viewRange, on roofs, on floor
        // with any occlusion, and on wall faces whose occlusion exceeds 1.5. That lets a face
        // lying just behind its own blocking sample still show the wave. Otherwise it draws a wave
        // band over a dust band, both measured backward from a head distance. locateOnWall steps
        // in unit increments along u_wallTop's direction and needs u_wallTop to have non-zero
        // length.
        this.waveShader = new com.badlogic.gdx.graphics.glutils.q(
        		"attribute vec4 a_position;\n"
            			+ "attribute vec2 a_texCoord;\n"
            			+ "varying vec2 v_texCoord;\n"
            			+ "void main()\n"
            			+ "{\n"
            			+ "   gl_Position = a_position;\n"
            			+ "   v_texCoord = a_texCoord;\n"
            			+ "}\n",
            		"#ifdef GL_ES\n"
        				+ "precision highp float;\n"
        				+ "#endif\n"
        				+ "varying vec2 v_texCoord;\n"
        				+ "uniform sampler2D u_texture;\n"
        				+ "uniform vec4 u_regionBase;\n"
        				+ "uniform vec4 u_regionSide;\n"
        				+ "uniform vec4 u_regionRoof;\n"
        				+ "uniform vec4 u_regionOpaq;\n"
        				+ "uniform vec4 u_waveColor;\n"
        				+ "uniform vec4 u_dustColor;\n"
        				+ "uniform vec3 u_mapSize;\n"
        				+ "uniform vec2 u_wallTop;\n"
        				+ "uniform vec2 u_viewCentre;\n"
        				+ "uniform float u_viewRange;\n"
        				+ "uniform vec3 u_rayWave;\n" // x: head, y: length, z: count
        				+ "uniform vec4 u_ranges800[200];\n" // 此数组代表800个半径,4个半径压入一个vec4，总共是200个vec4，可以取值ranges[0][0]...ranges[199][3], 应由range_at()取半径
        				+ "const float PI = 3.1415926;\n"
                        + "vec4 texColor(vec4 region, float texX, float texY)\n"
        				+ "{\n"
        				+ "  texX = region[0] + region[2] * texX;\n"
        				+ "  texY = region[1] + region[3] * texY;\n"
        				+ "  return texture2D( u_texture, vec2(texX, texY) );\n"
        				+ "}\n"
        				+ "float range_at(int index800)\n" // 此函数由0~799取值，对应全角度距离
        				+ "{\n"
        				+ "  int row = index800 / 4;\n"
        				+ "  int col = index800 - 4 * row;\n"
        				+ "  return u_ranges800[row][col];\n"
        				+ "}\n"
        				+ "float radian_to_index(float angle)\n"
                        + "{\n"
                        + "  float angle800 = angle * (400.0 / PI);\n"
                        + "  return angle800 + (1.0 - step(0.0, angle800)) * 800.0;\n"
                        + "}\n"
        				+ "float min_range_of(float dx, float dy)\n"
        				+ "{\n"
        				+ "  float radian = atan(dy, dx);\n"
        				+ "  float angle800 = radian_to_index(radian);\n"
        				+ "  int index1 = int(angle800);\n"
        				+ "  if (index1 == 800) index1 = 0;\n"
        				+ "  int index2 = index1 + 1;\n"
        				+ "  if (index2 == 800) index2 = 0;\n"
        				+ "  float range1 = range_at(index1);\n"
        				+ "  float range2 = range_at(index2);\n"
        				+ "  return min(range1, range2);\n"
        				+ "}\n"
        				+ "float occlusion_detect(float startRange, float distance, float dx, float dy)\n"
        				+ "{\n"
        				+ "  if (distance <= startRange) {\n"
        				+ "\t   return 0.0;\n"
        				+ "  }\n"
        				+ "  startRange = max(0.0, startRange - 1.0);\n"
        				+ "  float mapWidth = u_mapSize.x;\n"
        				+ "  float mapHeight = u_mapSize.y;\n"
        				+ "  float mapMargin = u_mapSize.z;\n"
        				+ "  float worldWidth = mapWidth - mapMargin * 2.0;\n"
        				+ "  float worldHeight = mapHeight - mapMargin * 2.0;\n"
        				+ "  for (float r = startRange; ; ) {\n"
        				+ "    float rate = r / distance;\n"
        				+ "    float realX = u_viewCentre.x + rate * dx;\n"
        				+ "    float realY = u_viewCentre.y + rate * dy;\n"
        				+ "    vec4 opaqueColor = texColor(u_regionOpaq, realX/worldWidth, realY/worldHeight);\n"
        				+ "    if (opaqueColor.r < 0.5) {\n"
        				+ "\t\t return distance - r;\n"
        				+ "    }\n"
        				+ "    r += 1.0;\n"
        				+ "    if (r > distance) {\n"
        				+ "\t\t return 0.0;\n"
        				+ "    }\n"
        				+ "  }\n"
        				+ "}\n"
        				+ "vec4 blend(vec4 backColor, vec4 foreColor)\n"
                        + "{\n"
                        + "  float a1 = foreColor.a;\n"
                        + "  if (a1 == 0.0) {\n"
                        + "    return backColor;\n"
                        + "  }\n"
                        + "  if (a1 == 1.0) {\n"
                        + "    return foreColor;\n"
                        + "  }\n"
                        + "  float a2 = 1.0 - a1;\n"
                        + "  float a = 1.0 - (1.0 - backColor.a) * a2;\n"
                        + "  float r = backColor.r * a2 + foreColor.r * a1;\n"
                        + "  float g = backColor.g * a2 + foreColor.g * a1;\n"
                        + "  float b = backColor.b * a2 + foreColor.b * a1;\n"
                        + "  return vec4(r, g, b, a);\n"
                        + "}\n"
        				+ "vec2 locateOnWall(float realX, float realY)\n"
        				+ "{\n"
        				+ "  float mapWidth = u_mapSize.x;\n"
        				+ "  float mapHeight = u_mapSize.y;\n"
        				+ "  float mapMargin = u_mapSize.z;\n"
        				+ "  float mapX = realX + mapMargin;\n"
        				+ "  float mapY = realY + mapMargin;\n"
        				+ "  float len = length(u_wallTop);\n"
        				+ "  float dx = u_wallTop.x / len;\n"
        				+ "  float dy = u_wallTop.y / len;\n"
        				+ "  for (float i = 1.0; ; ) {\n"
        				+ "    vec4 texSideColor = texColor(u_regionSide, (mapX+i*dx)/mapWidth, (mapY+i*dy)/mapHeight);\n"
        				+ "    if (texSideColor.a < 0.5) {\n"
        				+ "      return vec2(floor(realX+i*dx), floor(realY+i*dy));\n"
        				+ "    }\n"
        				+ "    i += 1.0;\n"
        				+ "    if (i > len) {\n"
        				+ "      return vec2(floor(realX+i*dx), floor(realY+i*dy));\n"
        				+ "    }\n"
        				+ "  }\n"
        				+ "}\n"
                        + "vec4 waveDimColor(float distance)\n"
        				+ "{\n"
        				+ "  float waveHead = u_rayWave[0];\n"
        				+ "  float waveLength = u_rayWave[1];\n"
        				+ "  float waveCount = u_rayWave[2];\n"
        				+ "  float waveSpan = waveLength * waveCount;\n"
        				+ "  float waveTail = waveHead - waveSpan;\n"
        				+ "  if (distance > waveHead || distance < waveTail) {\n"
        				+ "    return vec4(0.0);\n"
        				+ "  }\n"
        				+ "  float headDistance = waveHead - distance;\n"
        				+ "  float waveDim = 0.95 - 0.05 * cos(headDistance / waveLength * PI * 2.0);\n"
       		 			+ "  float weakDim = 1.0 - sin(headDistance / waveSpan * PI / 2.0);\n"
       		 			+ "  float edgeDim = smoothstep(-u_viewRange*0.6, u_viewRange*0.4, u_viewRange - distance); \n"
        				+ "  return vec4(1.0, 1.0, 1.0, min(1.0, waveDim * weakDim * edgeDim));\n"
        				+ "}\n"
                        + "vec4 dustDimColor(float distance)\n"
        				+ "{\n"
        				+ "  float waveHead = u_rayWave[0];\n"
        				+ "  float waveLength = u_rayWave[1];\n"
        				+ "  float waveCount = u_rayWave[2];\n"
        				+ "  float dustSpan = waveLength * waveCount * 2.0;\n"
        				+ "  float dustTail = waveHead - dustSpan;\n"
        				+ "  if (distance > waveHead || distance < dustTail) {\n"
        				+ "    return vec4(0.0);\n"
        				+ "  }\n"
        				+ "  float headDistance = waveHead - distance;\n"
        				+ "  float dustDim = 0.5 - 0.5 * cos(headDistance / dustSpan * PI * 2.0);\n"
        				+ "  return vec4(1.0, 1.0, 1.0, dustDim);\n"
        				+ "}\n"
        				+ "void main()\n"
        				+ "{\n"
        				+ "  float texX = v_texCoord.x;\n"
        				+ "  float texY = v_texCoord.y;\n"
        				+ "  vec4 texBaseColor = texColor(u_regionBase, texX, texY);\n"
        				+ "  vec4 texSideColor = texColor(u_regionSide, texX, texY);\n"
        				+ "  vec4 texRoofColor = texColor(u_regionRoof, texX, texY);\n"
        				+ "  float mapWidth = u_mapSize.x;\n"
        				+ "  float mapHeight = u_mapSize.y;\n"
        				+ "  float mapMargin = u_mapSize.z;\n"
        				+ "  float realX = texX * mapWidth - mapMargin;\n"
        				+ "  float realY = texY * mapHeight - mapMargin;\n"
        				+ "  if (u_wallTop.x >= 0.0) {\n"
        				+ "    if (texSideColor.a > 0.5) {\n"
        				+ "      vec2 loc = locateOnWall(realX, realY);\n"
        				+ "      realX = loc.x;\n"
        				+ "      realY = loc.y;\n"
        				+ "    }\n"
        				+ "    else if (texRoofColor.a > 0.5) {\n"
        				+ "      realX += u_wallTop.x;\n"
        				+ "      realY += u_wallTop.y;\n"
        				+ "    }\n"
        				+ "  }\n"
        				+ "  float dx = realX - u_viewCentre.x;\n"
        				+ "  float dy = realY - u_viewCentre.y;\n"
        				+ "  float distance = length(vec2(dx/2.0, dy/2.0))*2.0;\n"
        				+ "  if (distance > u_viewRange) {\n"
        				+ "    gl_FragColor = vec4(0.0);\n"
        				+ "    return;\n"
        				+ "  }\n"
        				+ "  float minRange = min_range_of(dx, dy);\n"
        				+ "  float occlusion = occlusion_detect(minRange, distance, dx, dy);\n"
        				+ "  if (texSideColor.a > 0.5) {\n"
        				+ "    if (occlusion > 1.5) {\n"
        				+ "      gl_FragColor = vec4(0.0);\n"
        				+ "      return;\n"
        				+ "    }\n"
        				+ "  }\n"
        				+ "  else if (texRoofColor.a < 0.5) {\n"
        				+ "    if (occlusion > 0.0) {\n"
        				+ "      gl_FragColor = vec4(0.0);\n"
        				+ "      return;\n"
        				+ "    }\n"
        				+ "  }\n"
        				+ "  else {\n"
        				+ "    gl_FragColor = vec4(0.0);\n" // roof has no waves
        				+ "    return;\n"
        				+ "  }\n"
        				+ "  gl_FragColor = blend(u_dustColor * dustDimColor(distance), u_waveColor * waveDimColor(distance));\n"
        				+ "}\n");

        this.quadMesh = new com.badlogic.gdx.graphics.h(
                true, 4, 6,
                new com.badlogic.gdx.graphics.p(1, 2, "a_position"),
                new com.badlogic.gdx.graphics.p(16, 2, "a_texCoord"));
        // Splits the four corners in buildVertices' order into two triangles: left top, left
        // bottom, right bottom, and left top, right bottom, right top.
        this.quadMesh.a(new short[]{0, 1, 2, 0, 2, 3});
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.occlusionTable = new TerrainBlender(occlusionSize);
        // Created on demand in drawWaves, so a renderer that never draws waves keeps only one
        // table.
        this.waveTable = null;
    }

    @Override
    public void a() {
        quadMesh.a();
        baseShader.a();
        lineShader.a();
        dimShader.a();
        alarmShader.a();
        waveShader.a();
    }

    /**
     * Reads seven named atlas regions and the map geometry into fields. Every shader samples all
     * regions through the single u_texture unit 0, so all of them must live in one texture.
     */
    public void loadMap(WallLayout data) {
        com.badlogic.gdx.graphics.g2d.i baseRegion = data.atlas.b("base-map");
        com.badlogic.gdx.graphics.g2d.i sideRegion = data.atlas.b("side-map");
        com.badlogic.gdx.graphics.g2d.i roofRegion = data.atlas.b("roof-map");
        com.badlogic.gdx.graphics.g2d.i port1Region = data.atlas.b("port1-map");
        com.badlogic.gdx.graphics.g2d.i port2Region = data.atlas.b("port2-map");
        com.badlogic.gdx.graphics.g2d.i outlineRegion = data.atlas.b("outline-map");
        com.badlogic.gdx.graphics.g2d.i opaqueRegion = data.atlas.b("opaque-map");

        this.texture = baseRegion.e();
        // Compares texture identity. Only the side region is checked against the base region; the
        // other five are assumed to be in the same texture.
        if (this.texture != sideRegion.e())
            throw new IllegalArgumentException("base-map and side-map not in same texture");

        // Origin is the first accessor and extent is the difference. For accessor values 0.25 and
        // 0.75, the origin is 0.25 and the extent is 0.5.
        this.baseX = baseRegion.f();
        this.baseY = baseRegion.h();
        this.baseWidth = baseRegion.g() - baseRegion.f();
        this.baseHeight = baseRegion.i() - baseRegion.h();

        this.sideX = sideRegion.f();
        this.sideY = sideRegion.h();
        this.sideWidth = sideRegion.g() - sideRegion.f();
        this.sideHeight = sideRegion.i() - sideRegion.h();

        this.roofX = roofRegion.f();
        this.roofY = roofRegion.h();
        this.roofWidth = roofRegion.g() - roofRegion.f();
        this.roofHeight = roofRegion.i() - roofRegion.h();

        this.lineX = outlineRegion.f();
        this.lineY = outlineRegion.h();
        this.lineWidth = outlineRegion.g() - outlineRegion.f();
        this.lineHeight = outlineRegion.i() - outlineRegion.h();

        this.port1X = port1Region.f();
        this.port1Y = port1Region.h();
        this.port1Width = port1Region.g() - port1Region.f();
        this.port1Height = port1Region.i() - port1Region.h();

        this.port2X = port2Region.f();
        this.port2Y = port2Region.h();
        this.port2Width = port2Region.g() - port2Region.f();
        this.port2Height = port2Region.i() - port2Region.h();

        this.opaqueX = opaqueRegion.f();
        this.opaqueY = opaqueRegion.h();
        this.opaqueWidth = opaqueRegion.g() - opaqueRegion.f();
        this.opaqueHeight = opaqueRegion.i() - opaqueRegion.h();

        // The occlusion table draws from data.track, whose row and column counts are checked
        // against the map size below.
        this.occlusionTable.setSource(data.track);
        if (this.waveTable != null)
            this.waveTable.setSource(data.track);

        this.mapWidth = baseRegion.b();
        this.mapHeight = baseRegion.a();
        this.mapMargin = data.margin; // base map has an extra margin on each side

        // A 520-wide base map with a margin of 4 gives an inner width of 512.
        this.innerWidth = mapWidth - mapMargin * 2;
        this.innerHeight = mapHeight - mapMargin * 2;

        // The shaders sample base and side with the same coordinate, so the two regions must be
        // the same size for a pixel to line up in both.
        if (sideRegion.b() != mapWidth || sideRegion.a() != mapHeight)
            throw new IllegalArgumentException("side-map's size not equal to base-map");
        // The track is at half the inner resolution, with rows checked against width and columns
        // against height. An inner size of 512 by 384 needs 256 rows and 192 columns.
        if (data.track.rows() * 2 != innerWidth || data.track.columns() * 2 != innerHeight)
            throw new IllegalArgumentException("opaque-matrix's size is not half of base-map");

        Position origin = data.origin;

        // A null origin stores the -1 sentinel, which turns off the shader's wall and roof
        // offsets.
        if (origin == null) {
            this.wallTopX = -1.0f;
            this.wallTopY = -1.0f;
        } else {
            this.wallTopX = origin.floatX;
            this.wallTopY = origin.floatY;
        }

        // Left rectangles feed u_activePort1 and right rectangles feed u_activePort2 in
        // drawLighting.
        this.port1Rects = data.getLeftRects();
        this.port2Rects = data.getRightRects();
    }

    /**
     * Draws nothing when no map is loaded, when viewRange is not positive, or when the view's
     * bounding square lies off screen. This is the only draw method that enables blending itself.
     */
    public void drawWaves(Color waveColor, Color dustColor, com.badlogic.gdx.math.i scroll, float zoom, Position playerPos, float viewRange, float waveHead, float waveLength, int waveCount) {
        if (this.texture == null) return;

        if (viewRange <= 0) return;

        // Visible area in world units. With scroll.a = -200, zoom 2 and screenWidth 800,
        // screenLeft is 100 and screenRight is 500.
        final float screenLeft = -scroll.a / zoom;
        final float screenBottom = -scroll.b / zoom;
        final float screenRight = screenLeft + screenWidth / zoom;
        final float screenTop = screenBottom + screenHeight / zoom;

        // Tests the square around the view circle against the visible rectangle. A square that
        // only touches an edge counts as off screen.
        if (
                playerPos.floatX + viewRange <= screenLeft || playerPos.floatX - viewRange >= screenRight
                        || playerPos.floatY + viewRange <= screenBottom || playerPos.floatY - viewRange >= screenTop
        ) {
            return;
        }

        this.texture.f(); // set as current texture
        this.quadMesh.a(buildVertices(scroll, zoom));

        final float viewCX = playerPos.floatX;
        final float viewCY = playerPos.floatY;

        // The first call clones the occlusion table's range and source. Later calls reuse this
        // table, so waves and lighting each set their own position.
        if (waveTable == null) {
            waveTable = new TerrainBlender(occlusionTable.getRange());
            waveTable.setSource(occlusionTable.getSource());
        }
        // Y is flipped because buildVertices gives texture v = 0 to the top edge, so the shader's
        // Y counts down from the top. With innerHeight 512, player y 100 becomes 412.
        waveTable.setPosition(viewCX, innerHeight - viewCY, viewRange);

        this.waveShader.m();
        this.waveShader.a("u_texture", 0);
        this.waveShader.a("u_regionBase", baseX, baseY, baseWidth, baseHeight);
        this.waveShader.a("u_regionSide", sideX, sideY, sideWidth, sideHeight);
        this.waveShader.a("u_regionRoof", roofX, roofY, roofWidth, roofHeight);
        this.waveShader.a("u_regionOpaq", opaqueX, opaqueY, opaqueWidth, opaqueHeight);
        this.waveShader.a("u_waveColor", waveColor.r, waveColor.g, waveColor.b, waveColor.a);
        this.waveShader.a("u_dustColor", dustColor.r, dustColor.g, dustColor.b, dustColor.a);
        this.waveShader.a("u_mapSize", mapWidth, mapHeight, mapMargin);
        this.waveShader.a("u_wallTop", wallTopX, wallTopY);
        // This must use the same flipped Y as the table position above, or angles and distances
        // would not match the table.
        this.waveShader.a("u_viewCentre", viewCX, innerHeight - viewCY);
        this.waveShader.a("u_viewRange", viewRange);
        // Packs head distance, wave length and count, with the count sent as a float. The wave
        // band runs from head - length * count up to the head. waveDim swings between 0.9 at each
        // whole wavelength behind the head and 1.0 halfway between. weakDim falls from 1 at the
        // head to 0 at the tail. The edge fade is 0.648 at distance == viewRange and 1 at 0.6 *
        // viewRange or closer. The dust band is twice as long, with alpha 0 at both ends and 1 in
        // the middle.
        this.waveShader.a("u_rayWave", waveHead, waveLength, waveCount);
        // 800 floats fill all 200 vec4 entries of u_ranges800.
        this.waveShader.a("u_ranges800", waveTable.output, 0, 800);

        b.a.a.f.e.h(3042); // glEnable(GL_BLEND)
        b.a.a.f.e.d(770, 771); // glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA)
        this.quadMesh.a(this.waveShader, 4); // GL_TRIANGLES
        this.waveShader.h();
    }

    /**
     * Selects a shader by viewRange alone, with no screen culling and no occlusion table. A
     * negative value draws the plain base, zero draws dark with the outline, and a positive value
     * draws distance dimming.
     */
    public void drawBaseLayer(com.badlogic.gdx.math.j darkColor, com.badlogic.gdx.math.i scroll, float zoom, Position playerPos, float viewRange) {
        if (this.texture == null) return;

        this.texture.f(); // set as current texture
        this.quadMesh.a(buildVertices(scroll, zoom));

        // A negative viewRange means no lighting limit: the base map is copied unchanged.
        if (viewRange < 0) {
            this.baseShader.m();
            this.baseShader.a("u_texture", 0);
            this.baseShader.a("u_region", baseX, baseY, baseWidth, baseHeight);

            b.a.a.f.e.d(770, 771); // glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA)
            this.quadMesh.a(this.baseShader, 4);
            this.baseShader.h();
        } else if (viewRange == 0) {
            this.lineShader.m();
            this.lineShader.a("u_texture", 0);
            this.lineShader.a("u_regionLine", lineX, lineY, lineWidth, lineHeight);
            this.lineShader.a("u_darkColor", darkColor);

            b.a.a.f.e.d(770, 771); // glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA)
            this.quadMesh.a(this.lineShader, 4);
            this.lineShader.h();
        } else {
            // A positive range darkens by distance from the player, with the Y flip explained in
            // drawWaves.
            this.dimShader.m();
            this.dimShader.a("u_texture", 0);
            this.dimShader.a("u_regionBase", baseX, baseY, baseWidth, baseHeight);
            this.dimShader.a("u_regionSide", sideX, sideY, sideWidth, sideHeight);
            this.dimShader.a("u_regionRoof", roofX, roofY, roofWidth, roofHeight);
            this.dimShader.a("u_regionLine", lineX, lineY, lineWidth, lineHeight);
            this.dimShader.a("u_regionPort1", port1X, port1Y, port1Width, port1Height);
            this.dimShader.a("u_darkColor", darkColor);
            this.dimShader.a("u_mapSize", mapWidth, mapHeight, mapMargin);
            this.dimShader.a("u_wallTop", wallTopX, wallTopY);
            this.dimShader.a("u_viewCentre", playerPos.floatX, innerHeight - playerPos.floatY);
            this.dimShader.a("u_viewRange", viewRange);

            b.a.a.f.e.d(770, 771); // glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA)
            this.quadMesh.a(this.dimShader, 4);
            this.dimShader.h();
        }
    }

    /**
     * A negative playerPort means no active port. Otherwise playerPort must be a valid index into
     * both rectangle arrays from loadMap. portAlpha sets how strongly the active port's overlay
     * shows.
     */
    public void drawLighting(com.badlogic.gdx.math.j darkColor, com.badlogic.gdx.math.j alarmColor, float alarmRange, com.badlogic.gdx.math.i scroll, float zoom, Position playerPos, float viewRange, int playerPort, float portAlpha) {
        if (this.texture == null) return;

        final int[] port1Rect;
        // The texture check above runs first, so after releaseMap these null arrays are never
        // indexed.
        if (playerPort < 0)
            port1Rect = ZERO_RECT;
        else
            port1Rect = this.port1Rects[playerPort];

        final int[] port2Rect;
        if (playerPort < 0)
            port2Rect = ZERO_RECT;
        else
            port2Rect = this.port2Rects[playerPort];

        this.texture.f(); // set as current texture
        this.quadMesh.a(buildVertices(scroll, zoom));

        // With a negative range, the map is shown unlit, exactly as in drawBaseLayer.
        if (viewRange < 0) {
            this.baseShader.m();
            this.baseShader.a("u_texture", 0);
            this.baseShader.a("u_region", baseX, baseY, baseWidth, baseHeight);

            b.a.a.f.e.d(770, 771); // glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA)
            this.quadMesh.a(this.baseShader, 4);
            this.baseShader.h();
        } else {
            final float screenLeft = -scroll.a / zoom;
            final float screenBottom = -scroll.b / zoom;
            final float screenRight = screenLeft + screenWidth / zoom;
            final float screenTop = screenBottom + screenHeight / zoom;

            // A zero range, or a view square that is off screen, falls back to dark with the
            // outline over the whole map. This also skips the table update and the ray march.
            if (
                    viewRange == 0 || playerPos.floatX + viewRange <= screenLeft || playerPos.floatX - viewRange >= screenRight
                            || playerPos.floatY + viewRange <= screenBottom || playerPos.floatY - viewRange >= screenTop
            ) {
                this.lineShader.m();
                this.lineShader.a("u_texture", 0);
                this.lineShader.a("u_regionLine", lineX, lineY, lineWidth, lineHeight);
                this.lineShader.a("u_darkColor", darkColor);

                b.a.a.f.e.d(770, 771); // glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA)
                this.quadMesh.a(this.lineShader, 4);
                this.lineShader.h();
            } else {
                final float viewCX = playerPos.floatX;
                final float viewCY = playerPos.floatY;

                // The table has to be repositioned before its output is passed below, because the
                // shader reads the ranges for this frame's centre.
                occlusionTable.setPosition(viewCX, innerHeight - viewCY, viewRange);

                this.alarmShader.m();
                this.alarmShader.a("u_texture", 0);
                this.alarmShader.a("u_regionBase", baseX, baseY, baseWidth, baseHeight);
                this.alarmShader.a("u_regionSide", sideX, sideY, sideWidth, sideHeight);
                this.alarmShader.a("u_regionRoof", roofX, roofY, roofWidth, roofHeight);
                this.alarmShader.a("u_regionLine", lineX, lineY, lineWidth, lineHeight);
                this.alarmShader.a("u_regionPort1", port1X, port1Y, port1Width, port1Height);
                this.alarmShader.a("u_regionPort2", port2X, port2Y, port2Width, port2Height);
                // The opaque region is sampled with world coordinates divided by the inner size,
                // not the full map size, so it spans only the area inside the margins.
                this.alarmShader.a("u_regionOpaq", opaqueX, opaqueY, opaqueWidth, opaqueHeight);
                this.alarmShader.a("u_darkColor", darkColor);
                this.alarmShader.a("u_alarmColor", alarmColor);
                // The tint runs linearly from alarmColor at distance 0 to darkColor at alarmRange.
                // With alarmRange 100, a pixel at distance 25 gets 0.75 alarm and 0.25 dark.
                this.alarmShader.a("u_alarmRange", alarmRange);
                this.alarmShader.a("u_mapSize", mapWidth, mapHeight, mapMargin);
                this.alarmShader.a("u_wallTop", wallTopX, wallTopY);
                this.alarmShader.a("u_viewCentre", viewCX, innerHeight - viewCY);
                this.alarmShader.a("u_viewRange", viewRange);
                // The int corners are passed as floats and compared against the shader's world
                // position after any wall or roof adjustment.
                this.alarmShader.a("u_activePort1", port1Rect[0], port1Rect[1], port1Rect[2], port1Rect[3]);
                this.alarmShader.a("u_activePort2", port2Rect[0], port2Rect[1], port2Rect[2], port2Rect[3]);
                // Scales the active port's overlay: 0 removes it, and 1 blends the port2 region at
                // full strength before lighting and at 0.3 * dimAlpha after it.
                this.alarmShader.a("u_activePhase", portAlpha);
                this.alarmShader.a("u_ranges800", occlusionTable.output, 0, 800);
                
                b.a.a.f.e.d(770, 771); // glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA)
                this.quadMesh.a(this.alarmShader, 4);
                this.alarmShader.h();
            }
        }
    }

    /**
     * Returns 16 floats, four per corner: x and y in -1..1 across the screen, then texture u and
     * v. The map quad includes its margins and is placed at scroll, scaled by zoom. Example:
     * screenWidth 800, scroll.a 0, margin 4, zoom 2 and mapWidth 520 give a left of -8 pixels, or
     * -1.02, and a right of 1032 pixels, or 1.58.
     */
    public float[] buildVertices(com.badlogic.gdx.math.i scroll, float zoom) {
        // The inner map starts at scroll, so the margin extends margin * zoom pixels to the left
        // and below it.
        final float left = scroll.a - mapMargin * zoom;
        final float bottom = scroll.b - mapMargin * zoom;
        final float right = left + mapWidth * zoom;
        final float top = bottom + mapHeight * zoom;
        // Texture v is 0 at the top and 1 at the bottom. That is why the draw methods pass
        // innerHeight - y as the view centre.
        return new float[]{
                left * 2.0f / screenWidth - 1.0f, top * 2.0f / screenHeight - 1.0f, 0, 0,                // left top
                left * 2.0f / screenWidth - 1.0f, bottom * 2.0f / screenHeight - 1.0f, 0, 1,             // left bottom
                right * 2.0f / screenWidth - 1.0f, bottom * 2.0f / screenHeight - 1.0f, 1, 1,            // right bottom
                right * 2.0f / screenWidth - 1.0f, top * 2.0f / screenHeight - 1.0f, 1, 0               // right top
        };
    }

    /**
     * Clearing the texture makes every draw method return before the rectangles are read. The
     * region and size fields stay set, and both tables keep their source until the next loadMap
     * replaces them.
     */
    public void releaseMap() {
        this.texture = null;
        this.port1Rects = null;
        this.port2Rects = null;
    }
}
