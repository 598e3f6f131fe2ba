// Stands in for the smart-link library: the other linker, one instance, working the same way.
package com.hiflying.smartlink.v7;

import com.hiflying.smartlink.UdpSmartLinker;

public class MulticastSmartLinker extends UdpSmartLinker {
    private static MulticastSmartLinker instance;

    public static synchronized MulticastSmartLinker getInstance() {
        if (instance == null) {
            instance = new MulticastSmartLinker();
        }
        return instance;
    }
}
