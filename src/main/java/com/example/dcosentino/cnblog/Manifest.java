/*
 * Holds one permission name as a nested static string constant.
 */
package com.example.dcosentino.cnblog;

public final class Manifest
{
    public static final class permission
    {
        public static final java.lang.String C2D_MESSAGE = "com.cnblogit.CalcioNapoliBlog.permission.C2D_MESSAGE";
    }
}
