/*
 * A titled list of books tied to one category id. Title and CategoryId are read from capitalised
 * JSON keys.
 */
package ir.ixveria.DrHeysamApp.model.struct;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StHomeList
{
    @SerializedName("Title")
    public String title;

    @SerializedName("CategoryId")
    public int categoryId;
    public ArrayList<StBook> books;
}
