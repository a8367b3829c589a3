// Stand-in for the host platform (kd.bos): a text with a Chinese and an English value.
package kd.bos.dataentity.entity;

public class LocaleString {
    private String zh;
    private String en;

    public LocaleString() {
    }

    public LocaleString(String zh) {
        this.zh = zh;
    }

    public void setLocaleValue_zh_CN(String value) {
        zh = value;
    }

    public void setLocaleValue_en(String value) {
        en = value;
    }

    public String getLocaleValue_zh_CN() {
        return zh;
    }

    public String getLocaleValue_en() {
        return en;
    }

    @Override
    public String toString() {
        return zh == null ? "" : zh;
    }
}
