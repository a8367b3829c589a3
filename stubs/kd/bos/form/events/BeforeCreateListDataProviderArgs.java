// Stand-in for the host platform (kd.bos): event letting a list plug-in replace the list's data provider.
package kd.bos.form.events;

import kd.bos.mvc.list.ListDataProvider;

public class BeforeCreateListDataProviderArgs {
    private ListDataProvider listDataProvider;

    /** @param provider the provider the list uses unless a plug-in sets another one */
    public BeforeCreateListDataProviderArgs(ListDataProvider provider) { this.listDataProvider = provider; }

    public ListDataProvider getListDataProvider() { return listDataProvider; }
    public void setListDataProvider(ListDataProvider provider) { this.listDataProvider = provider; }
}
