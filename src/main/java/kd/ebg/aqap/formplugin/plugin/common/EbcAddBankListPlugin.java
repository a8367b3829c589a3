package kd.ebg.aqap.formplugin.plugin.common;

import kd.bos.list.plugin.AbstractListPlugin;

/** Common base of the bank list plug-ins; it adds nothing to the host's list plug-in. */
public class EbcAddBankListPlugin extends AbstractListPlugin {
}
