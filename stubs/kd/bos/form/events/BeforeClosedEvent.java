// Stand-in for the host platform (kd.bos): event before a form closes.
package kd.bos.form.events;

public class BeforeClosedEvent {
    private boolean checkDataChange = true;

    public boolean isCheckDataChange() { return checkDataChange; }
    public void setCheckDataChange(boolean check) { this.checkDataChange = check; }
}
