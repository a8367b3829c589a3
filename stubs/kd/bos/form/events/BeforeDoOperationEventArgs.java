// Stand-in for the host platform (kd.bos): event before an operation runs; the source is the FormOperate.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class BeforeDoOperationEventArgs extends EventObject {
    private final ListSelectedRowCollection listSelectedData;
    private boolean cancel;

    public BeforeDoOperationEventArgs(Object formOperate, ListSelectedRowCollection selected) {
        super(formOperate);
        this.listSelectedData = selected == null ? new ListSelectedRowCollection() : selected;
    }

    public ListSelectedRowCollection getListSelectedData() { return listSelectedData; }
    public boolean isCancel() { return cancel; }
    public void setCancel(boolean cancel) { this.cancel = cancel; }
}
