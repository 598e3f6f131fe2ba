// Stands in for the smart-link library: the linker the app uses, one instance.
package com.hiflying.smartlink.v3;

import com.hiflying.smartlink.UdpSmartLinker;

public class SnifferSmartLinker extends UdpSmartLinker {
    private static SnifferSmartLinker instance;

    public static synchronized SnifferSmartLinker getInstence() {
        if (instance == null) {
            instance = new SnifferSmartLinker();
        }
        return instance;
    }
}
