// Stand-in for the Microsoft JVM security API (SDK for Java): a permission name.
package com.ms.security;

public class PermissionID {
    public static final PermissionID SYSTEM = new PermissionID();
}
