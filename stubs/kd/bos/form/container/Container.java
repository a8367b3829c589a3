// Stand-in for the host platform (kd.bos): a control holding other controls.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class Container extends Control {
    private final List<Control> items = new ArrayList<>();

    /** The live list of child controls. */
    public List<Control> getItems() { return items; }
    public void addControls(List<Control> controls) { items.addAll(controls); }
}
