/*
 * Shows a looping strip of drawables along x or y, with the selected one in the middle and its
 * neighbours shrunk on either side. layout scales every item to the widget's cross size and gives
 * each one a segment on a single scroll axis. scrollOffset is a position on that axis, and
 * updateSlots turns it into the index, scale and offset of the centre, left and right slots that
 * draw and the touch test read. Dragging moves scrollOffset directly. After release, act eases it
 * to the centre item's resting point and then tells the listener.
 */
package app.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class Carousel extends Widget {
    /**
     * Called with the new centre index once the strip has come to rest on it, or at once from
     * setSelected.
     */
    public interface SelectionListener {
        void onSelectionChanged(int index);
    }

    /**
     * width and height are the drawn size at full scale, set by layout; start is the resting
     * scroll position, which is the middle of the item's segment, and end is where the next
     * segment begins.
     */
    private static class Item {
        public final Drawable content;
        public float width;
        public float height;
        public float start;
        public float end;

        public Item(Drawable content) {
            this.content = content;
        }
    }

    /**
     * index -1 means no item has been assigned yet, and touchDown skips such slots; offset is
     * measured along the scroll axis from the widget centre.
     */
    private static class Slot {
        public int index = -1;
        public float scale;
        public float offset;
    }

    private class DragListener extends InputListener {
        private float lastPosition;

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // With the sides hidden the strip cannot be dragged, so the touch is not claimed and
            // this listener gets no drag events for it.
            if (!sidesVisible) return false;
            // Tests each slot's scaled box, centred on the widget centre plus the slot offset; a
            // hit on any visible item starts a drag.
            Slot[] slots = {centerSlot, leftSlot, rightSlot};
            for (Slot slot : slots) {
                if (slot.index == -1) continue;
                float centerX = getWidth() / 2;
                float centerY = getHeight() / 2;
                if (horizontal)
                    centerX += slot.offset;
                else
                    centerY += slot.offset;
                float width = items[slot.index].width * slot.scale / 2;
                float height = items[slot.index].height * slot.scale / 2;
                if (x >= centerX - width && x <= centerX + width
                        && y >= centerY - height && y <= centerY + height) {
                    // When horizontal is set, items move along x, and otherwise along y. This
                    // matches draw.
                    lastPosition = horizontal ? x : y;
                    moving = true;
                    // Returning true makes this listener receive the following touchDragged and
                    // touchUp events.
                    return true;
                }
            }
            moving = false;
            return false;
        }

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            if (!sidesVisible || !moving || items.length == 0) return;
            // Only motion along the scroll axis counts, so in vertical mode y stands in for x.
            if (!horizontal) x = y;
            // Subtracting makes the content follow the pointer: dragging 10 units toward +x lowers
            // scrollOffset by 12 at the default dragScale of 1.2, and scrollTo wraps the result.
            scrollTo(scrollOffset - (x - lastPosition) * dragScale);
            lastPosition = x;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            moving = false;
        }
    }

    private final Item[] items;
    private final boolean horizontal;
    private final float maxItemWidth;
    private final float maxItemHeight;
    /**
     * Sum of all segment lengths, which is the last item's end; scrollTo wraps offsets into [0,
     * totalLength).
     */
    private float totalLength = 0;
    /**
     * Position on the scroll axis; layout sets it to the selected item's start, and draw validates
     * first, so layout runs before any slot is drawn.
     */
    private float scrollOffset = Float.MIN_VALUE;

    private Slot centerSlot = new Slot();
    private Slot leftSlot = new Slot();
    private Slot rightSlot = new Slot();

    private float gap;
    /**
     * True while a drag is in progress; act leaves scrollOffset alone during it.
     */
    private boolean moving = false;
    private boolean sidesVisible = true;

    /**
     * Scroll units per pointer unit while dragging.
     */
    private float dragScale;
    /**
     * Snap speed used by act, in scroll units per second.
     */
    private float speed;

    private SelectionListener listener;

    /**
     * Last index reported to the listener; because it starts at 0 for a non-empty strip, the
     * initial selection is never reported.
     */
    private int lastIndex = -1;

    public Carousel(Drawable[] items, boolean horizontal) {
        this.items = new Item[items.length];
        for (int i = 0; i < this.items.length; i++) this.items[i] = new Item(items[i]);
        this.horizontal = horizontal;

        // Starting above zero keeps the division in layout from being by zero. maxItemWidth ends up
        // as the largest min width and maxItemHeight as the largest min height.
        float maxItemWidth = 0.001f, maxItemHeight = 0.001f;
        for (Drawable item : items) {
            if (maxItemHeight < item.getMinHeight()) maxItemHeight = item.getMinHeight();
            if (maxItemWidth < item.getMinWidth()) maxItemWidth = item.getMinWidth();
        }
        this.maxItemWidth = maxItemWidth;
        this.maxItemHeight = maxItemHeight;
        this.gap = 10;
        this.dragScale = 1.2f;
        this.speed = 240;

        if (this.items.length > 0) {
            centerSlot.index = 0;
            lastIndex = 0;
        }
        // The preferred size depends on maxItemWidth and maxItemHeight, so it can only be applied
        // after they are set.
        setSize(getPrefWidth(), getPrefHeight());
        addListener(new DragListener());
    }

    // Picks the item under the scroll offset and places its neighbours (wrapping around) on both sides.
    private void updateSlots() {
        if (items.length == 0) return;
        // Finds the first item whose segment ends at or after scrollOffset; scrollTo keeps
        // scrollOffset below totalLength, the last end, so i stays in range.
        int i = 0;
        while (i < items.length && scrollOffset > items[i].end) i++;
        // Indices wrap, so the left neighbour of item 0 is the last item; with a single item, all
        // three slots show item 0.
        int l = (i == 0) ? (items.length - 1) : (i - 1);
        int r = (i == items.length - 1) ? 0 : (i + 1);
        float lSize = horizontal ? items[l].width : items[l].height;
        float cSize = horizontal ? items[i].width : items[i].height;
        float rSize = horizontal ? items[r].width : items[r].height;
        float dp = scrollOffset - items[i].start;
        // start is the middle of the segment, so p runs from -1 at the segment's first edge to 1
        // at its end, and t runs from -0.5 to 0.5.
        float p = dp / (items[i].end - items[i].start);
        float t = p / 2;

        centerSlot.index = i;
        // At rest (t = 0) the centre has scale 1 and both sides 0.5; at t = 0.5 the centre and
        // right side are both 0.75, and after the offset crosses into the next segment that item
        // is centre at t = -0.5, scale 0.75, with the old centre on the left at 0.75, so sizes
        // never jump.
        centerSlot.scale = 1 - Math.abs(t / 2);
        // The centre slides opposite to the scroll, toward -x or -y as the offset passes its
        // resting point.
        centerSlot.offset = -dp;

        leftSlot.index = l;
        leftSlot.scale = 1 - (1 + t) / 2;
        // Sides sit edge to edge with the centre, separated by scaled half-sizes plus gap, so they
        // move with the centre's offset.
        leftSlot.offset = centerSlot.offset - cSize * centerSlot.scale / 2 - gap - lSize * leftSlot.scale / 2;

        rightSlot.index = r;
        rightSlot.scale = 1 - (1 - t) / 2;
        rightSlot.offset = centerSlot.offset + cSize * centerSlot.scale / 2 + gap + rSize * rightSlot.scale / 2;
    }

    private void scrollTo(float offset) {
        if (a0()) return;
        while (offset < 0) offset += totalLength;
        while (offset >= totalLength) offset -= totalLength;
        // The wrapping above maps, for a totalLength of 95, an offset of -5 to 90 and 100 to 5; an
        // unchanged offset skips updateSlots.
        if (scrollOffset == offset) return;
        scrollOffset = offset;
        updateSlots();
    }

    @Override
    public void layout() {
        if (items.length == 0) return;
        float refSize = horizontal ? (getHeight()) : (getWidth());
        float totalSize = horizontal ? maxItemHeight : maxItemWidth;
        // Makes the largest item fill the cross dimension: a horizontal carousel 50 high with
        // maxItemHeight 100 gets 0.5, so an 80x100 drawable becomes 40x50.
        float itemScale = refSize / totalSize;
        for (int i = 0; i < items.length; i++) {
            items[i].width = items[i].content.getMinWidth() * itemScale;
            items[i].height = items[i].content.getMinHeight() * itemScale;
        }
        for (int i = 0; i < items.length; i++) {
            float start = (i == 0) ? 0 : items[i - 1].end;
            // Each segment is three quarters of the item's length plus gap: with gap 10 and widths
            // 40 and 60, item 0 gets start 20 and end 40, item 1 gets start 67.5 and end 95, and
            // totalLength is 95.
            float length = (horizontal ? items[i].width : items[i].height) * 3 / 4 + gap;
            items[i].start = start + length / 2;
            items[i].end = start + length;
        }
        totalLength = items[items.length - 1].end;
        // Re-layout cancels any drag and puts the selected item back at rest at the new sizes.
        moving = false;
        scrollOffset = items[centerSlot.index].start;
        updateSlots();
    }

    @Override
    public void act(float delta) {
        if (items.length == 0) return;
        if (moving) return;
        // updateSlots moves centerSlot.index with the offset during a drag, so after release the
        // target is the item whose segment the offset ended in.
        float target = items[centerSlot.index].start;
        // Steps at most delta * speed and clamps to the target so it lands exactly, e.g. 3.84
        // units per frame at delta 0.016 and speed 240; the target is in range, so no wrapping
        // happens.
        if (scrollOffset < target)
            scrollTo(Math.min(scrollOffset + delta * speed, target));
        else if (scrollOffset > target)
            scrollTo(Math.max(scrollOffset - delta * speed, target));
        // Reports only after the strip has landed, and only when the index differs from the last
        // report.
        if (lastIndex != centerSlot.index && scrollOffset == target) {
            lastIndex = centerSlot.index;
            if (listener != null) listener.onSelectionChanged(lastIndex);
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // validate runs layout first if needed, so item sizes and slots are current.
        validate();
        if (items.length == 0) return;
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        float centerX = getX() + getWidth() / 2;
        float centerY = getY() + getHeight() / 2;
        Slot slot;
        Item item;
        float width, height;
        float x, y;

        slot = centerSlot;
        item = items[slot.index];
        width = item.width * slot.scale;
        height = item.height * slot.scale;
        x = centerX - width / 2;
        y = centerY - height / 2;
        if (horizontal) x += slot.offset;
        else y += slot.offset;
        item.content.draw(batch, x, y, width, height);

        // The sides are drawn after the centre, so where they overlap it they cover it.
        if (sidesVisible) {
            slot = leftSlot;
            item = items[slot.index];
            width = item.width * slot.scale;
            height = item.height * slot.scale;
            x = centerX - width / 2;
            y = centerY - height / 2;
            if (horizontal) x += slot.offset;
            else y += slot.offset;
            item.content.draw(batch, x, y, width, height);
        }

        if (sidesVisible) {
            slot = rightSlot;
            item = items[slot.index];
            width = item.width * slot.scale;
            height = item.height * slot.scale;
            x = centerX - width / 2;
            y = centerY - height / 2;
            if (horizontal) x += slot.offset;
            else y += slot.offset;
            item.content.draw(batch, x, y, width, height);
        }
    }

    public void setSelected(int index) {
        // Jumps straight to the item without animation; an index outside the items array throws.
        moving = false;
        centerSlot.index = index;
        scrollTo(items[index].start);
        // Unlike act, this notifies the listener right away.
        if (lastIndex != index) {
            lastIndex = index;
            if (listener != null) listener.onSelectionChanged(lastIndex);
        }
    }

    public float getGap() {
        return gap;
    }

    public void setSidesVisible(boolean visible) {
        if (sidesVisible == visible) return;
        sidesVisible = visible;
        // Hiding the sides stops any drag and snaps to the selected item, because draw then shows
        // only the centre slot.
        if (sidesVisible == false) {
            moving = false;
            if (items.length > 0) scrollTo(items[centerSlot.index].start);
        }
    }

    @Override
    public float getMinWidth() {
        // A zero minimum lets a parent shrink the widget; layout rescales the items to whatever
        // cross size they get.
        return 0;
    }

    @Override
    public float getMinHeight() {
        return 0;
    }

    @Override
    public float getPrefWidth() {
        // Room for the largest item plus gaps, e.g. maxItemWidth 100 and gap 10 give a width of
        // 240 in horizontal mode.
        return horizontal ? (maxItemWidth * 2 + gap * 4) : (maxItemWidth);
    }

    @Override
    public float getPrefHeight() {
        return horizontal ? (maxItemHeight) : (maxItemHeight * 2 + gap * 4);
    }
}
