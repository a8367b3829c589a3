// Stand-in for the host platform (kd.bos): event before a control click; the source is the control.
package kd.bos.form.control.events;

import java.util.EventObject;

public class BeforeClickEvent extends EventObject {
    public BeforeClickEvent(Object control) { super(control); }
}
