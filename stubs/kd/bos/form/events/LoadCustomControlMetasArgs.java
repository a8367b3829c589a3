// Stand-in for the host platform (kd.bos): event letting a plug-in add control metadata.
package kd.bos.form.events;

public class LoadCustomControlMetasArgs {
}
