// Stand-in for the host platform (kd.bos): the view of an open form, recording what its plug-ins ask for.
package kd.bos.mvc;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Keeps in lists and maps what plug-ins ask of the view, such as notifications, operations, shown
 * forms, downloads, visibility and client actions, where the platform's form view sends them to
 * the client; the getters hand these records back.
 */
public class FormView implements IFormView {
    private final FormShowParameter parameter;
    private final JSONObject meta;
    private final String entityId;
    private final IDataModel model;
    private final Map<String, String> cache = new HashMap<>();
    private final IPageCache pageCache = new IPageCache() {
        public String get(String key) { return cache.get(key); }
        public void put(String key, String value) { cache.put(key, value); }
    };
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Control> controlIndex = new HashMap<>();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Boolean> visibility = new HashMap<>();
    private final List<String> tips = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final List<String> successes = new ArrayList<>();
    private final List<String> invokedOperations = new ArrayList<>();
    private final List<String> downloads = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<Map.Entry<String, Object>> clientActions = new ArrayList<>();
    private final List<Object> returnedData = new ArrayList<>();

    private FormView(FormShowParameter parameter, JSONObject meta, String entityId, MainEntityType type, DynamicObject data) {
        this.parameter = parameter;
        this.meta = meta;
        this.entityId = entityId;
        this.model = new DataModel(type, data, plugins);
    }

    /**
     * Opens the form from forms/&lt;formId&gt;.json: view, page cache, model (the stored row for a parameter with a
     * primary key, else a new data entity; its type has the text properties named under "fields"), metadata controls
     * and plug-ins. Fires no event; the layout of a list ("filterColumns", "columns", "operationItems") is handed
     * out by getFilterContainerInitArgs and getPackageDataEvent.
     */
    public static FormView open(String formId, FormShowParameter p) {
        JSONObject meta;
        try (InputStream in = FormView.class.getClassLoader().getResourceAsStream("forms/" + formId + ".json")) {
            if (in == null) {
                throw new IllegalArgumentException("no metadata of form " + formId);
            }
            meta = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (p == null) {
            p = meta.getBooleanValue("list") ? new ListShowParameter() : new FormShowParameter();
        }
        if (p.getFormId() == null) {
            p.setFormId(formId);
        }
        String entity = meta.getString("entity");
        DynamicObject data;
        if (entity == null) {
            data = new DynamicObject(formId);
        } else if (p.getPkId() != null) {
            data = BusinessDataServiceHelper.loadSingle(entity, "*", new QFilter[]{new QFilter("id", "=", p.getPkId())});
            if (data == null) {
                throw new IllegalArgumentException("no " + entity + " row with id " + p.getPkId());
            }
        } else {
            data = BusinessDataServiceHelper.newDynamicObject(entity);
        }
        MainEntityType type = entity == null ? null : new MainEntityType();
        if (type != null && meta.getJSONArray("fields") != null) {
            meta.getJSONArray("fields").forEach(f -> type.registerTextProperty((String) f));
        }
        FormView view = new FormView(p, meta, entity == null ? formId : entity, type, data);
        JSONObject controls = meta.getJSONObject("controls");
        if (controls != null) {
            for (String key : controls.keySet()) {
                Control c = (Control) create(controls.getString(key));
                c.setKey(key);
                c.setView(view);
                view.controls.put(key, c);
            }
        }
        for (Object cls : meta.getJSONArray("plugins")) {
            AbstractFormPlugin plugin = (AbstractFormPlugin) create((String) cls);
            plugin.setView(view);
            view.plugins.add(plugin);
        }
        return view;
    }

    /** An instance of the class by its constructor taking the given strings. */
    private static Object create(String className, String... args) {
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        try {
            return Class.forName(className).getDeclaredConstructor(types).newInstance((Object[]) args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }

    /** The filter panel's init event as the host builds it: a new common filter column for each one of the form. */
    public FilterContainerInitArgs getFilterContainerInitArgs() {
        List<FilterColumn> columns = new ArrayList<>();
        meta.getJSONArray("filterColumns").forEach(field -> columns.add(new CommonFilterColumn((String) field)));
        return new FilterContainerInitArgs(columns);
    }

    /**
     * The event of rendering the row's cell of a list column, as the host fires it: the column's descriptor, the row
     * and the cell's value, which for an operation column is a new list of its items.
     */
    public PackageDataEvent getPackageDataEvent(String columnKey, DynamicObject row) {
        Object column = create(meta.getJSONObject("columns").getString(columnKey), columnKey);
        JSONObject operations = meta.getJSONObject("operationItems");
        List<Object> items = operations == null ? null : operations.getJSONArray(columnKey);
        Object value = items == null ? row.get(columnKey) : items.stream().map(k -> new OperationColItem((String) k)).toList();
        return new PackageDataEvent(column, row, value);
    }

    @SuppressWarnings("unchecked")
    public <T extends AbstractFormPlugin> T getPlugin() { return (T) plugins.get(0); }
    public List<String> getTips() { return tips; }
    public List<String> getErrors() { return errors; }
    public List<String> getSuccesses() { return successes; }
    public List<String> getInvokedOperations() { return invokedOperations; }
    public List<String> getDownloads() { return downloads; }
    public List<FormShowParameter> getShownForms() { return shownForms; }
    /** Client actions as (action name, param). */
    public List<Map.Entry<String, Object>> getClientActions() { return clientActions; }
    public List<Object> getReturnedData() { return returnedData; }
    /** The visibility last set for the key, null when never set (visible). */
    public Boolean isVisible(String key) { return visibility.get(key); }

    public FormShowParameter getFormShowParameter() { return parameter; }
    public IDataModel getModel() { return model; }
    public IPageCache getPageCache() { return pageCache; }
    public String getEntityId() { return entityId; }
    public void showTipNotification(String msg) { tips.add(msg); }
    public void showErrorNotification(String msg) { errors.add(msg); }
    public void showSuccessNotification(String msg) { successes.add(msg); }
    /**
     * The platform's view runs the operation, but this stub only records its key.
     */
    public void invokeOperation(String operationKey) { invokedOperations.add(operationKey); }
    public void showForm(FormShowParameter p) { shownForms.add(p); }
    public void returnDataToParent(Object data) { returnedData.add(data); }
    public void download(String url) { downloads.add(url); }

    /**
     * The visibility is only stored in the map here, while the platform's view changes the
     * controls on the client.
     */
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            visibility.put(key, visible);
        }
    }

    /**
     * Only IClientViewProxy is served here, and it records each action with its parameter instead
     * of sending it to the client.
     */
    public <T> T getService(Class<T> type) {
        IClientViewProxy proxy = (action, param) -> clientActions.add(new AbstractMap.SimpleEntry<>(action, param));
        return type.isInstance(proxy) ? type.cast(proxy) : null;
    }

    /** Asks the plug-ins' onGetControl first, then the metadata controls, then the indexed ones. */
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        for (AbstractFormPlugin plugin : plugins) {
            OnGetControlArgs args = new OnGetControlArgs(key);
            plugin.onGetControl(args);
            if (args.getControl() != null) {
                return (T) args.getControl();
            }
        }
        Control c = controls.get(key);
        return (T) (c != null ? c : controlIndex.get(key));
    }

    public void createControlIndex(List<Control> items) {
        for (Control c : items) {
            controlIndex.put(c.getKey(), c);
            if (c instanceof Container container) {
                createControlIndex(container.getItems());
            }
        }
    }
}
