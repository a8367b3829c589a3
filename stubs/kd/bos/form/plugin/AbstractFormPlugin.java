// Stand-in for the host platform (kd.bos): base of form plug-ins; the event methods do nothing unless overridden.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;

public abstract class AbstractFormPlugin implements ItemClickListener, ClickListener {
    private IFormView view;

    public void setView(IFormView view) { this.view = view; }
    public IFormView getView() { return view; }
    public IDataModel getModel() { return getView().getModel(); }
    public IPageCache getPageCache() { return getView().getPageCache(); }
    public Control getControl(String key) { return getView().getControl(key); }

    public void registerListener(EventObject e) { }
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) { }
    public void getEntityType(GetEntityTypeEventArgs e) { }
    public void createNewData(BizDataEventArgs e) { }
    public void afterCreateNewData(EventObject e) { }
    public void afterLoadData(EventObject e) { }
    public void beforeBindData(EventObject e) { }
    public void afterBindData(EventObject e) { }
    public void onGetControl(OnGetControlArgs e) { }
    public void propertyChanged(PropertyChangedArgs e) { }
    public void beforeDoOperation(BeforeDoOperationEventArgs args) { }
    public void beforeItemClick(BeforeItemClickEvent evt) { }
    public void itemClick(ItemClickEvent evt) { }
    public void beforeClick(BeforeClickEvent evt) { }
    public void closedCallBack(ClosedCallBackEvent e) { }
    public void beforeClosed(BeforeClosedEvent e) { }
}
