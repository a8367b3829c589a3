package kd.ebg.aqap.formplugin.plugin.log;

import kd.bos.form.plugin.AbstractFormPlugin;

/** Plug-in of the payment route log dialog. */
public class PayRouteLogPlugin extends AbstractFormPlugin {

    /** Form id of the route log dialog. */
    public static final String ENTITY_NAME = "aqap_pay_route_log";
}
