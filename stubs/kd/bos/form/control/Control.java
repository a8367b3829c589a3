// Stand-in for the host platform (kd.bos): a control of a form, by key.
package kd.bos.form.control;

import kd.bos.form.IFormView;

public class Control {
    private String key;
    private IFormView view;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public void setView(IFormView view) { this.view = view; }
}
