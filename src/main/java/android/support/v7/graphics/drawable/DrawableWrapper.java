/*
 * Presents another Drawable as itself: drawing, sizing, state, level, tint, hotspot and paint
 * settings are passed straight to the wrapped drawable, directly or through DrawableCompat. The
 * wrapper also registers itself as the wrapped drawable's callback. Invalidation and animation
 * scheduling raised by the child therefore come back up and are re-raised on this wrapper toward
 * whatever host holds it. setWrappedDrawable is the only place where the child and that callback
 * link change, so a swap leaves exactly one drawable wired to the wrapper.
 */
package android.support.v7.graphics.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

// Drawable that forwards all calls to the wrapped drawable
public class DrawableWrapper extends Drawable implements Drawable.Callback {
    /**
     * Null after setWrappedDrawable(null); every forwarding method below then throws
     * NullPointerException.
     */
    private Drawable drawable;

    /**
     * Going through setWrappedDrawable wires the child's callback from the start. A null argument
     * gives a wrapper whose forwarding methods fail until a drawable is set.
     */
    public DrawableWrapper(Drawable drawable) {
        this.setWrappedDrawable(drawable);
    }

    /**
     * The old drawable's callback is cleared before the swap, so a replaced drawable stops
     * reaching this wrapper.
     */
    public void setWrappedDrawable(Drawable drawable) {
        if (this.drawable != null) {
            this.drawable.setCallback(null);
        }
        this.drawable = drawable;
        if (drawable != null) {
            // Registering as the callback is what lets invalidateDrawable, scheduleDrawable and
            // unscheduleDrawable below hear from the child.
            drawable.setCallback(this);
        }
    }

    public Drawable getWrappedDrawable() {
        return this.drawable;
    }

    public void draw(Canvas canvas) {
        this.drawable.draw(canvas);
    }

    public int getChangingConfigurations() {
        return this.drawable.getChangingConfigurations();
    }

    public Drawable getCurrent() {
        return this.drawable.getCurrent();
    }

    public int getIntrinsicHeight() {
        return this.drawable.getIntrinsicHeight();
    }

    public int getIntrinsicWidth() {
        return this.drawable.getIntrinsicWidth();
    }

    public int getMinimumHeight() {
        return this.drawable.getMinimumHeight();
    }

    public int getMinimumWidth() {
        return this.drawable.getMinimumWidth();
    }

    public int getOpacity() {
        return this.drawable.getOpacity();
    }

    public boolean getPadding(Rect rect) {
        return this.drawable.getPadding(rect);
    }

    public int[] getState() {
        return this.drawable.getState();
    }

    public Region getTransparentRegion() {
        return this.drawable.getTransparentRegion();
    }

    /**
     * A child invalidation is raised as this wrapper's own so its host redraws; the argument is
     * ignored.
     */
    public void invalidateDrawable(Drawable drawable) {
        this.invalidateSelf();
    }

    /**
     * Auto-mirroring, jumpToCurrentState, hotspot and tint go through DrawableCompat, which
     * handles platform levels where Drawable lacks those methods.
     */
    public boolean isAutoMirrored() {
        return DrawableCompat.isAutoMirrored(this.drawable);
    }

    public boolean isStateful() {
        return this.drawable.isStateful();
    }

    public void jumpToCurrentState() {
        DrawableCompat.jumpToCurrentState(this.drawable);
    }

    /**
     * Keeps the wrapped drawable's bounds equal to this wrapper's bounds.
     */
    protected void onBoundsChange(Rect rect) {
        // Without this forward the child would keep drawing at its old bounds. For example,
        // setBounds(1, 2, 30, 40) on the wrapper hands the child that same rectangle.
        this.drawable.setBounds(rect);
    }

    /**
     * The result reports whether the wrapped drawable changed for the new level.
     */
    protected boolean onLevelChange(int level) {
        // Drawable.setLevel calls this only when the level differs from the wrapper's current one,
        // so repeating an equal level never reaches the child.
        return this.drawable.setLevel(level);
    }

    /**
     * Animation frames are scheduled and unscheduled on this wrapper's behalf, not on the child's.
     */
    public void scheduleDrawable(Drawable drawable, Runnable runnable, long when) {
        this.scheduleSelf(runnable, when);
    }

    public void setAlpha(int alpha) {
        this.drawable.setAlpha(alpha);
    }

    public void setAutoMirrored(boolean mirrored) {
        DrawableCompat.setAutoMirrored(this.drawable, mirrored);
    }

    public void setChangingConfigurations(int configs) {
        this.drawable.setChangingConfigurations(configs);
    }

    public void setColorFilter(ColorFilter colorFilter) {
        this.drawable.setColorFilter(colorFilter);
    }

    public void setDither(boolean dither) {
        this.drawable.setDither(dither);
    }

    public void setFilterBitmap(boolean filter) {
        this.drawable.setFilterBitmap(filter);
    }

    public void setHotspot(float x, float y) {
        DrawableCompat.setHotspot(this.drawable, x, y);
    }

    public void setHotspotBounds(int left, int top, int right, int bottom) {
        DrawableCompat.setHotspotBounds(this.drawable, left, top, right, bottom);
    }

    /**
     * Overriding setState itself, rather than onStateChange, passes every state array straight to
     * the child and returns its answer. The wrapper's own state is never stored, which is why
     * getState reads the child.
     */
    public boolean setState(int[] stateSet) {
        return this.drawable.setState(stateSet);
    }

    public void setTint(int tintColor) {
        DrawableCompat.setTint(this.drawable, tintColor);
    }

    public void setTintList(ColorStateList colorStateList) {
        DrawableCompat.setTintList(this.drawable, colorStateList);
    }

    public void setTintMode(PorterDuff.Mode mode) {
        DrawableCompat.setTintMode(this.drawable, mode);
    }

    public boolean setVisible(boolean visible, boolean restart) {
        if (super.setVisible(visible, restart) || this.drawable.setVisible(visible, restart)) {
            return true;
        }
        return false;
    }

    /**
     * Mirrors scheduleDrawable: the runnable is removed through the wrapper's host, whichever
     * drawable asked.
     */
    public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        this.unscheduleSelf(runnable);
    }
}
