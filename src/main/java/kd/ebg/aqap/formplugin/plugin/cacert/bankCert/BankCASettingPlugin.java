/*
 * Fills a new form with the current tenant, account and user name. On the "downloadcert" operation
 * it generates certificate information as a stream and stores it in the temporary file cache under
 * a timestamped zip name that includes the form's "bankVersion" parameter. It then starts a
 * download from the returned cache URL. Any failure along that path is shown to the user as an
 * error notification carrying the exception message, and is not propagated.
 */
package kd.ebg.aqap.formplugin.plugin.cacert.bankCert;

import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.EventObject;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

public class BankCASettingPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // The values come from the RequestContext of the current request, so a new record always
        // shows the identity of the session that created it.
        this.getModel().setValue("custom_id", RequestContext.get().getTenantId());
        this.getModel().setValue("account_id", RequestContext.get().getAccountId());
        this.getModel().setValue("username", RequestContext.get().getUserName());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("downloadcert", formOperate.getOperateKey())) {
            BankCertInfoGenerateImpl bankCertInfoGenerate = new BankCertInfoGenerateImpl();
            // Try-with-resources closes the generated stream after saveAsUrl has consumed it. An
            // exception from generation, caching or download falls through to the catch below.
            try (InputStream inputStream = bankCertInfoGenerate.generateCerInfo()) {
                FormShowParameter formShowParameter = this.getView().getFormShowParameter();
                Object bankVersion = formShowParameter.getCustomParam("bankVersion");

                TempFileCache tfc = CacheFactory.getCommonCacheFactory().getTempFileCache();
                // The pattern gives 17 digits. With bankVersion "v1" the name is those digits plus
                // "_v1.zip"; if the "bankVersion" parameter is absent, string concatenation puts
                // "null" into the name.
                String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS"));
                /*下载的压缩包名字：年月日时分秒毫秒+_+版本号.zip*/
                String url = tfc.saveAsUrl(time + "_" + bankVersion + ".zip", inputStream, 120);
                this.getView().download(url);
            } catch (Exception e) {
                // String.format renders a null exception message as "null" in the notification
                // text.
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("下载失败：%s。", "BankCASettingPlugin_0", "ebg-aqap-formplugin"), e.getMessage()));
            }
        }
    }


}
