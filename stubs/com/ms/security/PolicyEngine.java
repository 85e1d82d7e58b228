// Stand-in for the Microsoft JVM security API (SDK for Java). The code runs
// with all permissions, so every assertion holds.
package com.ms.security;

public class PolicyEngine {
    public static void assertPermission(PermissionID id) {
    }
}
