// Stand-in for the host platform (kd.bos): proxy sending actions to the client.
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String action, Object param);
}
