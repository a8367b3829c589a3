/*
 * Seeds one bank, one bank account and five payment rows, then drives the payment list plugin
 * through a single search in the order the host form would, and prints what the list ends up
 * showing. The search click carries bank, account and date-range entries. Filters collected in
 * setFilter are put on a fresh ListDataProvider before beforeCreateListDataProvider, which can
 * hand back a different provider. Each loaded row then goes through packageData for two columns
 * before it is printed. The total, the cell colours of the billlistap control and the view's
 * messages are printed last.
 */
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.FormView;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Does the host's part for one search of the payment list and prints what it shows. */
public class PaymentListExample {

    /**
     * pairs alternate field name and value, so an odd count throws ArrayIndexOutOfBoundsException
     * at pairs[i + 1]; the saved row is returned so later rows can refer to it.
     */
    static DynamicObject save(String entity, Object... pairs) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < pairs.length; i += 2) {
            row.set((String) pairs[i], pairs[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    /**
     * Builds one custom-filter entry, e.g. field("trans_date", "2024-03-01", "2024-03-03") gives
     * FieldName [trans_date] and Value [2024-03-01, 2024-03-03]; Map.of and List.of throw
     * NullPointerException on a null value.
     */
    static Map<String, List<Object>> field(String name, Object... values) {
        return Map.of("FieldName", List.of(name), "Value", List.of(values));
    }

    public static void main(String[] args) {
        String a = "6222001";
        DynamicObject bank = save("aqap_bank", "number", "BOCOM_CMP");
        DynamicObject acnt = save("aqap_bank_acnt", "number", a, "group", bank, "custom_id", "100");
        // Columns: batch number, account number, status code, insert time, amount,
        // reversed_biz_field text or null; P-1005 has an account number other than the saved
        // account's.
        Object[][] payments = {{"P-1001", a, 3, "2024-03-01 09:30:00", 1200.5, "{\"bookPayFlag\":\"true\"}"},
            {"P-1002", a, 4, "2024-03-02 14:00:00", 80, null}, {"P-1003", a, 5, "2024-03-03 18:45:00", 310.25, "{}"},
            {"P-1004", a, 2, "2024-03-05 08:00:00", 99.99, null}, {"P-1005", "6222999", 3, "2024-03-02 10:00:00", 500, null}};
        for (Object[] p : payments) {
            // back_status gets the status code as text, e.g. 3 becomes "3"; Timestamp.valueOf
            // needs the yyyy-mm-dd hh:mm:ss form used above.
            save("aqap_bd_paymentinfo", "custom_id", "100", "batch_seq_id", p[0], "acc_no", p[1], "bank_version_id", "BOCOM_CMP",
                    "status_id", p[2], "back_status", "" + p[2], "insert_time", Timestamp.valueOf((String) p[3]),
                    "amount", p[4], "reversed_biz_field", p[5]);
        }

        FormView view = FormView.open("aqap_bd_paymentinfo", null);
        AbstractListPlugin plugin = view.getPlugin();
        plugin.filterContainerInit(view.getFilterContainerInitArgs());
        // The bank and account entries pass the saved rows' ids, not their numbers, as values.
        plugin.filterContainerSearchClick(new FilterContainerSearchClickArgs(Map.of("customfilter", List.of(
                field("bank_version.name", bank.get("id")), field("bank_acnt.number", acnt.get("id")),
                field("trans_date", "2024-03-01", "2024-03-03"))), new ArrayList<>()));
        // Starts empty so only the filters the plugin adds reach the provider.
        SetFilterEvent filters = new SetFilterEvent(new ArrayList<>());
        plugin.setFilter(filters);
        ListDataProvider provider = new ListDataProvider();
        provider.setEntityName(view.getEntityId());
        provider.setFilters(filters.getQFilters());
        BeforeCreateListDataProviderArgs create = new BeforeCreateListDataProviderArgs(provider);
        plugin.beforeCreateListDataProvider(create);
        // Re-read because the plugin may have put another provider into the args.
        provider = create.getListDataProvider();
        // First page of at most 20 rows, starting at row 0.
        for (DynamicObject row : provider.getData(0, 20)) {
            plugin.packageData(view.getPackageDataEvent("status_msg", row));
            plugin.packageData(view.getPackageDataEvent("back_status", row));
            System.out.println(String.join("  ", row.getString("batch_seq_id"), row.getString("acc_no"), row.getString("amount"),
                    row.getString("status_msg") + "/" + row.getString("back_status"), "reversed1 " + row.getString("reversed1")));
        }
        // Counts every matching row, so it can exceed the rows printed above.
        System.out.println("total: " + provider.getQueryResult().getDataCount());
        BillList list = view.getControl("billlistap");
        list.getCellStyles().forEach(c -> System.out.println("colour: row " + c.getRow() + " " + c.getFieldKey() + " " + c.getForeColor()));
        System.out.println("tips " + view.getTips() + ", errors " + view.getErrors() + ", successes " + view.getSuccesses());
    }
}
