package kd.ebg.aqap.formplugin.plugin.banklogin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.pojo.bizinfo.BankLoginInfo;
import kd.ebg.aqap.formplugin.repository.BankLoginRelRepository;
import kd.ebg.aqap.formplugin.repository.EbcBankAcntRepository;
import kd.ebg.aqap.formplugin.repository.EbcBankLoginRepository;
import kd.ebg.aqap.formplugin.service.BankLoginInfoService;
import kd.ebg.egf.common.constant.ConfigInputType;

/**
 * Base of the bank-login form: the configuration items of the form's bank version (custom parameter bankVersion),
 * their dynamic properties and panels, field visibility, and the records kept beside the bank login: configuration
 * rows, exclusive relations (aqap_bank_login_rel) and uploaded certificates (aqap_bank_cert).
 */
public class BankLoginFromParentPlugin extends AbstractFormPlugin {
    private static final String CERT_ENTITY = "aqap_bank_cert";
    private static final String REL_ENTITY = "aqap_bank_login_rel";

    protected EbcBankAcntRepository ebcBankAcntRepository = SpringContextUtil.getBean(EbcBankAcntRepository.class);
    protected BankLoginRelRepository bankLoginRelRepository = SpringContextUtil.getBean(BankLoginRelRepository.class);
    protected EbcBankLoginRepository ebcBankLoginRepository = SpringContextUtil.getBean(EbcBankLoginRepository.class);
    protected BankLoginInfoService infoService = SpringContextUtil.getBean(BankLoginInfoService.class);

    /** The bank version number, from the custom parameter bankVersion of the form's show parameter. */
    public String getBankVersion() {
        return (String) getView().getFormShowParameter().getCustomParam("bankVersion");
    }

    /** The version's configuration items by sort_num, null when it has none. */
    public List<BankLoginInfo> getBankLoginInfoList(String bankVersion) {
        return infoService.getBankLoginInfoList(bankVersion);
    }

    /**
     * Registers a property per item: the addresses ip and front_proxy_ip refer to aqap_white_list, date items are
     * dates, the others text. Each password item gets an entry under its password key in the page cache.
     */
    public void registDynamicProps(MainEntityType entityType) {
        List<BankLoginInfo> items = getBankLoginInfoList(getBankVersion());
        for (BankLoginInfo item : items == null ? new ArrayList<BankLoginInfo>(0) : items) {
            String id = item.getBankConfigId();
            if (isAddress(id)) {
                entityType.registerBasedataProperty(id, "aqap_white_list");
            } else if (isDate(item)) {
                entityType.registerDateProperty(id);
            } else {
                entityType.registerTextProperty(id);
            }
            if (ConfigInputType.PASSWORD.getInputType().equalsIgnoreCase(item.getInputType())
                    && getPageCache().get(getPwdCacheKey(id)) == null) {
                getPageCache().put(getPwdCacheKey(id), "");
            }
        }
    }

    /** business_type and master_number show only for an exclusive record (no upload item is hidden, so no hidd_ key). */
    public void setFieldShowOrHide() {
        getView().setVisible("true".equals(getExclusive()), "business_type", "master_number");
    }

    /** The cmb_opa_cloud_type item shows only for CMB versions. */
    public void showCmbOpaCloudType(String bankVersion) {
        getView().setVisible(bankVersion != null && bankVersion.startsWith("CMB"), "cmb_opa_cloud_type");
    }

    /** The next free n for a bank-login number "<version>-<n>". */
    public String getMaxVersionValue(String bankVersion) {
        String prefix = bankVersion + "-";
        int max = 0;
        for (DynamicObject row : QueryServiceHelper.query("aqap_bank_login", "number", null)) {
            String number = row.getString("number");
            if (number != null && number.startsWith(prefix) && number.substring(prefix.length()).matches("\\d{1,9}")) {
                max = Math.max(max, Integer.parseInt(number.substring(prefix.length())));
            }
        }
        return String.valueOf(max + 1);
    }

    /** "true" for an exclusive record. */
    public String getExclusive() {
        return getModel().getDataEntity().getString("exclusive");
    }

    public String getPwdCacheKey(String configId) {
        return "pwd_" + configId;
    }

    /** Numbers of the version's other non-exclusive bank logins, the possible masters. */
    public List<String> getCanSelectBankLoginIDs() {
        String own = getModel().getDataEntity().getString("number");
        return QueryServiceHelper.query("aqap_bank_login", "number, exclusive",
                        new QFilter[]{new QFilter("group.number", "=", getBankVersion())}).stream()
                .filter(r -> !"true".equals(r.getString("exclusive")))
                .map(r -> r.getString("number")).filter(n -> n != null && !n.equals(own)).sorted()
                .collect(Collectors.toList());
    }

    /** True when another stored bank login already has this record's number. */
    public boolean isAddBankLoginRepeat() {
        DynamicObject data = getModel().getDataEntity();
        DynamicObject stored = ebcBankLoginRepository.getBankLoginByBankLoginID(data.getString("number"));
        return stored != null && !Objects.equals(stored.getLong("id"), data.getLong("id"));
    }

    public FlexPanelAp createFlexPanelAp(String type) {
        FlexPanelAp flex = new FlexPanelAp();
        flex.setKey("flexpanel_" + type.toLowerCase(Locale.ENGLISH));
        return flex;
    }

    /** A control per item, keyed by the lower-cased item id; an upload item also gets its "btn_" upload button. */
    public void addFieldsetPanelApItems(FlexPanelAp flex, List<BankLoginInfo> items) {
        for (BankLoginInfo item : items) {
            String key = item.getBankConfigId().toLowerCase(Locale.ENGLISH);
            String inputType = String.valueOf(item.getInputType());
            Control control;
            if (isAddress(key)) {
                control = new BasedataEdit();
            } else if (isDate(item)) {
                control = new DateEdit();
            } else if (ConfigInputType.SELECT.getInputType().equals(inputType)) {
                control = new ComboEdit();
            } else if (ConfigInputType.MUL_SELECT.getInputType().equals(inputType)) {
                control = new MulComboEdit();
            } else if (ConfigInputType.SWITCH.getInputType().equals(inputType)) {
                control = new FieldEdit();
            } else {
                control = new TextEdit();
            }
            addControl(flex, control, key);
            if (ConfigInputType.UPLOAD.getInputType().equalsIgnoreCase(inputType)) {
                Button button = new Button();
                button.setOperationKey("upload");
                addControl(flex, button, "btn_" + key);
            }
        }
    }

    /** This record's stored certificates by item id. */
    public Map<String, DynamicObject> getCerDataMap() {
        Map<String, DynamicObject> result = new HashMap<>(4);
        QFilter filter = new QFilter("bank_login", "=", getModel().getDataEntity().getString("number")).and(tenantFilter());
        QueryServiceHelper.query(CERT_ENTITY, "id, bank_config_id", filter.toArray())
                .forEach(r -> result.put(r.getString("bank_config_id"), r));
        return result;
    }

    public void updateCer(DynamicObject cert, BankLoginInfo item, String bankVersion, String bankLogin, String customID,
                          CertInfo certInfo, String uploadValue) {
        saveCer(cert.get("id"), item, bankVersion, bankLogin, customID, certInfo);
    }

    public void addCer(BankLoginInfo item, String bankVersion, String bankLogin, String customID, CertInfo certInfo,
                       String uploadValue) {
        saveCer(null, item, bankVersion, bankLogin, customID, certInfo);
    }

    /** Deletes the configuration rows of this number and config type of the tenant. */
    public void deleteBankLogin(String bankLogin, String configType) {
        DeleteServiceHelper.delete("aqap_bank_login_config", new QFilter("number", "=", bankLogin)
                .and(new QFilter("config_type", "=", configType)).and(tenantFilter()).toArray());
    }

    /** Replaces the relations of this exclusive record: one per master in master_number, for its business type. */
    public void savebankLoginRel(String bankLogin) {
        DeleteServiceHelper.delete(REL_ENTITY, new QFilter[]{new QFilter("exclusive_number", "=", bankLogin)});
        DynamicObject data = getModel().getDataEntity();
        List<DynamicObject> rows = new ArrayList<>(2);
        for (String master : Objects.toString(data.getString("master_number"), "").split(",")) {
            if (!master.isEmpty()) {
                DynamicObject rel = BusinessDataServiceHelper.newDynamicObject(REL_ENTITY);
                rel.set("exclusive_number", bankLogin);
                rel.set("master_number", master);
                rel.set("config_type", data.getString("business_type"));
                rel.set("custom_id", RequestContext.get().getTenantId());
                rows.add(rel);
            }
        }
        if (!rows.isEmpty()) {
            SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
        }
    }

    private void saveCer(Object id, BankLoginInfo item, String bankVersion, String bankLogin, String customID,
                         CertInfo certInfo) {
        DynamicObject cert = BusinessDataServiceHelper.newDynamicObject(CERT_ENTITY);
        if (id != null) {
            cert.set("id", id);
        }
        cert.set("custom_id", customID);
        cert.set("bank_version_id", bankVersion);
        cert.set("bank_login", bankLogin);
        cert.set("bank_config_id", item.getBankConfigId());
        cert.set("file_name", certInfo.getFileName());
        cert.set("content", certInfo.getContent());
        SaveServiceHelper.save(new DynamicObject[]{cert});
    }

    private static QFilter tenantFilter() {
        return new QFilter("custom_id", "=", RequestContext.get().getTenantId());
    }

    private void addControl(FlexPanelAp flex, Control control, String key) {
        control.setKey(key);
        control.setView(getView());
        flex.getItems().add(control);
    }

    private static boolean isAddress(String configId) {
        return "ip".equalsIgnoreCase(configId) || "front_proxy_ip".equalsIgnoreCase(configId);
    }

    private static boolean isDate(BankLoginInfo item) {
        return ConfigInputType.DATE.getInputType().equals(item.getInputType())
                || ConfigInputType.DATE8.getInputType().equals(item.getInputType());
    }
}
