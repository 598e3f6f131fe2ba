// Stands in for the older smart-link library; the app only declares a field of this type.
package com.example.smartlinklib;

public class SmartLinkManipulator {
}
