package kd.ebg.aqap.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bankside.BankDetailServer;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.FormView;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.utils.log.OperationLogUtil;
import logindex.LogIndex;

/** Does the host's part for the tests: empties the stores, puts rows in, and fires list events as the host does. */
public final class TestHost {

    private TestHost() {
    }

    /** Empties the data store, the bank and log stand-ins and the operation log, and resets the request context. */
    public static void reset() {
        MemoryStore.clear();
        BankDetailServer.clear();
        LogIndex.clear();
        OperationLogUtil.clear();
        RequestContext.set(null);
    }

    /** Saves one row of the entity from property/value pairs and returns it with its id. */
    public static DynamicObject save(String entity, Object... pairs) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < pairs.length; i += 2) {
            row.set((String) pairs[i], pairs[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    /** A filter panel search: field name, value list, field name, value list, ... */
    public static FilterContainerSearchClickArgs search(List<Object> fastValues, Object... fieldValues) {
        List<Map<String, List<Object>>> custom = new ArrayList<>();
        for (int i = 0; i < fieldValues.length; i += 2) {
            Map<String, List<Object>> row = new HashMap<>();
            row.put("FieldName", List.of(fieldValues[i]));
            row.put("Value", new ArrayList<>((List<?>) fieldValues[i + 1]));
            custom.add(row);
        }
        Map<String, List<Map<String, List<Object>>>> values = new HashMap<>();
        values.put("customfilter", custom);
        List<Map<String, List<Object>>> fast = new ArrayList<>();
        if (fastValues != null) {
            Map<String, List<Object>> row = new HashMap<>();
            row.put("FieldName", List.of("batch_seq_id"));
            row.put("Value", new ArrayList<>(fastValues));
            fast.add(row);
        }
        return new FilterContainerSearchClickArgs(values, fast);
    }

    /** Loads one page of a list as the host does: setFilter, beforeCreateListDataProvider, getData. */
    public static DynamicObjectCollection load(FormView view, List<QFilter> filters, int start, int limit) {
        AbstractListPlugin plugin = view.getPlugin();
        SetFilterEvent filterEvent = new SetFilterEvent(filters);
        plugin.setFilter(filterEvent);
        ListDataProvider provider = new ListDataProvider();
        provider.setEntityName(view.getEntityId());
        provider.setFilters(filterEvent.getQFilters());
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(provider);
        plugin.beforeCreateListDataProvider(args);
        return args.getListDataProvider().getData(start, limit);
    }

    /** Fires beforeDoOperation of the operation on the selected rows (primary key, number) and returns the args. */
    public static BeforeDoOperationEventArgs operate(FormView view, String operateKey, ListSelectedRow... rows) {
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        selected.addAll(Arrays.asList(rows));
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new FormOperate(operateKey), selected);
        view.getPlugin().beforeDoOperation(args);
        return args;
    }

    /** A selected list row with its primary key and number. */
    public static ListSelectedRow row(Object pk, String number) {
        ListSelectedRow row = new ListSelectedRow(pk);
        row.setNumber(number);
        return row;
    }

    /** Fires beforeItemClick of a tbmain item to the item click listeners that the plug-ins registered, as the host does. */
    public static BeforeItemClickEvent beforeItemClick(FormView view, String itemKey) {
        Toolbar toolbar = view.getControl("tbmain");
        BeforeItemClickEvent event = new BeforeItemClickEvent(toolbar, itemKey);
        toolbar.getItemClickListeners().forEach(l -> l.beforeItemClick(event));
        return event;
    }

    /** Fires itemClick of a tbmain item with its operation to the item click listeners that the plug-ins registered. */
    public static void itemClick(FormView view, String itemKey, String operationKey) {
        Toolbar toolbar = view.getControl("tbmain");
        ItemClickEvent event = new ItemClickEvent(toolbar, itemKey, operationKey);
        toolbar.getItemClickListeners().forEach(l -> l.itemClick(event));
    }

    /** Opens aqap_bank_login for the bank version and binds it as the host does a bill: new when pk is null, else in edit status. */
    public static FormView openBankLogin(String version, Object pk) {
        BaseShowParameter p = new BaseShowParameter();
        p.setCustomParam("bankVersion", version);
        if (pk != null) {
            p.setStatus(OperationStatus.EDIT);
            p.setPkId(pk);
        }
        FormView v = FormView.open("aqap_bank_login", p);
        AbstractFormPlugin f = v.getPlugin();
        EventObject e = new EventObject(v);
        f.registerListener(e);
        GetEntityTypeEventArgs t = new GetEntityTypeEventArgs(v.getModel().getEntityType());
        f.getEntityType(t);
        v.getModel().setEntityType(t.getNewEntityType());
        if (pk == null) {
            f.createNewData(new BizDataEventArgs());
            f.afterCreateNewData(e);
        } else {
            f.afterLoadData(e);
        }
        f.beforeBindData(e);
        f.afterBindData(e);
        return v;
    }
}
