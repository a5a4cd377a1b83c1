/*
 * Defines an item with an identifier that can be selected or deselected.
 */
package app.selection;

import C6.j_2;

public interface SelectableItem {
    j_2 getId();
    j_2 select(boolean selected);
}
