// Stand-in for Luban's OnRenameListener (top.zibin.luban, not served): the name of a compressed file.
package top.zibin.luban;

public interface OnRenameListener {
    String rename(String filePath);
}
