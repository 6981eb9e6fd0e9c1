/*
 * Parent category read from the JSON keys Count, Id and Title. Its child categories are kept in
 * the Categories list.
 */
package ir.ixveria.DrHeysamApp.model.struct;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StParentCategory
{
    @SerializedName("Count")
    public int count;

    @SerializedName("Id")
    public int id;

    @SerializedName("Title")
    public String title;

    public ArrayList<StCategory> Categories; // child in server
}
