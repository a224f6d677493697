/*
 * Sits in front of another MessageFilter. Each command, plain or named, goes through a Transformer
 * built from the given width and height before the wrapped filter sees it, and that filter's
 * result is returned as is.
 */
package app.transform;

import app.bitmap.MethodSpec;
import app.control.MessageFilter;

public class TransformingMatcher implements MessageFilter {
    private final MessageFilter matcher;
    private final Transformer transformer;  

    public TransformingMatcher(final MessageFilter matcher, final int width, final int height) {
        this.matcher = matcher;
        this.transformer = new Transformer(width, height);
    }

    @Override
    public boolean handle(final MethodSpec method) {
        return matcher.handle(transformer.transformCommand(method));
    }

    @Override
    public boolean handleNamed(final String name, final MethodSpec method) {
        return matcher.handleNamed(name, transformer.transformCommand(method));
    }
}
