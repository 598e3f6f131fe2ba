// Stands in for the smart-link library: callbacks of a linker, called on the linker's own thread.
package com.hiflying.smartlink;

public interface OnSmartLinkListener {

    void onLinked(SmartLinkedModule module);

    void onCompleted();

    void onTimeOut();
}
