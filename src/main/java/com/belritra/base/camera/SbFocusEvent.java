package com.belritra.base.camera;

import android.graphics.Rect;

/**
 * A focus action a preview listener asks for: none, a continuous focus in the given mode, or a
 * one-shot focus on an area.
 */
public class SbFocusEvent {
    public enum Trigger { NONE, CONTINUOUS, ON_AREA }

    public final Trigger trigger;
    public final String mode;
    public final Rect area;

    public SbFocusEvent(Trigger trigger, String mode, Rect area) {
        this.trigger = trigger;
        this.mode = mode;
        this.area = area;
    }
}
