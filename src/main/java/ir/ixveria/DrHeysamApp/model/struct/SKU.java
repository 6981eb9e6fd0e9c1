/*
 * Holds product id strings as public static fields. The static block runs when the class loads and
 * replaces the empty initial values with the ids.
 */
package ir.ixveria.DrHeysamApp.model.struct;

/**
 * This class has all SKU's inside
 */
public class SKU
{
    public static String R1_SKU = "";
    public static String R2_SKU = "";
    public static String R3_SKU = "";
    public static String R4_SKU = "";
    public static String R5_SKU = "";

    static
    {
        R1_SKU = "alk_r_1";
        R2_SKU = R1_SKU;
        R3_SKU = "alk_r_3";
        R4_SKU = "alk_r_4";
        R5_SKU = "alk_r_5";
    }
}
