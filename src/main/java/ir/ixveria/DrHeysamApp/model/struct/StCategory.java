package ir.ixveria.DrHeysamApp.model.struct;

import com.google.gson.annotations.SerializedName;

/**
 * A sub-category (child of a StParentCategory), also used for the home screen's popular categories.
 */
public class StCategory
{
    @SerializedName("Id")
    public int id;

    @SerializedName("Title")
    public String title;

    @SerializedName("BookCount")
    public int bookCount;

    public int getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }
}
