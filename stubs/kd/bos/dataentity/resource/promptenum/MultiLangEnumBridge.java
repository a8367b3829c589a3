// Stand-in for the host platform (kd.bos): a multi-language text given by its resource id.
package kd.bos.dataentity.resource.promptenum;

public class MultiLangEnumBridge {
    private final String text;

    public MultiLangEnumBridge(String text, String resId, String project) {
        this.text = text;
    }

    public String getDescription() {
        return text;
    }
}
