// Stand-in for libGDX: com.badlogic.gdx.scenes.scene2d.ui.e, the obfuscated Table: actors in
// rows of cells. d(actor) = add, h0() = add() (an empty cell), n0() = row, i0() = defaults (the
// cell whose settings new cells copy), a0() = clearChildren (the cells too). The layout is plain: columns as wide as their widest cell,
// rows as high as their highest, the whole centred in the table; each actor is centred in its
// cell at its cell size. A table smaller than that shrinks its columns and rows toward their
// minimum sizes, as libGDX does.
package com.badlogic.gdx.scenes.scene2d.ui;

import java.util.ArrayList;
import java.util.List;

public class e extends h {
    private final List<b_2<?>> cells = new ArrayList<b_2<?>>();
    private final b_2<b.a.a.q.a.b_2> defaults = new b_2<b.a.a.q.a.b_2>();

    public e() {
    }

    /** defaults */
    public b_2 i0() {
        return defaults();
    }

    public b_2 defaults() {
        return defaults;
    }

    /** add */
    public <T extends b.a.a.q.a.b_2> b_2<T> d(T actor) {
        return add(actor);
    }

    public <T extends b.a.a.q.a.b_2> b_2<T> add(T actor) {
        b_2<T> cell = new b_2<T>();
        cell.set(defaults);
        cell.actor = actor;
        cells.add(cell);
        if (actor != null)
            super.addActor(actor);
        else
            v();
        return cell;
    }

    /** add(): an empty cell */
    public b_2 h0() {
        return add((b.a.a.q.a.b_2) null);
    }

    /** row */
    public b_2 n0() {
        return row();
    }

    public b_2 row() {
        if (!cells.isEmpty())
            cells.get(cells.size() - 1).endRow = true;
        v();
        return defaults;
    }

    /** clearChildren: drops every cell and child. */
    public void a0() {
        clearChildren();
    }

    @Override
    public void clearChildren() {
        cells.clear();
        super.clearChildren();
    }

    public b_2 getCell(b.a.a.q.a.b_2 actor) {
        for (b_2<?> cell : cells)
            if (cell.actor == actor)
                return cell;
        return null;
    }

    @Override
    public boolean removeActor(b.a.a.q.a.b_2 actor) {
        if (!super.removeActor(actor))
            return false;
        b_2<?> cell = getCell(actor);
        if (cell != null)
            cell.actor = null;
        return true;
    }

    /** The cells row by row. */
    private List<List<b_2<?>>> rows() {
        List<List<b_2<?>>> rows = new ArrayList<List<b_2<?>>>();
        List<b_2<?>> row = new ArrayList<b_2<?>>();
        for (b_2<?> cell : cells) {
            row.add(cell);
            if (cell.endRow) {
                rows.add(row);
                row = new ArrayList<b_2<?>>();
            }
        }
        if (!row.isEmpty())
            rows.add(row);
        return rows;
    }

    private float[][] measure(List<List<b_2<?>>> rows) {
        return measure(rows, false);
    }

    /** Column widths and row heights, in that order: the preferred ones or, with min, the minimum ones. */
    private float[][] measure(List<List<b_2<?>>> rows, boolean min) {
        int columns = 0;
        for (List<b_2<?>> row : rows) {
            int n = 0;
            for (b_2<?> cell : row)
                n += cell.colspan;
            columns = Math.max(columns, n);
        }
        float uniformWidth = 0, uniformHeight = 0;
        for (b_2<?> cell : cells)
            if (cell.uniform) {
                if (cell.colspan == 1)
                    uniformWidth = Math.max(uniformWidth, cell.cellWidth(min));
                uniformHeight = Math.max(uniformHeight, cell.cellHeight(min));
            }
        float[] widths = new float[columns];
        float[] heights = new float[rows.size()];
        for (int r = 0; r < rows.size(); r++) {
            int c = 0;
            for (b_2<?> cell : rows.get(r)) {
                if (cell.colspan == 1)
                    widths[c] = Math.max(widths[c], cell.uniform ? uniformWidth : cell.cellWidth(min));
                heights[r] = Math.max(heights[r], cell.uniform ? uniformHeight : cell.cellHeight(min));
                c += cell.colspan;
            }
        }
        for (List<b_2<?>> row : rows) {
            int c = 0;
            for (b_2<?> cell : row) {
                if (cell.colspan > 1) {
                    float spanned = 0;
                    for (int k = c; k < c + cell.colspan; k++)
                        spanned += widths[k];
                    if (cell.cellWidth(min) > spanned)
                        widths[c + cell.colspan - 1] += cell.cellWidth(min) - spanned;
                }
                c += cell.colspan;
            }
        }
        return new float[][] {widths, heights};
    }

    private static float sum(float[] values) {
        float total = 0;
        for (float v : values)
            total += v;
        return total;
    }

    /** Shrinks the sizes toward the minimums in step when they add up to more than the room. */
    private static void fit(float[] sizes, float[] mins, float room) {
        float total = sum(sizes), totalMin = sum(mins);
        if (room >= total)
            return;
        float ratio = total > totalMin ? Math.max(0, (room - totalMin) / (total - totalMin)) : 0;
        for (int i = 0; i < sizes.length; i++)
            sizes[i] = mins[i] + (sizes[i] - mins[i]) * ratio;
    }

    @Override
    public float getPrefWidth() {
        return sum(measure(rows())[0]);
    }

    @Override
    public float getPrefHeight() {
        return sum(measure(rows())[1]);
    }

    @Override
    public void layout() {
        List<List<b_2<?>>> rows = rows();
        float[][] sizes = measure(rows), mins = measure(rows, true);
        float[] widths = sizes[0], heights = sizes[1];
        fit(widths, mins[0], getWidth());
        fit(heights, mins[1], getHeight());
        float left = (getWidth() - sum(widths)) / 2;
        float top = getHeight() - (getHeight() - sum(heights)) / 2;
        for (int r = 0; r < rows.size(); r++) {
            top -= heights[r];
            float cellX = left;
            int c = 0;
            for (b_2<?> cell : rows.get(r)) {
                float areaWidth = 0;
                for (int k = c; k < c + cell.colspan; k++)
                    areaWidth += widths[k];
                c += cell.colspan;
                if (cell.actor != null) {
                    float innerWidth = areaWidth - cell.padLeft - cell.padRight;
                    float innerHeight = heights[r] - cell.padTop - cell.padBottom;
                    float w = Math.min(innerWidth, cell.cellWidth(false) - cell.padLeft - cell.padRight);
                    float h = Math.min(innerHeight, cell.cellHeight(false) - cell.padTop - cell.padBottom);
                    cell.actor.setBounds(cellX + cell.padLeft + (innerWidth - w) / 2,
                            top + cell.padBottom + (innerHeight - h) / 2, w, h);
                    g.validate(cell.actor);
                }
                cellX += areaWidth;
            }
        }
    }
}
