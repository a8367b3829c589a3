// Stand-in for the host platform (kd.bos): marker of bill form plug-ins.
package kd.bos.bill;

public interface IBillPlugin {
}
