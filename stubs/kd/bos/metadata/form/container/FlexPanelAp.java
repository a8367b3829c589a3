// Stand-in for the host platform (kd.bos): metadata of a flex panel and the controls it holds.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

public class FlexPanelAp {
    private String key;
    private final List<Control> items = new ArrayList<>();

    public void setKey(String key) { this.key = key; }
    /** The live list of controls of the panel. */
    public List<Control> getItems() { return items; }

    public Container createControl() { return buildRuntimeControl(); }

    /** A container with the panel's key holding its controls. */
    public Container buildRuntimeControl() {
        Container c = new Container();
        c.setKey(key);
        c.addControls(items);
        return c;
    }
}
