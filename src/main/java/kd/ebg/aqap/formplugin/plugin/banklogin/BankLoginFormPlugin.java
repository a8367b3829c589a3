/*
 * Drives the edit form for one bank login record, whose settings are stored as one
 * aqap_bank_login_config row per configuration item of the chosen bank version. During form setup,
 * getEntityType registers dynamic properties and adds grouped panels, beforeBindData attaches
 * their runtime controls, and onGetControl hands back a control object for each dynamic key.
 * afterCreateNewData or afterLoadData then fills the model from item defaults or stored rows. On
 * save, beforeDoOperation and beforeItemClick validate and leave an "updOrAdd_cancel" flag, and
 * itemClick rewrites all rows in one transaction. The page cache carries state between these
 * events: the panel-added flag, masked passwords, uploaded certificate content and the upload key
 * lists.
 */
package kd.ebg.aqap.formplugin.plugin.banklogin;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.testnet.Response;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.lang.MultiLang;
import kd.ebg.aqap.formplugin.plugin.util.ControlUtil;
import kd.ebg.aqap.formplugin.pojo.bizinfo.BankLoginInfo;
import kd.ebg.aqap.formplugin.repository.ConnectionsInfoRepository;
import kd.ebg.aqap.formplugin.util.ConfigTypeMapUtil;
import kd.ebg.aqap.formplugin.util.FieldUtil;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.aqap.formplugin.util.StringUtils;
import kd.ebg.aqap.formplugin.util.net.TestConnect;
import kd.ebg.egf.common.cache.CosmicConstants;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.service.BankLoginConfigService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.egf.common.utils.AESUtil;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.db.QueryCacheUtil;
import kd.ebg.egf.common.utils.log.OperationLogUtil;

import org.slf4j.MDC;

/**
 * Extends BankLoginFromParentPlugin and leans on inherited helpers such as getBankLoginInfoList,
 * getBankVersion, registDynamicProps, setFieldShowOrHide and the repository fields. Most handlers
 * rebuild the list of configuration items from the bank version instead of keeping it in a field.
 */
public class BankLoginFormPlugin extends BankLoginFromParentPlugin {

    EBGLogger ebgLogger = EBGLogger.getInstance().getLogger(BankLoginFormPlugin.class);
    /**
     * Page cache key under which getAttachmentPanelKey keeps the comma-joined upload button keys,
     * so the list is built only once per page.
     */
    private static final String ATTACHMENTPANELKEY = "attachmentPanelKey";
    /**
     * Page cache key under which getUploadNameMap keeps the "btn_<id>-<name>" pairs used to
     * caption the upload page.
     */
    private static final String UPLOAD_FIELD_NAME_MAP_KEY = "upload_filed_name_map_key";

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the "exclusive" and "business_type" fields have their own handling; any other field
        // only reaches the visibility refresh at the end.
        String fieldKey = e.getProperty().getName(); //获取当前字段标识。
        if (StringUtils.equals("exclusive", fieldKey)) {
            // The flag is held as the strings "true" and "false", so any other value leaves
            // business_type and master_number untouched.
            String isExclusive = (String) this.getModel().getValue("exclusive");
            if ("true".equals(isExclusive)) {
                String bankLoginID = (String) this.getModel().getValue("number");
                // Turning a record exclusive is refused while accounts reference its number, and
                // the switch is put back to "false".
                if (ebcBankAcntRepository.exitsAcntByBankLogin(bankLoginID)) {
                    this.getModel().setValue("exclusive", "false");
                    this.getView().showTipNotification(ResManager.loadKDString("当前前置机关联了银行账户，无法启用为专属前置机，请先删除或者移交相关账户至其他主前置机。", "BankLoginFormPlugin_0", "ebg-aqap-formplugin"));
                    return;
                }
                // Second refusal: another exclusive record already names this number as its
                // master. The message names that exclusive record twice, once for the link and
                // once for the page where it can be removed.
                DynamicObject dynamicObject = bankLoginRelRepository.findByMasterNumber(bankLoginID);
                if(dynamicObject != null){
                    this.getModel().setValue("exclusive", "false");
                    String exclusive_number = dynamicObject.getString("exclusive_number");
                    this.getView().showTipNotification(
                            String.format(ResManager.loadKDString("当前前置机被专属前置机%s。", "BankLoginFormPlugin_22", "ebg-aqap-formplugin"), exclusive_number)
                           + String.format(ResManager.loadKDString("所关联，无法启用为专属前置机，请先到%s的前置机配置页[所属主前置机编号]选择其他主前置机，取消关联关系。", "BankLoginFormPlugin_23", "ebg-aqap-formplugin"), exclusive_number));
                    return;
                }
                // Once both checks pass, the business type defaults to the pay relation type,
                // which beforeDoOperation later requires to be non-empty.
                this.getModel().setValue("business_type", CosmicConstants.BANK_LOGIN_REL_CONFIG_TYPE_PAY);
            } else if ("false".equals(isExclusive)) {
                // Clearing the flag also drops the business type and master choice, so a
                // non-exclusive record never keeps a stale master.
                this.getModel().setValue("business_type", "");
                this.getModel().setValue("master_number", "");
            }
        } else if (StringUtils.equals("business_type", fieldKey)) {
            // A new business type invalidates the chosen master, so it is cleared before the
            // option list is rebuilt.
            this.getModel().setValue("master_number", "");
            List<ComboItem> data = new ArrayList<>(16);
            ComboEdit comboEdit = (ComboEdit)this.getControl("master_number");
            // An empty business type leaves the list empty. The combo items are always replaced,
            // so an old list never survives a type change.
            if(!"".equals(this.getModel().getValue("business_type"))) {
                List<String> canSelectBankLoginIDs = getCanSelectBankLoginIDs();
                if (CollectionUtil.isNotEmpty(canSelectBankLoginIDs)) {
                    for (String bankLoginID : canSelectBankLoginIDs) {
                        // Each selectable number serves as both caption and value of its option.
                        data.add(new ComboItem(new LocaleString(bankLoginID), bankLoginID));
                    }
                }
            }
            comboEdit.setComboItems(data);
        }
        // Runs after both branches so that field visibility follows the new exclusive or business
        // type values.
        super.setFieldShowOrHide();
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
    }

    @Override
    public void getEntityType(GetEntityTypeEventArgs e) {
        //createFlexPanelAp动态构建实体
        createDynamicPanel();
        // Set after createDynamicPanel has added the panels to the container. Later calls, such as
        // the one in beforeBindData, see the flag and only build the panel metadata without adding
        // the panels again.
        this.getPageCache().put("hasAddToContainer", "true");
        MainEntityType oldMainType = e.getOriginalEntityType();
        MainEntityType newMainType = null;
        try {
            // Dynamic properties are registered on a clone and the clone is handed back through
            // setNewEntityType, so the original entity type passed in is left as it was.
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            // Cloning failure is wrapped in a KDException whose error code is this class's simple
            // name.
            throw new KDException(exp, new ErrorCode(BankLoginFormPlugin.class.getSimpleName(), exp.getMessage()));
        }
        super.registDynamicProps(newMainType);
        e.setNewEntityType(newMainType);
    }

    @Override
    public void createNewData(BizDataEventArgs e) {
        super.createNewData(e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Prepares a new record: copies item defaults, then derives number, name, group and type
        // from the aqap_bank row whose number equals the bank version. The "bank_change" control
        // is shown only for the "BOCOM_CMP" version, the only one itemClick runs key exchange for.
        String bankVersion = getBankVersion();
        if ("BOCOM_CMP".equals(bankVersion)) {
            this.getView().setVisible(true, "bank_change");
        } else {
            this.getView().setVisible(false, "bank_change");
        }
        DynamicObject data = BusinessDataServiceHelper.loadSingle("aqap_bank", "id, number, name",
                new QFilter[]{new QFilter("number", "=", bankVersion)});
        // Bank names are read per locale through the "name.zh_CN" and "name.en_US" sub-properties
        // of the loaded row.
        String bankVersionNameCN = (String) data.get("name.zh_CN");
        String bankVersionNameEN = (String) data.get("name.en_US");
        List<BankLoginInfo> bankLoginInfos = super.getBankLoginInfoList(getBankVersion());
        // A null item list means the version has no configuration items; the method stops here, so
        // number, name and type stay unset.
        if (bankLoginInfos == null) {
            getView().showTipNotification(ResManager.loadKDString("前置机配置项不存在。", "BankLoginFormPlugin_32", "ebg-aqap-formplugin"));
            return;
        }

        // Only items with a non-empty default are copied. "ip" is a reference field, so its text
        // default is first turned into a white-list row id by saveIPConfigAsDefault and set only
        // when an id above zero comes back.
        bankLoginInfos.stream().forEach(e1 -> {
            if(StringUtils.isNotEmpty(e1.getBankConfigValue())) {
                if ("ip".equalsIgnoreCase(e1.getBankConfigId())) {
                    Long id = saveIPConfigAsDefault(e1.getBankConfigValue());
                    if (id > 0) {
                        this.getModel().setValue(e1.getBankConfigId(), id);
                    }
                } else {
                    this.getModel().getDataEntity().set(e1.getBankConfigId(), e1.getBankConfigValue());
                }
            }
        });
        // custom_id holds the current tenant, the same value afterLoadData and itemClick use to
        // scope the stored rows.
        this.getModel().setValue("custom_id", RequestContext.get().getTenantId());
        String maxVersionValue = super.getMaxVersionValue(bankVersion);
        // The number is the version, a dash and the suffix from getMaxVersionValue; version "ABC"
        // with suffix "3" gives "ABC-3". The same suffix is appended to the bank name in both
        // locales.
        this.getModel().getDataEntity().set("number", bankVersion + "-" + maxVersionValue);

        LocaleString bankVersionName = new LocaleString();
        bankVersionName.setLocaleValue_zh_CN(bankVersionNameCN + maxVersionValue);
        bankVersionName.setLocaleValue_en(bankVersionNameEN + maxVersionValue);
        this.getModel().getDataEntity().set("name", bankVersionName);
        // group points at the loaded bank row; later handlers read "group.number" and "group.id"
        // through it.
        this.getModel().getDataEntity().set("group", data);

        // The same bank row is loaded again, this time for its localized type, which is copied
        // into the record's type field.
        DynamicObject channelData = BusinessDataServiceHelper.loadSingle("aqap_bank", "id , type",
                new QFilter[]{new QFilter("number", "=", bankVersion)});
        String typeCN = (String) channelData.get("type.zh_CN");
        String typeEN = (String) channelData.get("type.en_US");
        LocaleString type = new LocaleString();
        type.setLocaleValue_en(typeEN);
        type.setLocaleValue_zh_CN(typeCN);
        this.getModel().getDataEntity().set("type", type);

        // Both display refreshes come last so they see the values just set.
        super.showCmbOpaCloudType(bankVersion);

        super.setFieldShowOrHide();
    }

    private Long saveIPConfigAsDefault(String value) {
        // Returns the id of the aqap_white_list row whose number equals the value, creating the
        // row first when none exists. Nil input gives 0, and callers only set the reference when
        // the id is above 0.
        Long id = 0L;
        if (StringUtil.isNil(value)) {
            return id;
        }
        QFilter filter = QFilter.of("number = ?", value);
        DynamicObjectCollection collection = QueryServiceHelper.query("aqap_white_list", "id", filter.toArray());
        // If several rows share the number, the first row returned is used.
        boolean isExist = collection.size() > 0;
        if (!isExist) {
            //add
            DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("aqap_white_list");
            // A new row uses the value as both number and name, with status "C" and enable "1".
            dynamicObject.set("number", value);
            dynamicObject.set("name", value);
            dynamicObject.set("status", "C");
            dynamicObject.set("enable", "1");
            Object[] obj = SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
            // The saved array's first element is the stored object, and its id is read back from
            // it.
            dynamicObject = (DynamicObject) obj[0];
            id = dynamicObject.getLong("id");
        } else {
            id = collection.get(0).getLong("id");
        }
        return id;
    }

    @Override
    public void afterLoadData(EventObject e) {
        // Fills an existing record from its stored rows, selected by number, config type "ebg" and
        // current tenant. A record with no number gets no configuration values, only the display
        // refresh at the end.
        String bankLogin = (String) getModel().getValue("number");
        if (StringUtils.isNotEmpty(bankLogin)) {
            // 获取界面上的加载的配置字段
            QFilter qFilter = QFilter.of("number=? and config_type=? and custom_id=?",
                    bankLogin, "ebg", RequestContext.get().getTenantId());
            DynamicObjectCollection datas = QueryServiceHelper.query("aqap_bank_login_config",
                    "id, bank_config_id, bank_config_value, input_type", qFilter.toArray());
            if (datas.size() > 0) {
                // Collects the config ids whose stored value was applied, so that defaults are
                // only used for the other items.
                Set<String> dbDataSet = new HashSet<String>(1);
                datas.stream().forEach(data -> {
                    String configid = data.getString("bank_config_id");
                    String value = data.getString("bank_config_value");
                    String input_type = data.getString("input_type");
                    // Password masking: if the page cache already holds an entry under this item's
                    // password key, that entry is replaced by the stored value and the model shows
                    // "******" instead. An empty stored value stays empty, and items without a
                    // cache entry show the stored value as it is.
                    String cacheKey = this.getPwdCacheKey(configid);
                    //pageCache容器中存在密码时返回密码，反之返回null
                    if (this.getView().getPageCache().get(cacheKey) != null) {
                        this.getView().getPageCache().put(cacheKey, value);

                        if (StringUtils.isNotEmpty(value)) {
                            value = "******";
                        }
                    }

                    try {
                        // The two address items are references to white-list rows, so the stored
                        // text is turned into a row id; an empty value gives id 0 and leaves the
                        // field unset.
                        if ("ip".equalsIgnoreCase(configid) || "front_proxy_ip".equalsIgnoreCase(configid)) {
                            Long id = saveIPConfigAsDefault(value);
                            if (id > 0) {
                                this.getModel().setValue(configid, id);
                            }
                        } else {
                            // Date items are stored as text and parsed with the same patterns
                            // itemClick formats them with ("yyyy-MM-dd" or "yyyyMMdd"), so values
                            // round-trip between form and store.
                            if (ConfigInputType.DATE.getInputType().equals(input_type)) {
                                Date date = DateUtil.string2Date(value, "yyyy-MM-dd");
                                this.getModel().getDataEntity().set(configid, date);
                            } else if (ConfigInputType.DATE8.getInputType().equals(input_type)) {
                                Date date = DateUtil.string2Date(value, "yyyyMMdd");
                                this.getModel().getDataEntity().set(configid, date);
                            } else {
                                this.getModel().getDataEntity().set(configid, value);
                            }
                        }
                        // Only reached when the value was applied. A parse failure or a missing
                        // property is swallowed, the id stays out of dbDataSet, and the item is
                        // then open to its default below.
                        dbDataSet.add(configid);
                    } catch (Exception ex1) {
                    }
                });
                // Once all stored rows are applied, items with a non-empty default that are not in
                // dbDataSet receive that default, through the white-list lookup for the two
                // address items and directly for the rest.
                super.getBankLoginInfoList(getBankVersion()).stream().forEach(e1 -> {
                    if (!dbDataSet.contains(e1.getBankConfigId()) && StringUtils.isNotEmpty(e1.getBankConfigValue())) {
                        if ("ip".equalsIgnoreCase(e1.getBankConfigId()) || "front_proxy_ip".equalsIgnoreCase(e1.getBankConfigId())) {
                            Long id = saveIPConfigAsDefault(e1.getBankConfigValue());
                            if (id > 0) {
                                this.getModel().setValue(e1.getBankConfigId(), id);
                            }
                        } else {
                            this.getModel().getDataEntity().set(e1.getBankConfigId(), e1.getBankConfigValue());//业务属性
                        }
                    }
                });
            } else {
                // With no stored rows at all the record is filled from the item defaults in the
                // same way as a new record.
                List<BankLoginInfo> bankLoginInfos = super.getBankLoginInfoList(getBankVersion());
                bankLoginInfos.stream().forEach(e1 -> {
                    if(StringUtils.isNotEmpty(e1.getBankConfigValue())) {
                        if ("ip".equalsIgnoreCase(e1.getBankConfigId())) {
                            Long id = saveIPConfigAsDefault(e1.getBankConfigValue());
                            if (id > 0) {
                                this.getModel().setValue(e1.getBankConfigId(), id);
                            }
                        } else {
                            this.getModel().getDataEntity().set(e1.getBankConfigId(), e1.getBankConfigValue());//业务属性
                        }
                    }
                });
            }
        }
        // Visibility is recomputed after all values are in place; "bank_change" again only appears
        // for "BOCOM_CMP".
        super.showCmbOpaCloudType(this.getBankVersion());
        super.setFieldShowOrHide();
        if ("BOCOM_CMP".equals(this.getBankVersion())) {
            this.getView().setVisible(true, "bank_change");
        } else {
            this.getView().setVisible(false, "bank_change");
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 创建属性字段，加至页面上
        List<FlexPanelAp> flexPanelApList = createDynamicPanel();
        if (CollectionUtil.isEmpty(flexPanelApList)) {
            return;
        }
        Container myFldPanel = this.getView().getControl("conentpanel");
        flexPanelApList.stream().forEach(e1 -> {
            // The children of each built runtime panel are appended to "conentpanel", and the
            // index is rebuilt each time so the view can find the new controls by key.
            myFldPanel.getItems().addAll(((Container) e1.buildRuntimeControl()).getItems());
            this.getView().createControlIndex(myFldPanel.getItems());
        });
    }

    private void initEBContext() {
        // Makes sure the thread has an EBContext and records this form's id in it. itemClick calls
        // it before each certificate write and calls removeEBContext right after.
        EBContext ebContext = EBContext.getContext();
        if (ebContext == null) {
            ebContext = EBContext.builder().build();
            EBContext.setContext(ebContext);
        }
        String formId = this.getView().getFormShowParameter().getFormId();
        ebContext.setFormId(formId);
    }

    private void removeEBContext() {
        EBContext.destroy();
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        // Supplies the control object for a dynamic key. A key matches an item when it equals the
        // item's lower-cased config id, or that id with the "btn_" prefix.
        super.onGetControl(e);
        List<BankLoginInfo> bankLoginInfos = super.getBankLoginInfoList(getBankVersion());
        if (CollectionUtil.isEmpty(bankLoginInfos)) {
            return;
        }
        bankLoginInfos.stream().forEach(bankLoginInfo -> {
            if (!(StringUtils.equals(bankLoginInfo.getBankConfigId().toLowerCase(Locale.ENGLISH), e.getKey()) ||
                    StringUtils.equals(BTN_PREFIX + bankLoginInfo.getBankConfigId().toLowerCase(Locale.ENGLISH), e.getKey()))
            ) {
                // Inside forEach this return only skips the current item.
                return;
            }
            String key = bankLoginInfo.getBankConfigId().toLowerCase(Locale.ENGLISH);
            // Only the prefixed key of an upload item becomes a Button with operation "upload".
            // The unprefixed upload field matches none of the typed branches and ends up as a
            // TextEdit.
            if ("upload".equalsIgnoreCase(bankLoginInfo.getInputType()) && e.getKey().startsWith(BTN_PREFIX)) {
                Button button = new Button();
                button.setKey(BTN_PREFIX + key);
                button.setOperationKey("upload");
                button.setView(this.getView());
                e.setControl(button);
            } else if (ConfigInputType.SELECT.getInputType().equals(bankLoginInfo.getInputType())) {
                ComboEdit edit = new ComboEdit();
                edit.setKey(key);
                edit.setView(this.getView());
                e.setControl(edit);
            } else if (ConfigInputType.MUL_SELECT.getInputType().equals(bankLoginInfo.getInputType())) {
                MulComboEdit edit = new MulComboEdit();
                edit.setKey(key);
                edit.setView(this.getView());
                e.setControl(edit);
            } else if (ConfigInputType.SWITCH.getInputType().equals(bankLoginInfo.getInputType())) {
                FieldEdit edit = new FieldEdit();
                edit.setKey(key);
                edit.setView(this.getView());
                e.setControl(edit);
            } else if (ConfigInputType.DATE.getInputType().equals(bankLoginInfo.getInputType())
                    || ConfigInputType.DATE8.getInputType().equals(bankLoginInfo.getInputType())) {
                DateEdit edit = new DateEdit();
                edit.setKey(key);
                edit.setView(this.getView());
                e.setControl(edit);
            } else if (e.getKey().equalsIgnoreCase("ip")) {
                BasedataEdit basedataEdit = new BasedataEdit();
                basedataEdit.setKey("ip");
                basedataEdit.setView(this.getView());
                e.setControl(basedataEdit);
            } else if (e.getKey().equalsIgnoreCase("front_proxy_ip")) {
                BasedataEdit basedataEdit = new BasedataEdit();
                basedataEdit.setKey("front_proxy_ip");
                basedataEdit.setView(this.getView());
                e.setControl(basedataEdit);
            } else {
                // Fallback for every other input type, including passwords, whose masked value is
                // handled by afterLoadData and itemClick.
                TextEdit textEdit = new TextEdit();
                textEdit.setKey(key);
                textEdit.setView(this.getView());
                e.setControl(textEdit);
            }
        });
    }

    /**
     * 创建属性字段，加至页面上
     *
     * @return 属性字段
     */
    private List<FlexPanelAp> createDynamicPanel() {
        // Groups the configuration items by type, with a null type counted as "default", and
        // builds one FlexPanelAp per group in the order ConfigTypeMapUtil.sort gives. An empty
        // item list returns an empty list.
        List<FlexPanelAp> result = new ArrayList<>(1);
        String hasAddToContainer = this.getPageCache().get("hasAddToContainer");
        FlexPanelAp headPanelAp = new FlexPanelAp();
        headPanelAp.setKey("headAp");

        List<BankLoginInfo> bankLoginInfos = super.getBankLoginInfoList(getBankVersion());
        if (CollectionUtil.isEmpty(bankLoginInfos)) {
            return result;
        }
        Map<String, List<BankLoginInfo>> map = new HashMap<>(16);
        bankLoginInfos.stream().forEach(e -> {
            String type = e.getType() == null ? "default" : e.getType();
            List<BankLoginInfo> bankLoginInfoList = map.get(type);
            if (bankLoginInfoList == null) {
                bankLoginInfoList = new ArrayList<BankLoginInfo>(1);
                map.put(type, bankLoginInfoList);
            }
            bankLoginInfoList.add(e);
        });

        Container container = this.getView().getControl("conentpanel");
        List<String> typeSortList = ConfigTypeMapUtil.sort(map);
        for (String type : typeSortList) {
            FlexPanelAp flex = createFlexPanelAp(type);
            addFieldsetPanelApItems(flex, map.get(type));
            // Runtime controls are added to "conentpanel" only while the panel-added flag is
            // absent, which in practice means the first call from getEntityType.
            if (hasAddToContainer == null) {
                container.addControls(Collections.singletonList(flex.createControl()));
            }
            result.add(flex);
        }
        return result;
    }

    @Override
    public void registerListener(EventObject e) {
        // Toolbar clicks go through beforeItemClick and itemClick, and clicks on upload buttons
        // through beforeClick.
        super.registerListener(e);
        Toolbar toolbar = this.getView().getControl("tbmain");
        if (toolbar != null) {
            toolbar.addItemClickListener(this);
        }

        // The keys come from getAttachmentPanelKey, one "btn_" key per upload item, and keys with
        // no control on the form are skipped.
        List<String> attachmentPanelKeys = this.getAttachmentPanelKey();
        attachmentPanelKeys.stream().forEach(e1 -> {
            Button button = this.getView().getControl(e1);
            if (button != null) {
                button.addClickListener(this);
            }
        });
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Every rejection below cancels the operation and sets the "updOrAdd_cancel" context
        // variable to TRUE; itemClick reads that flag and skips writing. An operation that passes
        // sets it to FALSE at the end.
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if (kd.bos.dataentity.utils.StringUtils.equals("save", formOperate.getOperateKey())) {
            if (isAddBankLoginRepeat()) {
                this.getView().showTipNotification(ResManager.loadKDString("当前前置机编号已经存在，请关闭此页面重新添加。", "BankLoginFormPlugin_7", "ebg-aqap-formplugin"));
                args.setCancel(true);
                this.getModel().putContextVariable("updOrAdd_cancel", Boolean.TRUE);
                return;
            }
            try {
                // An address containing "http" or "HTTP" is refused only when connection records
                // exist for this bank version. Any exception here, such as an unset address, is
                // ignored and validation goes on.
                String ip = (String) this.getModel().getDataEntity().get("ip.number");
                if ((ip.contains("http") || ip.contains("HTTP")) && SpringContextUtil.getBean(ConnectionsInfoRepository.class).exitsByGroupNumber(this.getBankVersion())) {
                    this.getView().showTipNotification(ResManager.loadKDString("服务网关地址配置不规范，请检查。例如：银行服务地址为https://abc.com.cn/api/,则服务网关地址为abc.com.cn，端口号为443，通讯协议为HTTPS，URI路径为/api。",
                            "BankLoginFormPlugin_35", "ebg-aqap-formplugin"));
                    args.setCancel(true);
                    this.getModel().putContextVariable("updOrAdd_cancel", Boolean.TRUE);
                    return;
                }
            } catch (Exception ignored) {
            }
            // An exclusive record needs a business type, a master number and no linked accounts.
            if ("true".equals(super.getExclusive())) {
                String business_type = (String) this.getModel().getValue("business_type");
                if (StringUtil.isNullOrEmpty(business_type)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择专属前置机业务类型。", "BankLoginFormPlugin_8", "ebg-aqap-formplugin"));
                    args.setCancel(true);
                    this.getModel().putContextVariable("updOrAdd_cancel", Boolean.TRUE);
                    return;
                }
                String master_number = (String) this.getModel().getValue("master_number");
                if (StringUtil.isNullOrEmpty(master_number)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择所属主前置机编号。", "BankLoginFormPlugin_9", "ebg-aqap-formplugin"));
                    args.setCancel(true);
                    this.getModel().putContextVariable("updOrAdd_cancel", Boolean.TRUE);
                    return;
                }
                String bankLoginID = (String) this.getModel().getValue("number");
                if (ebcBankAcntRepository.exitsAcntByBankLogin(bankLoginID)) {
                    this.getView().showTipNotification(ResManager.loadKDString("当前前置机关联了银行账户，无法启用为专属前置机，请先删除或者移交相关账户至其他主前置机。", "BankLoginFormPlugin_0", "ebg-aqap-formplugin"));
                    args.setCancel(true);
                    this.getModel().putContextVariable("updOrAdd_cancel", Boolean.TRUE);
                    return;
                }
                // master_number may hold several comma-separated numbers, and empty parts are
                // skipped; "A,,B" checks A and B. Each master must still exist and must not itself
                // be exclusive, since config_type "1" marks an exclusive record.
                String[] masters = master_number.split(",");
                for (String master : masters) {
                    if (StringUtils.isNotEmpty(master)) {
                        DynamicObject bankLogin = ebcBankLoginRepository.getBankLoginByBankLoginID(master);
                        if (bankLogin == null) {
                            args.setCancel(true);
                            this.getModel().putContextVariable("updOrAdd_cancel", Boolean.TRUE);
                            this.getView().showTipNotification(String.format(ResManager.loadKDString("当前所选主前置机%s不存在，请查看是否已被删除。", "BankLoginFormPlugin_24", "ebg-aqap-formplugin"), master));
                            return;
                        }
                        if ("1".equals(bankLogin.getString("config_type"))) {
                            args.setCancel(true);
                            this.getModel().putContextVariable("updOrAdd_cancel", Boolean.TRUE);
                            this.getView().showTipNotification(ResManager.loadKDString("当前所选主前置机已改为专属前置机，请选择其他主前置机。", "BankLoginFormPlugin_12", "ebg-aqap-formplugin"));
                            return;
                        }
                        // A master may serve only one exclusive record per business type.
                        DynamicObject dynamicObject = bankLoginRelRepository.findByConfigTypeAndMasterNumber(business_type, master);
                        if (dynamicObject != null) {
                            // A relation that already points back to this record is accepted, so
                            // saving an existing exclusive record again passes.
                            if (!bankLoginID.equals(dynamicObject.getString("exclusive_number"))) {
                                String exclusive_number = dynamicObject.getString("exclusive_number");
                                this.getView().showTipNotification(
                                        String.format(ResManager.loadKDString("当前%s", "BankLoginFormPlugin_25", "ebg-aqap-formplugin"), business_type)
                                                + String.format(ResManager.loadKDString("业务类型所选主前置机%s。", "BankLoginFormPlugin_26", "ebg-aqap-formplugin"), master)
                                                + String.format(ResManager.loadKDString("被专属前置机%s。", "BankLoginFormPlugin_27", "ebg-aqap-formplugin"), exclusive_number)
                                                + String.format(ResManager.loadKDString("所关联，无法启用为专属前置机，请先到%s的前置机配置页[所属主前置机编号]选择其他主前置机，取消关联关系。", "BankLoginFormPlugin_23", "ebg-aqap-formplugin"), exclusive_number));
                                args.setCancel(true);
                                this.getModel().putContextVariable("updOrAdd_cancel", Boolean.TRUE);
                                return;
                            }
                        }
                    }
                }
                // config_type records the outcome: "1" for exclusive and "0" otherwise; the master
                // check above reads this flag on other records.
                this.getModel().setValue("config_type", "1");
            } else {
                this.getModel().setValue("config_type", "0");
            }
        } else if(kd.bos.dataentity.utils.StringUtils.equals("make_cert", formOperate.getOperateKey())) {
            //生成证书
            FormShowParameter formShowParameter = new FormShowParameter();
            // "make_cert" opens the modal aqap_cert_make form for this bank version. Any data it
            // returns reaches closedCallBack under the action id "refresh".
            String bankVersion = (String)this.getModel().getDataEntity().get("group.number");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setCustomParam("bankVersion", bankVersion);
            formShowParameter.setStatus(OperationStatus.EDIT);
            formShowParameter.setAppId("aqap");
            formShowParameter.setFormId("aqap_cert_make");
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "refresh"));
            this.getView().showForm(formShowParameter);
        }
        // Reached by every operation that was not rejected, so a stale TRUE from an earlier
        // rejected save is cleared.
        this.getModel().putContextVariable("updOrAdd_cancel", Boolean.FALSE);
    }

    @Override
    public IFormView getView() {
        return super.getView();
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        // Checks required items before the save button proceeds. The two address items stop at the
        // first one missing, with their own message. Missing uploads are collected and reported
        // together. Other required items are not checked here.
        if (StringUtils.equals("bar_save", evt.getItemKey())) {
            IDataModel model = this.getModel();
            List<BankLoginInfo> CheckNullDisableInfoList = new ArrayList<BankLoginInfo>(1);
            String bankVersion = (String) model.getDataEntity().get("group.number");
            List<BankLoginInfo> bankLoginInfos = super.getBankLoginInfoList(bankVersion);
            boolean isCheckNullable = true;
            for (BankLoginInfo bankLoginInfo : bankLoginInfos) {
                String key = bankLoginInfo.getBankConfigId();
                if (!bankLoginInfo.isNullable()) {
                    if (ConfigInputType.UPLOAD.getInputType().equalsIgnoreCase(bankLoginInfo.getInputType())) {
                        String value = (String) model.getValue(key);

                        // An upload item whose "hidd_<config id>" page cache entry reads "true"
                        // counts as hidden and may stay empty.
                        String isHiddStr = this.getView().getPageCache().get("hidd_" + bankLoginInfo.getBankConfigId());
                        boolean isHidd = StringUtils.isNotEmpty(isHiddStr) && Boolean.parseBoolean(isHiddStr);
                        if (StringUtils.isEmpty(value) && !isHidd) {
                            isCheckNullable = false;
                            CheckNullDisableInfoList.add(bankLoginInfo);
                        }
                    } else {
                        if (!bankLoginInfo.isNullable()) {
                            if ("ip".equalsIgnoreCase(key) || "front_proxy_ip".equalsIgnoreCase(key)) {
                                DynamicObject dynamicObject = (DynamicObject) model.getValue(key);
                                if (dynamicObject == null) {
                                    // The item name is wrapped in full-width quotes before it goes
                                    // into the message.
                                    String name = '“' + bankLoginInfo.getMlBankConfigName().getDescription() + '”';
                                    String showTip = String.format(ResManager.loadKDString("请按要求填写%1$s。", "BankLoginFormPlugin_33", "ebg-aqap-formplugin"), name);
                                    this.getView().showTipNotification(showTip);
                                    evt.setCancel(true);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            if (!isCheckNullable) {
                StringBuilder sb = new StringBuilder();
                for (BankLoginInfo bankLoginInfo : CheckNullDisableInfoList) {
                    // Each missing name is followed by a full-width comma, so uploads "A" and "B"
                    // give "A，B，" in the message.
                    sb.append(bankLoginInfo.getMlBankConfigName().getDescription() + '，');
                }
                String msg = sb.toString();
                this.getView().showTipNotification(String.format(ResManager.loadKDString("%s不允许为空。", "BankLoginFormPlugin_34", "ebg-aqap-formplugin"), msg));
                evt.setCancel(true);
            }
        }
    }


    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        IDataModel model = this.getModel();
        String bankLogin = (String) model.getValue("number");
        String bankVersion = (String) model.getDataEntity().get("group.number");
        String configType = "ebg";
        String customID = RequestContext.get().getTenantId();
        List<DynamicObject> dynamicObjectSaveList = new ArrayList<>(16);
        List<OpLogAppInfo> operateLogList = new ArrayList<OpLogAppInfo>(16);

        if (StringUtils.equals("bar_save", evt.getItemKey())
                && !(Boolean) this.getModel().getContextVariable("updOrAdd_cancel")) {
            // Builds one new aqap_bank_login_config row and one operation log entry per
            // configuration item, all with config type "ebg" and the current tenant.
            List<BankLoginInfo> bankLoginInfos = super.getBankLoginInfoList(bankVersion);
            for (BankLoginInfo bankLoginInfo : bankLoginInfos) {
                String key = bankLoginInfo.getBankConfigId();
                String value = "";
                if ("ip".equalsIgnoreCase(key) || "front_proxy_ip".equalsIgnoreCase(key)) {
                    // Address references are stored as the white-list row's number text, or as ""
                    // when unset.
                    DynamicObject dynamicObject = (DynamicObject) model.getValue(key);
                    if (dynamicObject != null) {
                        value = dynamicObject.getString("number");
                    }
                } else {
                    //对日期值进行转换处理
                    if (ConfigInputType.DATE.getInputType().equals(bankLoginInfo.getInputType())) {
                        Date date = (Date) model.getValue(bankLoginInfo.getBankConfigId());
                        value = DateUtil.formatDate(date, "yyyy-MM-dd");
                    } else if (ConfigInputType.DATE8.getInputType().equals(bankLoginInfo.getInputType())) {
                        Date date = (Date) model.getValue(bankLoginInfo.getBankConfigId());
                        value = DateUtil.formatDate(date, "yyyyMMdd");
                    } else {
                        value = (String) model.getValue(key);
                    }
                }
                // Values are trimmed; null from an unset plain field stays null.
                value = (value != null) ? value.trim() : value;
                String pwdCacheKey = this.getPwdCacheKey(bankLoginInfo.getBankConfigId());
                // Applies only to password items that have an entry in the page cache. The mask
                // "******" (compared ignoring case) is swapped back for the stored value
                // afterLoadData cached. Any other non-empty text is newly typed and is
                // AES-encrypted first. An empty value stays empty.
                if (ConfigInputType.PASSWORD.getInputType().equalsIgnoreCase(bankLoginInfo.getInputType())
                        && this.getView().getPageCache().get(pwdCacheKey) != null) {
                    if ("******".equalsIgnoreCase(value)) {
                        //读取缓存中的原始密码
                        value = getView().getPageCache().get(pwdCacheKey);
                    } else if (StringUtils.isNotEmpty(value)) {
                        //采用AES加密密码再保存数据库
                        value = AESUtil.encrypt(value);
                    }
                }
                String name = FieldUtil.getName(bankLoginInfo.getMlBankConfigName(), bankLoginInfo.getBankConfigName());
                // The readonly flag is true only when the record number is empty.
                dynamicObjectSaveList.add(getDataEntity(bankLoginInfo.getBankConfigId(), name,
                        bankLoginInfo.isNullable(), bankLogin.isEmpty(), bankLogin, bankVersion, value, customID, configType, bankLoginInfo.getInputType()));
                // Built before the transaction removes the old rows, so operateLog compares each
                // new value with the value still stored.
                operateLogList.add(operateLog(name, bankLoginInfo.getBankConfigId(), value, bankVersion, bankLogin));
            }
            // Deletion, relation save, row save and certificate writes run in one new transaction.
            // Any Throwable marks it for rollback, is logged and comes back as a service
            // exception; the handle is always closed.
            TXHandle h = TX.requiresNew();
            try {
                String statusName = ((BaseShowParameter) this.getView().getFormShowParameter()).getStatus().name();
                // In EDIT status the old rows are deleted first, so the save inserts a fresh set
                // instead of adding copies.
                if ("EDIT".equalsIgnoreCase(statusName)) {
                    deleteBankLogin(bankLogin, configType);
                }
                if("true".equals(super.getExclusive())){
                    savebankLoginRel(bankLogin);
                }
                // save reports failure as false instead of throwing; a false result is thrown here,
                // so the transaction is rolled back and the user is told.
                boolean result = save(dynamicObjectSaveList.toArray(new DynamicObject[dynamicObjectSaveList.size()]));
                if (!result) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("数据库保存异常。", "BankLoginFormPlugin_17", "ebg-aqap-formplugin"), null);
                }
                Map<String, DynamicObject> cerMap = getCerDataMap();
                List<BankLoginInfo> bankLoginUploadConfigs = infoService.getBankLoginUploadConfig(bankVersion);
                // closedCallBack caches each uploaded certificate as JSON under "<config
                // id>content". With cached content, an existing certificate record for that item
                // is updated and a new one is added otherwise. Without cached content nothing is
                // written for the item.
                bankLoginUploadConfigs.stream().forEach(e -> {
                    String uploadKey = e.getBankConfigId();
                    if ("upload".equals(e.getInputType())) {
                        initEBContext();
                        try {
                            String uploadValue = (String) model.getValue(uploadKey);
                            if (cerMap.get(uploadKey) != null) {
                                if (this.getPageCache().get(uploadKey + "content") != null) {
                                    updateCer(cerMap.get(uploadKey), e, bankVersion, bankLogin, customID,
                                            JSONObject.parseObject(this.getPageCache().get(uploadKey + "content"), CertInfo.class), uploadValue);
                                }
                            } else {
                                if (this.getPageCache().get(uploadKey + "content") != null) {
                                    addCer(e, bankVersion, bankLogin, customID,
                                            JSONObject.parseObject(this.getPageCache().get(uploadKey + "content"), CertInfo.class), uploadValue);
                                }
                            }
                        } finally {
                            removeEBContext();
                        }
                    }
                });
                // The log is written only after a successful save, and entries with an empty
                // business app id are skipped; operateLog gives such an entry when a value did not
                // change.
                if (result) {
                    for (OpLogAppInfo opLogAppInfo : operateLogList) {
                        if (StringUtils.isNotEmpty(opLogAppInfo.getBizAppID())) {
                            OperationLogUtil.recordInvoke(opLogAppInfo);
                        }
                    }
                }
            } catch (Throwable ex) {
                h.markRollback();
                ebgLogger.monitorInfo(String.format(ResManager.loadKDString("前置机配置数据库保存异常：%s。", "BankLoginFormPlugin_28", "ebg-aqap-formplugin"), ex.getMessage()));
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("数据库保存异常。", "BankLoginFormPlugin_17", "ebg-aqap-formplugin"), ex);
            } finally {
                h.close();
            }
        } else if (StringUtils.equals("test_telnet", evt.getOperationKey())) {
            HashMap<String, Integer> portMap = new HashMap<String, Integer>(4);
            HashMap<String, String> ipMap = new HashMap<String, String>(2);
            // Numbers containing "EBG_SIM" report success without any connection attempt.
            if(bankLogin.contains("EBG_SIM")) {
                this.getView().showSuccessNotification(String.format(ResManager.loadKDString("%s测试连接成功。","BankLoginFormPlugin_31", "ebg-aqap-formplugin"), bankLogin));
                return;
            }
            // Checks run in this order: address and business port (both required), then signing
            // port, proxy address and proxy port (all optional). isStopped ends the test on a
            // missing required value or an invalid value, and the check has already shown why. A
            // field that is not on the form gives NOT_EXIST and does not stop the test.
            Result<String> checkIP = checkIP("ip", "number", ResManager.loadKDString("IP地址","BankLoginFormPlugin_36", "ebg-aqap-formplugin"), false);
            if (checkIP.isStopped()) {
                return;
            }
            String ip = checkIP.data;

            Result<Integer> bizPort = checkPort("exchangePort", ResManager.loadKDString("业务端口号","BankLoginFormPlugin_37", "ebg-aqap-formplugin"), false);
            if (bizPort.isStopped()) {
                return;
            }
            Integer port = bizPort.data;

            Result<Integer> checkPort = checkPort("signPort", ResManager.loadKDString("签名端口号","BankLoginFormPlugin_38", "ebg-aqap-formplugin"), true);
            if (checkPort.isStopped()) {
                return;
            }
            // Optional values reach the maps only when present and valid (state HAS_VALUE).
            if (checkPort.state == State.HAS_VALUE) {
                portMap.put("signPort", checkPort.data);
            }

            // 代理服务IP与端口号须同时配置或同时不配置
            checkIP = checkIP("front_proxy_ip", "number", ResManager.loadKDString("金蝶代理服务IP地址","BankLoginFormPlugin_40", "ebg-aqap-formplugin"), true);
            if (checkIP.isStopped()) {
                return;
            }
            if (checkIP.state == State.HAS_VALUE) {
                ipMap.put("front_proxy_ip", checkIP.data);
            }

            checkPort = checkPort("frontProxy_Port", ResManager.loadKDString("金蝶代理服务端口号","BankLoginFormPlugin_39", "ebg-aqap-formplugin"), true);
            if (checkPort.isStopped()) {
                return;
            }
            if (checkPort.state == State.HAS_VALUE) {
                portMap.put("frontProxy_Port", checkPort.data);
            }

            // Proxy address and proxy port must both be set or both be empty. A field missing from
            // the form gives NOT_EXIST and skips this pairing check.
            if (checkIP.state == State.HAS_VALUE && checkPort.state == State.NO_VALUE) {
                this.getView().showTipNotification(String.format(ResManager.loadKDString("请先配置%s。", "BankLoginFormPlugin_41", "ebg-aqap-formplugin"),
                        ResManager.loadKDString("金蝶代理服务端口号","BankLoginFormPlugin_39", "ebg-aqap-formplugin")));
                return;
            }
            if (checkIP.state == State.NO_VALUE && checkPort.state == State.HAS_VALUE) {
                this.getView().showTipNotification(String.format(ResManager.loadKDString("请先配置%s。", "BankLoginFormPlugin_41", "ebg-aqap-formplugin"),
                        ResManager.loadKDString("金蝶代理服务IP地址","BankLoginFormPlugin_40", "ebg-aqap-formplugin")));
                return;
            }

            // Protocol is null when the field is absent or empty; it only matters when the port
            // must be derived.
            String protocol = (String) checkExist("exchangeProtocol").data;
            if (port == null) {
                try {
                    URI uri = new URI(ip);
                    port = uri.getPort();

                    if (port == -1) {
                        String scheme = uri.getScheme();
                        if (scheme == null) {
                            scheme = protocol;
                        }
                        if (scheme == null || "http".equalsIgnoreCase(scheme)) {
                            port = 80;
                        } else {
                            port = 443;
                        }
                    }
                    if (uri.getHost() != null) {
                        ip = uri.getHost();
                    }

                } catch (Exception e) {
                    // An address that cannot be parsed, including a null one, is logged and
                    // answered with the link-check tip for this record.
                    ebgLogger.error(ResManager.loadKDString("域名解析失败。", "", "ebg-aqap-formplugin"), e);
                    this.getView().showTipNotification(MultiLang.getCheckLinkErrorTip(bankLogin));
                    return;
                }
            }
            TestConnect testConnect = TestConnect.getInstance();
            // Both maps carry only the optional values that passed their checks; success and error
            // notifications follow the response.
            Response response = testConnect.test(customID, bankLogin, ip, port, portMap, ipMap);
            if (response.isSuccess()) {
                this.getView().showSuccessNotification(String.format(ResManager.loadKDString("%s测试连接成功。",
                        "BankLoginListPlugin_14", "ebg-aqap-formplugin"), bankLogin));
            } else {
                String responseErrMsg = response.getErrMsg();
                this.getView().showErrorNotification(responseErrMsg);
            }
        } else if (StringUtils.equals("get_connections_info", evt.getOperationKey())) {
            //弹窗页面
            Map<String, Object> customParams = new HashMap<String, Object>(16);
            // Opens the aqap_connections_info list for this bank group in a 1000 by 600 window,
            // with selection enabled. The rows chosen come back to closedCallBack as a
            // ListSelectedRowCollection.
            customParams.put("groupId", this.getModel().getDataEntity().get("group.id"));
            ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("aqap_connections_info",
                    false, 0, true);
            StyleCss style = new StyleCss();
            style.setWidth("1000");
            style.setHeight("600");
            listShowParameter.getOpenStyle().setInlineStyleCss(style);
            listShowParameter.setListFilterParameter(new ListFilterParameter(Collections.singletonList(QFilter.of("group=" + this.getModel().getDataEntity().get("group.id"))), "type"));
            listShowParameter.setCustomParams(customParams);
            listShowParameter.setCaption(ResManager.loadKDString("银行连接配置导入", "BankLoginFormPlugin_51", "ebg-aqap-formplugin"));
            listShowParameter.setCloseCallBack(new CloseCallBack(this, "test"));
            this.getView().showForm(listShowParameter);
        } else if (StringUtils.equals("dochange", evt.getOperationKey()) && "BOCOM_CMP".equals(bankVersion)) {//BoCom密钥交换
            String bankLoginId = (String) model.getValue("number");
            String tenantId = RequestContext.get().getTenantId();
            // Key exchange needs saved configuration rows for this record and tenant; without
            // them it shows a prompt to save first and stops.
            List<BankLoginConfig> configs = BankLoginConfigService.getInstance()
                    .getBankLoginConfigByBankLogin(bankLoginId, tenantId);
            if (configs == null || configs.isEmpty()) {
                this.getView().showTipNotification(ResManager.loadKDString("请先点击保存按钮，在进行密钥交换。",
                        "BankLoginFormPlugin_bocom_cmp_0", "ebg-aqap-formplugin"));
                return;
            }
            // One generated sequence value fills every request, batch and log id in the context,
            // so all log lines of this call share it.
            String seqno = Sequence.gen18Sequence();
            EBContext context = EBContext.builder().createTime(System.currentTimeMillis())
                    .customID(tenantId)
                    .logRequestSeqID(seqno)
                    .bizName("ping")
                    .subBizName("ping")
                    .bankVersionID(bankVersion)
                    .logBizSeqID(seqno)
                    .bizSeqID(seqno)
                    .requestSeqID(seqno)
                    .loggerBatchNo(seqno)
                    .loggerDetailNo(seqno)
                    .loggerBankNo(seqno)
                    .bankLoginID(bankLoginId)
                    .build();
            EBContext.setContext(context);
            MDCUtil.initMDC(context);
            ebgLogger.infoIndex("begin", "ping");
            EBContext.initParameter();
            try {
                // The MDC "bussiness_type" is "bussiness_bank" during the exchange and becomes
                // "bussiness_process" if it fails.
                MDC.put("bussiness_type", "bussiness_bank");
                // The exchange class is loaded by name at run time and its no-argument "execute"
                // method is invoked with a null target, so it must be static. Code "0" in the
                // returned map means success; any other code shows the "msg" entry.
                Class<?> clazz = Class.forName("kd.ebg.aqap.banks.bocom.cmp.service.bankutil.BocomCmpKeyExchange");
                Method method = clazz.getMethod("execute");
                Map<String, String> result = (Map<String, String>) method.invoke(null);
                String code = result.get("code");
                String msg = result.get("msg");
                if ("0".equals(code)) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("密钥初始化成功，密钥已保存。",
                            "BankLoginFormPlugin_bocom_cmp_4", "ebg-aqap-formplugin"));
                } else {
                    String msgtip = String.format(ResManager.loadKDString("密钥交换异常：%s。", "BankLoginFormPlugin_bocom_cmp_2", "ebg-aqap-formplugin"), msg);
                    this.getView().showErrorNotification(msgtip);
                }
            } catch (Exception ex) {
                MDC.put("bussiness_type", "bussiness_process");
                String msg = ex.getMessage();
                // Reflective calls wrap the real failure, so the cause's message is preferred when
                // there is one.
                if (ex.getCause() != null) {
                    msg = ex.getCause().getMessage();
                }
                String msgtip = String.format(ResManager.loadKDString("密钥交换异常：%s。", "BankLoginFormPlugin_bocom_cmp_2", "ebg-aqap-formplugin"), msg);
                ebgLogger.error("BOCOM_CMP init error", ex);
                this.getView().showErrorNotification(msgtip);
            } finally {
                // The context is destroyed whether the exchange worked or not.
                EBContext.destroy();
            }
        }
    }

    public DynamicObject getDataEntity(String bankConfigId, String bankConfigName, boolean isNullable, boolean isReadOnly, String bankLogin, String bankVersion, String value, String customID, String configType, String inputType) {
        // Builds an unsaved configuration row. Every row of a record shares number, version,
        // tenant and config type and differs in config id, name, value, flags and input type.
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject("aqap_bank_login_config");
        dataEntity.set("number", bankLogin);
        dataEntity.set("bank_config_id", bankConfigId);
        dataEntity.set("name", bankConfigName);
        dataEntity.set("bank_version_id", bankVersion);
        dataEntity.set("bank_config_value", value);
        dataEntity.set("nullable", isNullable);
        dataEntity.set("readonly", isReadOnly);
        dataEntity.set("custom_id", customID);
        dataEntity.set("config_type", configType);
        dataEntity.set("input_type", inputType);
        return dataEntity;
    }

    public boolean save(DynamicObject[] dataEntities) {
        // Catches any Throwable and reports it only as false; the caller gets neither the
        // exception nor its message.
        try {
            SaveServiceHelper.save(dataEntities);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    private OpLogAppInfo operateLog(String name, String key, String newValue, String bankVersionId, String bankLoginId) {
        // Builds a save log entry for one item. The stored value is looked up by record number and
        // config id only, and both old and new values are mapped through
        // getBankLoginConfigSourceName before comparing.
        OpLogAppInfo appLogInfo = new OpLogAppInfo();
        //操作
        MultiLangEnumBridge opNameBridge = new MultiLangEnumBridge("保存", "BusinessPropertyFormPlugin_12", "ebg-aqap-formplugin");
        QFilter filter = QFilter.of("number=?", bankLoginId);
        filter.and(new QFilter("bank_config_id", "=", key));
        DynamicObject object = QueryCacheUtil.getSingleDynamicObject("aqap_bank_login_config", "bank_config_value", filter.toArray());
        newValue = infoService.getBankLoginConfigSourceName(bankVersionId, key, newValue);
        if (object != null) {
            String value = object.getString("bank_config_value");
            value = infoService.getBankLoginConfigSourceName(bankVersionId, key, value);
            // Values that are equal ignoring case leave the no-argument OpLogAppInfo, which
            // itemClick skips when its business app id is empty.
            if (!StringUtils.equalsIgnoreCase(newValue, value)) {
                //操作描述，%1$s变更了某配置项内容，%2$s:[%3$s]->[%4$s]
                MultiLangEnumBridge descBridge = new MultiLangEnumBridge("%1$s更新配置项，%2$s：[%3$s] -> [%4$s]。", "BankLoginFormPlugin_2", "ebg-aqap-formplugin");
                appLogInfo = OperationLogUtil.getOpLogAppInfo("aqap", this.getView().getEntityId(), "save", opNameBridge, descBridge, new String[]{bankVersionId, name, value, newValue});
            }
        } else {
            //操作描述，%1$s新增了某配置项，%2$s:[%3$s]
            MultiLangEnumBridge descBridge = new MultiLangEnumBridge("%1$s新增配置项，%2$s：[%3$s]。", "BankLoginFormPlugin_1", "ebg-aqap-formplugin");
            // With no stored row the entry is logged as a new item with only the new value.
            appLogInfo = OperationLogUtil.getOpLogAppInfo("aqap", this.getView().getEntityId(), "save", opNameBridge, descBridge, new String[]{bankVersionId, name, newValue});
        }
        return appLogInfo;
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        // A click on an upload button opens the upload page for that key, captioned with the name
        // getUploadNameMap finds for it.
        super.beforeClick(evt);
        Control source = (Control) evt.getSource();
        String bankVersion = (String) this.getModel().getDataEntity().get("group.number");
        List<String> attachmentPanelKeys = this.getAttachmentPanelKey();
        if (CollectionUtil.isNotEmpty(attachmentPanelKeys)) {
            for (String uploadKey : attachmentPanelKeys) {
                if (StringUtils.equals(source.getKey(), uploadKey)) {
                    ControlUtil.showUploadPage(getUploadNameMap(uploadKey), uploadKey, true, this, this.getView(), bankVersion);
                }
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Handles two kinds of returned data. A row selection from the connection import fills the
        // connection fields. Anything else is taken as a JSON string holding a certificate.
        super.closedCallBack(closedCallBackEvent);
        if (closedCallBackEvent.getReturnData() != null) {
            if (closedCallBackEvent.getReturnData() instanceof ListSelectedRowCollection) {
                ListSelectedRowCollection selectCollections = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
                for (ListSelectedRow row : selectCollections) {
                    DynamicObject data = SpringContextUtil.getBean(ConnectionsInfoRepository.class).getById((Long) row.getPrimaryKeyValue());
                    if (data != null) {
                        // Each field is set on its own through setConnectionsParamValue, so a
                        // field missing from this form only logs and the rest are still filled.
                        setConnectionsParamValue("ip", data.getString("ip"));
                        setConnectionsParamValue("exchangePort", data.getInt("port"));
                        setConnectionsParamValue("exchangeUri", data.getString("uri"));
                        setConnectionsParamValue("exchangeProtocol", data.getString("protocol"));
                        setConnectionsParamValue("filePort", data.getString("file_port"));
                        setConnectionsParamValue("fileurl", data.getString("file_ip"));
                        setConnectionsParamValue("file_uri", data.getString("file_uri"));
                    } else {
                        this.getView().showTipNotification(ResManager.loadKDString("银行连接配置引入失败，获取数据异常", "BankLoginPlugin_50", "ebg-aqap-formplugin"));
                    }
                }
            } else {
                CertInfo certInfo = JSONObject.parseObject((String) closedCallBackEvent.getReturnData(), CertInfo.class);
                String fieldKey = closedCallBackEvent.getActionId();
                // The action id minus its first "btn_" gives the field key. For "btn_cert" the
                // certificate JSON is cached under "certcontent", which itemClick writes on save,
                // and the field shows the file name.
                fieldKey = fieldKey.replaceFirst(BTN_PREFIX, "");
                this.getPageCache().put(fieldKey + "content", JSONObject.toJSONString(certInfo));
                this.getModel().setValue(fieldKey, certInfo.getFileName());
            }
        }
    }

    private void setConnectionsParamValue(String key, Object value) {
        try {
            // Keys are lower-cased first, so "exchangePort" is set as "exchangeport", matching the
            // lower-cased keys onGetControl uses.
            key = key.toLowerCase(Locale.ENGLISH);
            if ("ip".equalsIgnoreCase(key)) {
                // The address goes through the white-list lookup. An empty address gives id 0,
                // which clears the reference instead of leaving the old one.
                Long id = saveIPConfigAsDefault((String) value);
                if (id > 0) {
                    this.getModel().setValue(key, id);
                } else {
                    this.getModel().setValue(key, null);
                }
            } else {
                this.getModel().setValue(key, value);
            }
        } catch (Exception ex) {
            // Failures are only logged, and the user gets no notification.
            ebgLogger.monitorInfo(String.format(ResManager.loadKDString("开发银行连接配置引入，%s参数设置失败，请检查此字段是否存在", "BankLoginPlugin_51", "ebg-aqap-formplugin"), key));
        }
    }

    List<String> getAttachmentPanelKey() {
        // Once computed, the keys come from the page cache. A cached empty string gives an empty
        // list, and the list from the cached string has a fixed size.
        if (this.getPageCache().get(ATTACHMENTPANELKEY) != null) {
            String keys = this.getPageCache().get(ATTACHMENTPANELKEY);
            return StringUtil.isNil(keys) ? new ArrayList<>(1) : Arrays.asList(keys.split(","));
        }
        List<String> result = new ArrayList<String>(1);
        List<BankLoginInfo> infos = super.getBankLoginInfoList(getBankVersion());
        String panelKeys = "";
        if (CollectionUtil.isNotEmpty(infos)) {
            List<BankLoginInfo> fileUploadConfigItemInfoList = infos.stream().filter(e -> {
                return "upload".equals(e.getInputType());
            }).collect(Collectors.toList());
            if (CollectionUtil.isNotEmpty(fileUploadConfigItemInfoList)) {
                for (BankLoginInfo bankLoginInfo : fileUploadConfigItemInfoList) {
                    // Upload items "a" and "b" give the list ["btn_a", "btn_b"] and the cached
                    // string "btn_a,btn_b"; the last comma is cut off.
                    panelKeys = panelKeys + BTN_PREFIX + bankLoginInfo.getBankConfigId() + ",";
                    result.add(BTN_PREFIX + bankLoginInfo.getBankConfigId());
                }
                panelKeys = panelKeys.substring(0, panelKeys.length() - 1);
            }
        }
        this.getPageCache().put(ATTACHMENTPANELKEY, panelKeys);
        return result;
    }

    /**
     * Prefix that tells an upload button key from its field key. onGetControl,
     * getAttachmentPanelKey, getUploadNameMap and closedCallBack must all use the same value.
     */
    private static String BTN_PREFIX = "btn_";

    String getUploadNameMap(String key) {
        // Like getAttachmentPanelKey, the pairs are built once and then read from the page cache;
        // ControlUtil.getUploadName picks out the name for the requested key.
        if (this.getPageCache().get(UPLOAD_FIELD_NAME_MAP_KEY) != null) {
            String keys = this.getPageCache().get(UPLOAD_FIELD_NAME_MAP_KEY);
            return ControlUtil.getUploadName(keys, key);
        }
        List<BankLoginInfo> infos = super.getBankLoginInfoList(getBankVersion());
        String nameMap = "";
        if (CollectionUtil.isNotEmpty(infos)) {
            List<BankLoginInfo> fileUploadConfigItemInfoList = infos.stream().filter(e -> "upload".equals(e.getInputType())).collect(Collectors.toList());
            if (CollectionUtil.isNotEmpty(fileUploadConfigItemInfoList)) {
                StringBuilder sb = new StringBuilder();
                for (BankLoginInfo bankLoginInfo : fileUploadConfigItemInfoList) {
                    String name = FieldUtil.getName(bankLoginInfo.getMlBankConfigName(), bankLoginInfo.getBankConfigName());
                    // Each upload item adds "btn_<id>-<name>", so "a" named "Cert" gives
                    // "btn_a-Cert", and the pairs are joined with commas.
                    sb.append(BTN_PREFIX).append(bankLoginInfo.getBankConfigId()).append('-').append(name).append(',');
                }
                nameMap = sb.toString();
                nameMap = nameMap.substring(0, nameMap.length() - 1);
            }
        }
        this.getPageCache().put(UPLOAD_FIELD_NAME_MAP_KEY, nameMap);
        return ControlUtil.getUploadName(nameMap, key);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Turns off the unsaved-change check, so closing never asks to save.
        e.setCheckDataChange(false);
        this.getModel().setDataChanged(false);
    }

    /**
     * Turns a reference field into a Result. A set reference gives HAS_VALUE with the named property. A
     * KDException from the model counts as NOT_EXIST. An unset reference throws
     * NullPointerException and gives NO_VALUE when optional, or a tip and EXIST_BUT_NO_VALUE when
     * required.
     */
    public Result<String> checkIP(String pageName, String propertyName, String cnName, boolean canNoValue) {
        try {
            DynamicObject dynamicObject = (DynamicObject) this.getModel().getValue(pageName);
            return new Result<>(dynamicObject.getString(propertyName));
        } catch (KDException e) {
            return new Result<>(State.NOT_EXIST);
        } catch (NullPointerException e) {
            if (canNoValue) {
                return new Result<>(State.NO_VALUE);
            }
            this.getView().showTipNotification(String.format(ResManager.loadKDString("请先配置%s。", "BankLoginFormPlugin_41", "ebg-aqap-formplugin"), cnName));
            return new Result<>(State.EXIST_BUT_NO_VALUE);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> Result<T> checkExist(String pageName) {
        try {
            return new Result<>((T) this.getModel().getValue(pageName));
        } catch (KDException e) {
            return new Result<>(State.NOT_EXIST);
        }
    }

    /**
     * Reads a port field held as text. "8080" gives HAS_VALUE with 8080. "70000" or "-1" shows the range
     * tip and gives ERROR. "abc" shows the format tip and gives ERROR. Empty gives NO_VALUE when
     * optional, else a tip and EXIST_BUT_NO_VALUE.
     */
    public Result<Integer> checkPort(String pageName, String cnName, boolean canNoValue) {
        try {
            String s = (String) this.getModel().getValue(pageName);
            if (StringUtils.isEmpty(s)) {
                if (canNoValue) {
                    return new Result<>(State.NO_VALUE);
                }
                this.getView().showTipNotification(String.format(ResManager.loadKDString("请先配置%s。", "BankLoginFormPlugin_41", "ebg-aqap-formplugin"), cnName));
                return new Result<>(State.EXIST_BUT_NO_VALUE);
            }
            int port = Integer.parseInt(s);
            if (port < 0 || port > 65535) {
                this.getView().showTipNotification(String.format(ResManager.loadKDString("%s应该在0到65535的范围。", "BankLoginFormPlugin_42", "ebg-aqap-formplugin"), cnName));
                return new Result<>(State.ERROR);
            } else {
                return new Result<>(port);
            }
        } catch (KDException e) {
            return new Result<>(State.NOT_EXIST);
        } catch (NumberFormatException e) {
            this.getView().showTipNotification(String.format(ResManager.loadKDString("%s格式有误。", "BankLoginFormPlugin_43", "ebg-aqap-formplugin"), cnName));
            return new Result<>(State.ERROR);
        }
    }

    /**
     * Outcome of a field check. Only HAS_VALUE carries a usable value, and the checks themselves decide
     * between ERROR and NO_VALUE.
     */
    enum State {
        NOT_EXIST,//事实情况
        EXIST_BUT_NO_VALUE,//事实情况
        HAS_VALUE,//事实情况
        ERROR, //程序判断
        NO_VALUE //程序判断
    }

    /**
     * Check result for the connection test. data stays null for the state-only constructor.
     */
    static class Result<T> {
        private final State state;
        private T data;

        public Result(State state) {
            this.state = state;
        }

        public Result(T data) {
            this.state = State.HAS_VALUE;
            this.data = data;
        }

        public Result(State state, T data) {
            this.state = state;
            this.data = data;
        }

        /**
         * Only EXIST_BUT_NO_VALUE and ERROR stop the caller, and both have already shown a tip.
         * NOT_EXIST and NO_VALUE let the test go on with a null value.
         */
        public boolean isStopped() {
            return state == State.EXIST_BUT_NO_VALUE || state == State.ERROR;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String bankVersion = (String) this.getModel().getDataEntity().get("group.number");
        // The "make_cert" item is hidden for every bank version except "GSNX_DC".
        if(!"GSNX_DC".equals(bankVersion)){
            this.getView().setVisible(false, "make_cert");
        }
    }
}
