/*
 * Book record that Gson maps from server JSON. Fields with @SerializedName read the named keys,
 * such as Id, Title and File; fields without it read keys equal to their own names.
 */
package ir.ixveria.DrHeysamApp.model.struct;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StBook
{
    @SerializedName("Id")
    public int id;

    @SerializedName("Title")
    public String title;

    @SerializedName("author")
    public String author;

    public int isFav;
    public String description;

    /**
     * Holds the server image URL as received. ActivityLogin replaces it with the local saved path
     * before storing library books.
     */
    @SerializedName("image")
    public String image; // link image

    public int priceRange;
    public long price;

    @SerializedName("File")
    public String bookFile; //link

    @SerializedName("CountPlays")
    public String countPlays;

    @SerializedName("CountDownloads")
    public String countDownloads;

    @SerializedName("Size")
    public long size;

    public int type;

    @SerializedName("CategoryId")
    public int categoryId;
    public String filePath;

    public ArrayList<StComment> comments;

    public ArrayList<StBook> sameBook;
    public ArrayList<StBook> seeTooBook;
}
