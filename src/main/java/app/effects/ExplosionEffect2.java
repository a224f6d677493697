package app.effects;

import app.bitmap.Position;
import app.control.GameAssets;
import game.unit.Highlightable;
import com.badlogic.gdx.graphics.Color;

import java.util.Arrays;
import java.util.Random;

/**
 * This effect is image-based.
 * <p>
 * It plays the explosion frames once over each of the given positions.
 */
public class ExplosionEffect2 extends b.a.a.q.a.b_2 implements Highlightable {
    // Frames of the explosion animation.
    private final com.badlogic.gdx.graphics.g2d.i[] frames;
    private final Position[] positions;
    // Scale of a piece relative to the frame size.
    private final float size;
    private final float frameDuration;
    // Time since the first frame started showing; negative while waiting to start.
    private float time;
    // Per piece: 0 draws it at a quarter of the size, a negative value not at all.
    private int[] signs;
    private int frameIndex;
    // Created when the first frame starts.
    private Piece[] pieces;
    private boolean large = false;
    private boolean randomSpin = false;
    private Random random = null;

    public boolean usesFrames() {
        return true;
    }

    /**
     * @param delay  Delay before the first frame.
     * @param positions The positions of the pieces.
     */
    public ExplosionEffect2(float delay, float size, float frameTimeScale, Position[] positions) {
        com.badlogic.gdx.utils.a_2 regions = GameAssets.atlas.c("explode");
        this.frames = new com.badlogic.gdx.graphics.g2d.i[regions.b];
        for (int i = 0; i < this.frames.length; ++i) {
            this.frames[i] = (com.badlogic.gdx.graphics.g2d.i) regions.b(i);
        }
        this.positions = positions;
        this.size = size;
        // Each frame lasts 0.06 s times frameTimeScale. For example, a frameTimeScale of 1 gives
        // 0.06 s per frame, and a frameTimeScale of 2 gives 0.12 s.
        this.frameDuration = frameTimeScale * 0.06f;
        // Storing the delay as a negative time lets update count it up to zero before the first
        // frame shows.
        this.time = -delay;
        this.signs = null;
        // Starting at -1 keeps the pieces from drawing anything until update computes a real
        // frame.
        frameIndex = -1;
    }

    public void setPiecePosition(int index, Position position) {
        // Indices past the end are ignored. A negative index is not checked and throws.
        if (index >= positions.length) {
            return;
        }
        positions[index] = position;
    }

    public void mergeFrom(ExplosionEffect2 other) {
        // Take over signs that are set only in the other effect.
        if (signs != null && other.signs != null) {
            for (int i = 0; i < signs.length; ++i) {
                // The other effect's signs must be at least as long as this one's. Non-zero
                // entries already set here are kept.
                if (signs[i] == 0 && other.signs[i] != 0) {
                    signs[i] = other.signs[i];
                }
            }
        }
        // Keep the later of the two times.
        if (time < other.time) {
            time = other.time;
        }
    }

    /**
     * Draws every piece at this actor's position.
     */
    @Override
    public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
        if (pieces == null) {
            return;
        }
        Color color = k();
        batch.a(
            color.r, color.g, color.b,
            color.a * parentAlpha);
        for (int i = 0; i < pieces.length; i++) {
            pieces[i].draw(batch, R(), S());
        }
    }

    @Override
    public void setHighlighted(boolean value) {
        this.large = value;
    }

    /**
     * Creates the signs where reset has not; entries past the pieces are ignored. Zero entries
     * leave the current value in place.
     */
    public void setSigns(int[] signs) {
        if (this.signs == null) this.signs = new int[positions.length];
        for (int i = 0; i < signs.length && i < this.signs.length; ++i) {
            if (signs[i] != 0) {
                this.signs[i] = signs[i];
            }
        }
        // A tiny positive time ends any remaining delay, so the next update shows frame 0 as long
        // as frameDuration is above 0.0001.
        time = 0.0001f;
    }

    public void reset() {
        // After a reset every piece would be drawn at a quarter of the size until setSigns marks
        // it. Signs only matter before the pieces are built.
        signs = new int[positions.length];
        // Pushes the start 0.3 s later. For example, a time of 0 becomes -0.3.
        time -= 0.3f;
    }

    public Position getPiecePosition(int index) {
        if (index >= positions.length) {
            return null;
        }
        return positions[index];
    }

    public void setRandomSpin(boolean value) {
        randomSpin = value;
        if (value && random == null) {
            random = new Random();
        }
    }

    /**
     * Progress the frame index, returning true when done.
     */
    public boolean update(float dt) {
        // The part of dt that carries the time past zero counts toward the first frame.
        if (time < 0.0f) {
            time += dt;
            if (time < 0.0f) {
                return false;
            }
        } else {
            // Once started, a negative dt never moves the time backwards.
            time += Math.max(0.0f, dt);
        }
        // For example, a time of 0.13 with a frameDuration of 0.06 gives frame 2.
        frameIndex = (int)Math.floor(time / frameDuration);
        if (frameIndex >= frames.length) {
            return true;
        }
        // Pieces are built once, at the first frame. Signs, positions or spin changed after that no
        // longer affect them.
        if (frameIndex >= 0 && pieces == null) {
            // Skips straight to the end when usesFrames returns false. In this class it always
            // returns true.
            if (!usesFrames()) {
                frameIndex = frames.length;
                return true;
            }
            pieces = new Piece[positions.length];
            for (int i = 0; i < positions.length; ++i) {
                float size = this.size;
                if (signs != null) {
                    if (signs[i] == 0) {
                        size /= 4.0f;
                    } else if (signs[i] < 0) {
                        size = 0.0f;
                    }
                }
                // randomSpin only becomes true together with random being created, so a
                // SpinningPiece always has a Random.
                pieces[i] =
                    randomSpin ?
                    new SpinningPiece(positions[i], size) :
                    new Piece(positions[i], size);
            }
            // Pieces lower on screen are drawn last.
            Arrays.sort(pieces);
        }
        return false;
    }

    // One piece of the explosion, drawn at one of the positions.
    private class Piece implements Comparable<Piece> {
        protected final Position position;
        protected final float width;
        protected final float height;

        public Piece(Position position, float size) {
            this.position = position;
            // The size comes from the first frame only and is used for every frame.
            this.width = frames[0].b() * size;
            this.height = frames[0].a() * size;
        }

        // Orders pieces by descending y.
        public int compareTo(Piece other) {
            // Ties return 0. Arrays.sort on objects is stable, so pieces at equal y keep their
            // order in positions.
            if (position.floatY < other.position.floatY) {
                return 1;
            } else if (position.floatY > other.position.floatY) {
                return -1;
            }
            return 0;
        }

        public void draw(com.badlogic.gdx.graphics.g2d.a_2 batch, float x, float y) {
            if ((frameIndex < 0) || (frameIndex >= frames.length)) {
                return;
            }
            x += position.floatX;
            y += position.floatY;
            float width = this.width;
            float height = this.height;
            if (large) {
                width *= 1.5f;
                height *= 1.5f;
            }
            // Shifting by width / 1.9 places slightly less than half of the frame left of the
            // point. For example, width 38 puts 20 left and 18 right.
            batch.a(
                frames[frameIndex],
                x - width / 1.9f,
                y - height / 2,
                width,
                height);
        }
    }

    private class SpinningPiece extends Piece {
        private final float angle;

        public SpinningPiece(Position position, float size) {
            // Scales the piece by a factor from 0.9 to 1.1 in steps of 0.001.
            super(position, size * (0.9f + ExplosionEffect2.this.random.nextInt(201) / 1000.0f));
            // The tilt is a whole number of degrees from -30 to 30.
            this.angle = ExplosionEffect2.this.random.nextInt(61) - 30;
        }

        @Override
        public void draw(com.badlogic.gdx.graphics.g2d.a_2 batch, float x, float y) {
            if ((frameIndex < 0) || (frameIndex >= frames.length)) {
                return;
            }
            float fx = x + position.floatX;
            float fy = y + position.floatY;
            float w = ExplosionEffect2.this.large ? width * 1.5f : width;
            float h = ExplosionEffect2.this.large ? height * 1.5f : height;
            // The scaling and rotation happen about the origin as opposed to the point we give, so we
            // have to compensate.
            float cx = w / 1.9f;
            float cy = h / 2;
            batch.a(
                frames[frameIndex], fx - cx, fy - cy,
                cx, cy,
                w, h,
                1, 1, this.angle);
        }
    }
}
