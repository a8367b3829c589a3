// Stand-in for the host platform (kd.bos): listener of control clicks.
package kd.bos.form.control.events;

public interface ClickListener {
    void beforeClick(BeforeClickEvent evt);
}
