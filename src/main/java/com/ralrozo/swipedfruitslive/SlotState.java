/*
 * Holds a slot's count with active and selected flags; no behaviour.
 */
package com.ralrozo.swipedfruitslive;

public class SlotState {
    boolean active;
    int slotCount;
    boolean selected;
}
