/*
 * Holds two integer resource identifiers, each in its own nested holder class and set once when
 * that class initializes.
 */
package org.jalrora.resources;

public final class ResourceIds {

    public static final class SwitchLineIds {

        public static final int dgv_overlap_if_switch_straight_line;

        static {
            // Assigning in a static block keeps the field from being a compile-time constant, so
            // callers read it at run time and cannot use it as a switch case label.
            dgv_overlap_if_switch_straight_line = 0x7f070071;
        }
    }

    public static final class WobbleTagIds {

        public static final int dgv_wobble_tag;

        static {
            dgv_wobble_tag = 0x7f0d0004;
        }
    }

}
