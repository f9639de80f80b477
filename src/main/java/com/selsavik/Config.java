/*
 * Holds process-wide mutable payment strings, initially empty, and a flag initially true.
 */
package com.selsavik;

public class Config {

    public static  String get_payment="";
    public static  String get_id="";
    public static  String get_amount="";
    public static  boolean one_time=true;
}
