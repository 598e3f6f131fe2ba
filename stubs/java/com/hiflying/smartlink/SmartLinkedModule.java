// Stands in for the smart-link library: a plug that answered the link, known by its address.
package com.hiflying.smartlink;

public class SmartLinkedModule {
    private final String moduleIP;

    SmartLinkedModule(String moduleIP) {
        this.moduleIP = moduleIP;
    }

    public String getModuleIP() {
        return moduleIP;
    }
}
